/*
 * Gives the shape that the app data's meta_data text is read into: category lists and image-name
 * lists for each picker screen, plus the ad intervals and counters. Gson matches every field here
 * by its own name, except body_parts and ideas_category, which SerializedName renames onto the
 * fields below them.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The app data's meta_data: the category lists and image lists of the picker screens and the ad
 * intervals and flags.
 */
public class MetaDataCategory {
    /**
     * Gson reads this list from the JSON key body_parts, not from the field's own name.
     */
    @SerializedName("body_parts")
    public ArrayList<String> bodyPartsDatas;
    @SerializedName("ideas_category")
    public ArrayList<IdeasCategoryData> ideas_categoryDatas;
    public ArrayList<ShayariCategoryData> shayari_categoryDatas;
    public ArrayList<DirectoryCategoryData> tattoos_categoryDatas;
    public ArrayList<DirectoryCategoryData> stickers_categoryDatas;
    public ArrayList<DirectoryCategoryData> background_categoryDatas;
    public ArrayList<DirectoryCategoryData> border_categoryDatas;
    public ArrayList<String> tattoosDatas;
    public ArrayList<String> stickersDatas;
    public ArrayList<String> backgroundsDatas;
    public ArrayList<String> bordersDatas;
    public ArrayList<String> textureDatas;
    public long impressions_interval;
    public long rewarded_video_ad_impressions_interval;
    public int check_google_rewarded_video_ad;
    public int direct_ad_error_count;
    public int check_previous_load_add_data;
    public int clear_data_count;
}

/*
 * Gives the shape of the app data reply: on/off flags, ad positions and ad unit ids, an update
 * check, the more-apps list and meta_data kept as raw text.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * The app data reply. The int flags are 1 for on; meta_data is JSON text parsed later as
 * MetaDataCategory.
 */
public class ResponseApp {
    public int statuscode;
    public int rotate_data;
    public int show_progress;
    public int direct_add;
    public int direct_add_progress;
    public int set_cancelable;
    public int add_data;
    public int photo_ideas;
    public int interstitial_position;
    public int direct_position;
    public int rotate_position;
    public int update_app;
    public int current_version_code;
    public String token;
    public String google_app_id;
    public String google_banner_id;
    public String google_interstitial_id;
    public String google_reward_video_id;
    public String facebook_banner_id;
    public String facebook_interstitial_id;
    public String facebook_native_id;
    public String category_id;
    public String update_url;
    /**
     * Kept as a plain string here, so reading this reply leaves its contents unparsed until a
     * second step reads it as MetaDataCategory.
     */
    public String meta_data;
    public ArrayList<MoreAppData> moreAppDatas;
}

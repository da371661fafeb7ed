/*
 * Builds content-server URLs by appending an endpoint path to base_url. Most endpoints have a
 * matching method that builds their RequestParams, and callers send the two together. Image URLs
 * instead carry the ImageData hash in the path and a width in the query.
 */
package com.hd.fashion.api;

import android.content.Context;

import com.android.objects.ImageData;
import com.hd.fashion.mehndi.designs.all.types.R;
import com.loopj.android.http.RequestParams;

/**
 * Addresses and parameters of the content server. The server's address is the string resource
 * base_url.
 */
public class ApiUrls {

    private static String getBaseUrl(Context context) {
        // Paths are appended directly, so base_url must end with a slash; "…/api/" plus "app_data"
        // gives "…/api/app_data".
        return context.getString(R.string.base_url);
    }

    public static String getAppDataUrl(Context context) {
        return getBaseUrl(context) + "app_data";
    }

    public static RequestParams getAppDataParams(Context context) {
        // The app data request carries no parameters.
        return new RequestParams();
    }

    /**
     * Lists the image URLs of one folder, for example "tattoos/floral".
     */
    public static String getDirectoryUrl(Context context) {
        return getBaseUrl(context) + "directory";
    }

    public static RequestParams getDirectoryParams(Context context, String directory) {
        // Sent as dir, e.g. dir=tattoos/floral.
        return param("dir", directory);
    }

    public static String getIdeasCategoryUrl(Context context) {
        return getBaseUrl(context) + "ideas_category";
    }

    public static RequestParams getIdeasCategoryParams(Context context, String parentId) {
        // parent_id "0" asks for the top level, which is the default of
        // AppShareHelper.getCategoryId.
        return param("parent_id", parentId);
    }

    public static String getIdeasUrl(Context context) {
        return getBaseUrl(context) + "ideas";
    }

    /**
     * Pages through ideas: offset "20" with limit "10" asks for ten ideas after the first twenty.
     */
    public static RequestParams buildIdeasParams(Context context, String categoryId, String offset, String limit) {
        RequestParams params = new RequestParams();
        params.put("category_id", categoryId);
        params.put("offset", offset);
        params.put("limit", limit);
        return params;
    }

    /**
     * Shayari categories.
     */
    public static String getCategoryUrl(Context context) {
        return getBaseUrl(context) + "shayari_category";
    }

    public static RequestParams buildCategoryParams(Context context, String parentId) {
        return param("parent_id", parentId);
    }

    public static String getShayariUrl(Context context) {
        return getBaseUrl(context) + "shayari";
    }

    public static RequestParams buildShayariParams(Context context, String categoryId) {
        return param("category_id", categoryId);
    }

    /**
     * The full-size idea image, named by its hash.
     */
    public static String getImageUrl(Context context, ImageData imageData) {
        // A hash "abc" gives base_url + "images/ideas/abc.png".
        return getBaseUrl(context) + "images/ideas/" + imageData.hash + ".png";
    }

    /**
     * The idea image for a screen of the given width bucket.
     */
    public static String getSizedImageUrl(Context context, ImageData imageData, int widthBucket) {
        // A 720 bucket from AppShareHelper.getScreenWidthBucket gives "…/abc.png?width=720".
        return getImageUrl(context, imageData) + "?width=" + widthBucket;
    }

    /**
     * Builds a RequestParams holding one name and value, for the endpoints that need a single
     * parameter.
     */
    private static RequestParams param(String name, String value) {
        RequestParams params = new RequestParams();
        params.put(name, value);
        return params;
    }
}

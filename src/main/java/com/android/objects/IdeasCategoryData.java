package com.android.objects;

/**
 * An ideas category. is_parent_id marks a category that holds ideas itself.
 */
public class IdeasCategoryData {
    public String category_id;
    public String category_slug;
    public String category_name;
    public boolean is_parent_id;
}

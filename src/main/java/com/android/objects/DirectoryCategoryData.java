package com.android.objects;

/**
 * A picker category. Its images are listed by the server under dir_path + category_id.
 */
public class DirectoryCategoryData {
    public String category_id;
    public String category_name;
    public String dir_path;
}

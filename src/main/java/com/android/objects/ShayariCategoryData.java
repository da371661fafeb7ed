package com.android.objects;

/**
 * A shayari category. A category whose parent_id is its own id has sub-categories.
 */
public class ShayariCategoryData {
    public String id;
    public String name;
    public String parent_id;
}

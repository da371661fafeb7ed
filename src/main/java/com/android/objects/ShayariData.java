package com.android.objects;

/**
 * One shayari. title holds its HTML text; is_favourite is set on this device only.
 */
public class ShayariData {
    public String story_id;
    public String title;
    public String image;
    public String short_description;
    public String description;
    public boolean is_favourite;
}

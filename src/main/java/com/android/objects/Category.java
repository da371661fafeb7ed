package com.android.objects;

import java.util.ArrayList;

/**
 * One page of ideas, with the category's total count.
 */
public class Category {
    public int statuscode;
    public ArrayList<ImageData> imageData;
    public String total_count;
}

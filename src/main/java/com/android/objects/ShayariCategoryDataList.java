/*
 * Holds the shayari categories reply: a status code and the category list.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * The shayari categories reply.
 */
public class ShayariCategoryDataList {
    public int statuscode;
    public ArrayList<ShayariCategoryData> shayariCategoryDatas;
}

/*
 * Holds the ideas categories reply: a status code and the category list.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * The ideas categories reply.
 */
public class IdeasCategoryDataList {
    public int statuscode;
    public ArrayList<IdeasCategoryData> ideasCategoryDatas;
}

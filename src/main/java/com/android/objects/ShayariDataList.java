/*
 * Holds the shayari reply: a status code and the list of shayaris.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * The shayari reply.
 */
public class ShayariDataList {
    public int statuscode;
    public ArrayList<ShayariData> shayariDatas;
}

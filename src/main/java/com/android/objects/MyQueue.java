package com.android.objects;

/**
 * An idea waiting for its download, with what to do once it is saved.
 */
public class MyQueue {
    public ImageData photo;
    public int share_type;
}

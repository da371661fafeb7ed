package com.android.objects;

/**
 * One idea image. hash names the image file on the server.
 */
public class ImageData {
    public String id;
    public String name;
    public String hash;
    public String width;
    public String height;
    public String source_url;
}

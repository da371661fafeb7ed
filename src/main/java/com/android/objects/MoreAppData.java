package com.android.objects;

/**
 * One app of the "more apps" list.
 */
public class MoreAppData {
    public String package_name;
}

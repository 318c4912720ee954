package com.welrovan.smart.android.provider;

/**
 * Columns of the Theme table; the first one is the applied theme package that readers take from
 * column 0.
 */
public class ThemeModel
{
    public static final String TABLE_NAME        = "Theme";
    public static final String KEY_PACKAGE_NAME  = "packageName";

    public static final String[] FIELDS = {KEY_PACKAGE_NAME};

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + KEY_PACKAGE_NAME + " TEXT)";
}

package com.welrovan.smart.android.search.model;

public class TogglesModel extends BaseModel {
    /**
     * One of "wifi", "bluetooth", "rotation", "silent".
     */
    public String settingName;
}

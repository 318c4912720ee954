package com.welrovan.smart.android.search.model;

public class SettingsModel extends BaseModel {
    /**
     * The Settings intent action that opens this screen.
     */
    public String settingName;
}

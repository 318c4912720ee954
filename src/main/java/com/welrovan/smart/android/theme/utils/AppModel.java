/*
 * Holds an app's name, package name and version, either read from a JSON object or set to fixed
 * built-in values.
 */
package com.welrovan.smart.android.theme.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppModel {
    private final String name;
    private final String packageName;
    private final int version;


    public AppModel(JSONObject obj) throws JSONException {
        name = obj.getString("name");
        packageName = obj.getString("packageName");
        // getString and getInt throw JSONException when a key is missing or cannot be converted,
        // so a partially filled model is never built.
        version = obj.getInt("version");
    }

    /**
     * These fixed values describe the hard-coded package and are not read at runtime.
     */
    public AppModel() {
        name = "CMM Launcher";
        packageName = "com.welrovan.smart.android";
        version = 22;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersion() {
        return version;
    }


}

/*
 * Category entry holding a tag and a thumbnail URL. It is either built from JSON or restored from
 * a Parcel, so it can be passed between Android components.
 */
package com.welrovan.smart.android.theme.utils;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CatItem implements Parcelable {


    private final String tag;
    private final String url;


    public CatItem(JSONObject obj) throws JSONException {
        tag = obj.getString("tag");
        // The url field is filled from the JSON key "thumb", not from a key named url.
        url = obj.getString("thumb");
    }

    public CatItem(Parcel in) {
        // The read order must match writeToParcel, tag first and then url; reversing either side
        // would swap the two values.
        tag = in.readString();
        url = in.readString();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public CatItem createFromParcel(Parcel in) {
            return new CatItem(in);
        }

        @Override
        public CatItem[] newArray(int size) {
            return new CatItem[size];
        }
    };

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(tag);
        parcel.writeString(url);
    }


}

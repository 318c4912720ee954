package com.welrovan.smart.android.theme.api.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A theme source listed by the master file: the url of a themes file and the time (in seconds) it
 * was last changed, or deleted when its themes must be removed. Unique by url.
 */
@Entity(tableName = "source", indices = {@Index(value = "url", unique = true)})
public class Source {

    public static final String KEY_URL = "url";
    public static final String KEY_NAME = "name";
    public static final String KEY_TIME = "time";
    public static final String KEY_DELETED = "deleted";

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    int id;

    @ColumnInfo(name = "url")
    String url;

    @ColumnInfo(name = "name")
    String name;

    @ColumnInfo(name = "deleted")
    boolean deleted;

    @ColumnInfo(name = "time")
    long time;

    /**
     * url and time are required; name and deleted are optional.
     */
    public static Source fromJson(JSONObject sourceObject) throws JSONException {
        Source source = new Source();
        source.url = sourceObject.getString(KEY_URL);
        source.time = sourceObject.getLong(KEY_TIME);
        source.name = sourceObject.optString(KEY_NAME, "");
        source.deleted = sourceObject.optBoolean(KEY_DELETED, false);
        return source;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

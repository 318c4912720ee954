package com.welrovan.smart.android.search.model;

/**
 * One search hit. The id names the record in the history database ("app://pkg/cls" and so on),
 * and relevance orders the hits, highest first.
 */
public abstract class BaseModel {
    public String id = "(none)";
    public String name = "";
    public int relevance = 0;
}

/*
 * Search suggestion that holds a display name, its normalized form computed once at construction,
 * a flag marking tags, and a mutable relevance score that starts at 0.
 */
package com.welrovan.smart.android.theme.utils;

public class SearchItem {
    public final StringNormalizer.Result queryNormalized;
    public final String name;
    public final boolean isTag;
    public int relevance=0;
    public SearchItem(String name){
        this.name = name;
        isTag=false;
        queryNormalized = StringNormalizer.normalizeWithResult(name, false);
    }

    public SearchItem(String name, boolean isTag){
        this.name = name;
        this.isTag=isTag;
        queryNormalized = StringNormalizer.normalizeWithResult(name, false);
    }

    /**
     * Returns the raw name, so converting the item to a string shows the text as it was given.
     */
    public String toString(){
        return name;
    }

}

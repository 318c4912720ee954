package com.welrovan.smart.android.search.model;

/**
 * A web search for the query. The url is the engine's address the encoded query is appended to;
 * "cmm:" stands for the partner search opened through BrowserActivity.openKeyword.
 */
public class SearchModel extends BaseModel {
    public String query;
    public String url;
}

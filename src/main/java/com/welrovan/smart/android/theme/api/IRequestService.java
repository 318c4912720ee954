package com.welrovan.smart.android.theme.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Retrofit service that fetches any absolute url as a raw body; the callers parse the JSON.
 */
public interface IRequestService {

    @GET
    Call<ResponseBody> loadUrl(@Url String url);
}

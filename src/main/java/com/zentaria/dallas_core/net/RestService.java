/*
 * Declares the HTTP calls as Retrofit methods, each taking its target from the @Url argument, so
 * one interface serves any endpoint. The annotations decide where data goes: @QueryMap into the
 * query string, @FieldMap into a form-encoded body, @Body sent as given, and @Part as one
 * multipart piece. Variants with apiID and userKey send those values as request headers. All
 * return Call<String> except postBody.
 */
package com.zentaria.dallas_core.net;

import java.util.WeakHashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Retrofit 创建所有Call与mUrl映射关系，
 * 处理方法类型，类似Spring的RequestMethod
 */

public interface RestService {

    @GET
    Call<String> get(@Header("apiID") String apiID, @Header("userKey") String userKey,
                     @Url String mUrl, @QueryMap WeakHashMap<String, Object> params);

    @FormUrlEncoded
    @POST
    Call<String> post(@Url String mUrl, @FieldMap WeakHashMap<String,Object> params);

    @FormUrlEncoded
    @POST
    Call<String> post(@Header("apiID") String apiID, @Header("userKey") String userKey,
                      @Url String mUrl, @FieldMap WeakHashMap<String, Object> params);
    /**
     * Returns the undecoded ResponseBody, so bytes such as image data are not turned into a
     * string.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> postBody(@Header("apiID") String apiID, @Header("userKey") String userKey,
                      @Url String mUrl, @FieldMap WeakHashMap<String, Object> params);

    @POST
    Call<String> postRaw(@Url String mUrl, @Body RequestBody body);

    /**
     * Like postRaw but with the apiID and userKey headers added.
     */
    @POST
    Call<String> postModule(@Header("apiID") String apiID, @Header("userKey") String userKey,
                            @Url String mUrl, @Body RequestBody body);

    @FormUrlEncoded
    @PUT
    Call<String> put(@Url String mUrl, @FieldMap WeakHashMap<String,Object> params);

    @PUT
    Call<String> putRaw(@Url String mUrl, @Body RequestBody body);

    @DELETE
    Call<String> delete(@Url String mUrl, @QueryMap WeakHashMap<String,Object> params);

    @Multipart
    @POST
    Call<String> upload(@Url String mUrl, @Part MultipartBody.Part file);
}

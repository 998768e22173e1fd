/*
 * Builds and enqueues one Retrofit call per request. request() picks the RestService method from
 * the HttpMethod and the presence of BODY. It then enqueues the call with either a caller-supplied
 * callback or RequestCallbacks, and finally empties PARAMS. Only GET, POST, POST_MODULE and
 * GETBYTE pass API_ID and the stored token to the service; the raw, PUT, DELETE and UPLOAD paths
 * pass only the URL plus the params, body or file.
 */
package com.zentaria.dallas_core.net;

import android.content.Context;

import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.IRequest;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.net.callback.ISuccessByte;
import com.zentaria.dallas_core.util.storage.DallasPreference;

import java.io.File;
import java.util.WeakHashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * One REST call to the gateway, made by {@link RestClientBuilder}. With a body (the encrypted
 * {"s","o","u","d"} JSON, or a raw body) POST sends it as is; without one, the params go
 * form-encoded. Every call carries the "apiID" header (the builder's apiid) and the "userKey"
 * header (the stored login token). Replies come back through {@link RequestCallbacks}.
 */
public final class RestClient {

    private final String URL;
    /**
     * This map is cleared at the end of every request, so a second request from the same client
     * sends no params.
     */
    private final WeakHashMap<String, Object> PARAMS;
    private final String DOWNLOAD_DIR;
    private final String EXTENSION;
    private final String NAME;
    private final IRequest REQUEST;
    private final ISuccess SUCCESS;
    private final ISuccessByte SUCCESS_BYTE;
    private final IFailure FAILURE;
    private final IError ERROR;
    private final RequestBody BODY;
    private final File FILE;
    private final Context CONTEXT;
    private final String API_ID;

    public RestClient(String url,
                      WeakHashMap<String, Object> params,
                      String downloadDir,
                      String extension,
                      String name,
                      IRequest request,
                      ISuccess success,
                      ISuccessByte successByte,
                      IFailure failure,
                      IError error,
                      RequestBody body,
                      File file,
                      Context context,
                      String apiId) {
        this.URL = url;
        this.PARAMS = params;
        this.DOWNLOAD_DIR = downloadDir;
        this.EXTENSION = extension;
        this.NAME = name;
        this.REQUEST = request;
        this.SUCCESS = success;
        this.SUCCESS_BYTE = successByte;
        this.FAILURE = failure;
        this.ERROR = error;
        this.BODY = body;
        this.FILE = file;
        this.CONTEXT = context;
        this.API_ID = apiId;
    }

    public static RestClientBuilder builder() {
        return new RestClientBuilder();
    }

    /**
     * The token is read again on every request, so a new login takes effect on the next call.
     */
    private String getUserKey() {
        return DallasPreference.getToken();
    }

    /**
     * The convenience methods use this overload, so their replies always go through
     * RequestCallbacks.
     */
    private void request(HttpMethod method) {
        request(method, null);
    }

    /**
     * Sends the request by the given method; a String reply goes to the given Retrofit callback,
     * or, when it is null, to this client's own callbacks.
     */
    public final void request(HttpMethod method, retrofit2.Callback<String> callback) {
        final RestService service = RestCreator.getRestService();
        Call<String> call = null;
        Call<ResponseBody> byteCall = null;

        // The start is reported before the call is even chosen. When a caller supplies its own
        // callback, RequestCallbacks is not used and REQUEST never hears onRequestEnd.
        if (REQUEST != null) {
            REQUEST.onRequestStart();
        }

        switch (method) {
            case GET:
                call = service.get(API_ID, getUserKey(), URL, PARAMS);
                break;
            case POST:
                // With a body, POST takes the same postModule path as POST_MODULE; without one,
                // the params go as a form.
                call = BODY == null ? service.post(API_ID, getUserKey(), URL, PARAMS)
                        : service.postModule(API_ID, getUserKey(), URL, BODY);
                break;
            case POST_RAW:
            // POST_RAW and POST_ZZJDC share postRaw and send BODY with no API id or token.
            case POST_ZZJDC:
                call = service.postRaw(URL, BODY);
                break;
            case POST_MODULE:
                call = service.postModule(API_ID, getUserKey(), URL, BODY);
                break;
            case PUT:
                call = service.put(URL, PARAMS);
                break;
            case PUT_RAW:
                call = service.putRaw(URL, BODY);
                break;
            case DELETE:
                call = service.delete(URL, PARAMS);
                break;
            // FILE must be non-null because FILE.getName() is called. It is sent as a single
            // multipart part named "file" that carries the file's own name.
            case UPLOAD:
                final RequestBody requestBody = RequestBody.create(MediaType.parse(MultipartBody.FORM.toString()), FILE);
                final MultipartBody.Part body = MultipartBody.Part.createFormData("file", FILE.getName(), requestBody);
                call = service.upload(URL, body);
                break;
            // The postBody call returns a raw ResponseBody, which RequestCallbacks hands to
            // SUCCESS_BYTE.
            case GETBYTE:
                byteCall = service.postBody(API_ID, getUserKey(), URL, PARAMS);
                break;
            // For an unhandled method nothing is enqueued, yet REQUEST has already had
            // onRequestStart and PARAMS is still cleared.
            default:
                break;
        }

        if (call != null) {
            // The caller's callback takes precedence over RequestCallbacks, but only String calls
            // can use it.
            call.enqueue(callback != null ? callback : new RequestCallbacks<String>(REQUEST, SUCCESS, SUCCESS_BYTE, FAILURE, ERROR));
        } else if (byteCall != null) {
            // Byte calls always use RequestCallbacks and ignore any callback the caller supplied.
            byteCall.enqueue(new RequestCallbacks<ResponseBody>(REQUEST, SUCCESS, SUCCESS_BYTE, FAILURE, ERROR));
        }
        // The request has been built from its builder's params at enqueue; empty them.
        PARAMS.clear();
    }

    public final void get() {
        request(HttpMethod.GET);
    }

    public final void post() {
        request(HttpMethod.POST);
    }

    public final void postRaw() {
        request(HttpMethod.POST_RAW);
    }

    public final void postModule() {
        request(HttpMethod.POST_MODULE);
    }

    /**
     * put chooses PUT with params when BODY is null, and PUT_RAW with the body otherwise.
     */
    public final void put() {
        if (BODY == null) {
            request(HttpMethod.PUT);
        } else {
            request(HttpMethod.PUT_RAW);
        }
    }

    public final void delete() {
        request(HttpMethod.DELETE);
    }

    public final void upload() {
        request(HttpMethod.UPLOAD);
    }

    public final void getByte() {
        request(HttpMethod.GETBYTE);
    }
}

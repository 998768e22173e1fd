/*
 * Sends one request described by a RequestBuilder: each send method turns the builder's fields
 * into a RestClientBuilder, picks an HttpMethod and passes a StringResponseCallback built from the
 * builder's handlers plus the current network type. The request keeps the builder itself rather
 * than a copy, so builder changes made after build() still affect later sends, and postZzjdc
 * rewrites the builder's params, body and encryption flag before sending.
 */
package app.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zentaria.dallas_core.net.HttpMethod;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.RestClientBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import app.core.AppContexts;
import app.net.callback.RequestCallback;
import app.net.callback.StringResponseCallback;

/**
 * One built request of the app.* screens. It goes out through the same core as the dallas_core
 * screens ({@link RestClient}: encrypted {"s","o","u","d"} body, apiID/userKey headers) and its
 * reply is handed on by {@link StringResponseCallback}.
 */
public final class NetworkRequest {

    private final RequestBuilder builder;

    NetworkRequest(RequestBuilder builder) {
        this.builder = builder;
    }

    public static RequestBuilder newBuilder() {
        return new RequestBuilder();
    }

    public static RequestBuilder builder() {
        return new RequestBuilder();
    }

    private RestClientBuilder restClientBuilder() {
        RestClientBuilder rest = RestClient.builder()
                .apiid(builder.apiId)
                .isEncryption(builder.encrypted);
        // Setters are applied only for fields the caller set, so a null field leaves whatever
        // RestClientBuilder uses when that setter is never called; params is passed every time,
        // even when empty.
        if (builder.inputParams != null) {
            rest.paramsIWX(builder.inputParams);
        }
        rest.params(builder.params);
        if (builder.url != null) {
            rest.url(builder.url);
        }
        if (builder.secret != null) {
            rest.aesKey(builder.secret);
        }
        if (builder.data != null) {
            rest.img(builder.data);
        }
        if (builder.rawBody != null) {
            rest.raw(builder.rawBody);
        }
        return rest;
    }

    private StringResponseCallback callback() {
        // Without a requestHandler the lifecycle stays null; with one, only the finish event is
        // forwarded to its onComplete, and errors are ignored here.
        RequestCallback lifecycle = null;
        if (builder.requestHandler != null) {
            lifecycle = new RequestCallback() {
                @Override
                public void onRequestError() {
                }

                @Override
                public void onRequestFinished() {
                    builder.requestHandler.onComplete();
                }
            };
        }
        return new StringResponseCallback(lifecycle, builder.responseHandler, builder.resultHandler,
                builder.errorHandler, builder.apiId, getNetworkType());
    }

    /** "无网" without a connection, else the connection type ("WIFI", "MOBILE", ...). */
    private static String getNetworkType() {
        Context context = AppContexts.getAppContext();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is handled like a missing or disconnected network, giving
        // the no-connection label instead of a NullPointerException.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "无网";
        }
        return info.getTypeName();
    }

    public final void post() {
        restClientBuilder().build().request(HttpMethod.POST, callback());
    }

    /**
     * Like execute and buildBody, only another name for post().
     */
    public final void request() {
        post();
    }

    public final void execute() {
        post();
    }

    public final void buildBody() {
        post();
    }

    /** Sends the prepared body (setJsonBody/raw, or the encrypted params) as it is. */
    public final void postModule() {
        restClientBuilder().build().request(HttpMethod.POST_MODULE, callback());
    }

    /** Plain JSON of the params, unencrypted and without gateway headers, to the base URL. */
    public final void postZzjdc() {
        JSONObject json = new JSONObject();
        // A value JSONObject.put rejects, such as a NaN or infinite double, throws JSONException;
        // that entry is skipped and the remaining params still go in.
        for (Map.Entry<String, Object> param : builder.params.entrySet()) {
            try {
                json.put(param.getKey(), param.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Clearing params and setting rawBody changes the shared builder, so sending this request
        // again through post() would carry the JSON body, no params and no encryption.
        builder.params.clear();
        builder.rawBody = json.toString();
        builder.encrypted = false;
        restClientBuilder().build().request(HttpMethod.POST_ZZJDC, callback());
    }
}

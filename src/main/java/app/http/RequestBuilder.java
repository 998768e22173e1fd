/*
 * Mutable settings for one request, filled by chained setters that each return this and read
 * directly by NetworkRequest through package-private fields. Several setters are aliases that
 * write the same field, so the last call among them wins; build() wraps this builder without
 * copying, so changes made after it still reach the request.
 */
package app.http;

import java.util.Map;
import java.util.WeakHashMap;

import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;

/**
 * Collects one gateway request for {@link NetworkRequest}: params (with "Func"), the per-API id
 * (setTag/setAppId/apiId/funName/functionId), the URL (setBaseUrl/url, default the gateway of
 * RestClientBuilder), the AES key (setSecret), encryption (on by default), the "d" payload
 * (setDeviceCode/sender), a raw body (raw/setJsonBody) and the callbacks.
 */
public final class RequestBuilder {

    /**
     * Param map merged by setParams, params, headers and addParam; a repeated key keeps the last
     * value written.
     */
    final WeakHashMap<String, Object> params = new WeakHashMap<>();
    /**
     * Stays null unless buildInputString is called; NetworkRequest then passes it on in addition
     * to params.
     */
    WeakHashMap<String, String> inputParams = null;
    String apiId = null;
    String url = null;
    String secret = null;
    String data = null;
    String rawBody = null;
    /**
     * Encryption stays on unless setEncrypted, encrypt or addEncrypt turn it off, or postZzjdc
     * clears it.
     */
    boolean encrypted = true;
    boolean upload = false;
    boolean showLoading = false;
    StringCallback responseHandler = null;
    ErrorCallback errorHandler = null;
    CompleteCallback resultHandler = null;
    CompleteCallback requestHandler = null;

    RequestBuilder() {
    }

    public RequestBuilder setParams(Map<String, ?> params) {
        // Entries are merged into the existing params rather than replacing them; a null map makes
        // putAll throw NullPointerException.
        this.params.putAll(params);
        return this;
    }

    public RequestBuilder params(Map<String, ?> params) {
        return setParams(params);
    }

    /**
     * Despite its name, the map goes into the same params as setParams, not into request headers.
     */
    public RequestBuilder headers(Map<String, ?> params) {
        return setParams(params);
    }

    public RequestBuilder addParam(String key, Object value) {
        this.params.put(key, value);
        return this;
    }

    /** Sends the params as one unencrypted "inputString" (k1=v1&amp;k2=v2). */
    public RequestBuilder buildInputString(WeakHashMap<String, String> params) {
        // The caller's map is kept by reference, so changes made to it before sending are sent
        // too.
        this.inputParams = params;
        return this;
    }

    public RequestBuilder setTag(String apiId) {
        // setTag, setAppId, apiId, funName and functionId all write apiId, which also travels to
        // StringResponseCallback with the reply.
        this.apiId = apiId;
        return this;
    }

    public RequestBuilder setAppId(String apiId) {
        return setTag(apiId);
    }

    public RequestBuilder apiId(String apiId) {
        return setTag(apiId);
    }

    public RequestBuilder funName(String apiId) {
        return setTag(apiId);
    }

    public RequestBuilder functionId(String apiId) {
        return setTag(apiId);
    }

    public RequestBuilder setBaseUrl(String url) {
        // A null url keeps the RestClientBuilder URL, since NetworkRequest only calls url() when
        // this is set.
        this.url = url;
        return this;
    }

    public RequestBuilder url(String url) {
        return setBaseUrl(url);
    }

    public RequestBuilder setSecret(String secret) {
        this.secret = secret;
        return this;
    }

    public RequestBuilder setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
        return this;
    }

    public RequestBuilder encrypt(boolean encrypted) {
        return setEncrypted(encrypted);
    }

    public RequestBuilder addEncrypt(boolean encrypted) {
        return setEncrypted(encrypted);
    }

    /** The "d" payload of the request (base64 images or files). */
    public RequestBuilder setDeviceCode(String data) {
        this.data = data;
        return this;
    }

    public RequestBuilder sender(String data) {
        return setDeviceCode(data);
    }

    public RequestBuilder raw(String body) {
        // setJsonBody writes the same field; postZzjdc overwrites it with its JSON of the params.
        this.rawBody = body;
        return this;
    }

    public RequestBuilder setJsonBody(String body) {
        return raw(body);
    }

    public RequestBuilder upload(boolean upload) {
        this.upload = upload;
        return this;
    }

    public RequestBuilder showLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    public RequestBuilder setResponseHandler(StringCallback responseHandler) {
        this.responseHandler = responseHandler;
        return this;
    }

    public RequestBuilder success(StringCallback responseHandler) {
        return setResponseHandler(responseHandler);
    }

    public RequestBuilder setCallback(ErrorCallback errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }

    public RequestBuilder error(ErrorCallback errorHandler) {
        return setCallback(errorHandler);
    }

    /** Called when the request fails without a reply. */
    public RequestBuilder setResultHandler(CompleteCallback resultHandler) {
        this.resultHandler = resultHandler;
        return this;
    }

    public RequestBuilder failure(CompleteCallback resultHandler) {
        return setResultHandler(resultHandler);
    }

    public RequestBuilder complete(CompleteCallback resultHandler) {
        return setResultHandler(resultHandler);
    }

    /** Called when a request that failed without a reply has finished. */
    public RequestBuilder request(CompleteCallback requestHandler) {
        // NetworkRequest wraps this into a RequestCallback whose onRequestFinished calls its
        // onComplete; unlike resultHandler it is not passed to StringResponseCallback directly.
        this.requestHandler = requestHandler;
        return this;
    }

    public NetworkRequest build() {
        // The new request holds this builder, not a snapshot of its fields.
        return new NetworkRequest(this);
    }
}

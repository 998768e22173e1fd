/*
 * Lets the call and group screens configure a gateway request under many alias setter names, then
 * turns that setup into one RestClient. The Builder keeps params, the API id, an optional key and
 * payload, flags and up to three caller callbacks. build() maps these onto a RestClientBuilder and
 * wraps each caller callback in the matching ISuccess, IError or IFailure adapter. After build(),
 * post, execute and upload all send the request through the same RestClient.post.
 */
package com.zentaria.dallas_core.net;

import com.zentaria.dallas_core.net.callback.ExceptionCallback;
import com.zentaria.dallas_core.net.callback.FailureCallback;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.net.callback.NetSuccessCallback;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Facade used by the call and group screens over the same gateway call as
 * {@link RestClient}: params (with "Func"), the per-API id (named serviceId/apiKey/...
 * by callers), encryption on by default, and an optional "d" payload (file/setFileData).
 */
public final class NetworkClient {

    /**
     * This is the client made by build(). Each sending method of this class delegates to its post,
     * which uses form params or the module body depending on whether a body was set.
     */
    private final RestClient client;

    private NetworkClient(RestClient client) {
        this.client = client;
    }

    /**
     * Each call creates a fresh Builder, so neither builder() nor getInstance() shares any state
     * between requests.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static Builder getInstance() {
        return new Builder();
    }

    public final void post() {
        client.post();
    }

    /**
     * This sends exactly the same request as post.
     */
    public final void execute() {
        client.post();
    }

    /**
     * This also goes through RestClient.post and not RestClient.upload, so no multipart file part
     * is built.
     */
    public final void upload() {
        client.post();
    }

    public static final class Builder {
        /**
         * params() copies entries in here, so later params calls add new keys and overwrite
         * existing ones.
         */
        private final WeakHashMap<String, Object> params = new WeakHashMap<>();
        /**
         * apiId stays null unless one of the id aliases is called; build passes it to apiid even
         * when it is null.
         */
        private String apiId = null;
        /**
         * aesKey is forwarded only when it is non-null, so otherwise RestClientBuilder's own
         * default applies.
         */
        private String aesKey = null;
        private String data = null;
        /**
         * Encryption is on unless encrypt(false) is called.
         */
        private boolean encrypt = true;
        private boolean showLoading = false;
        private boolean upload = false;
        private boolean async = true;
        private NetSuccessCallback success = null;
        private FailureCallback failure = null;
        private ExceptionCallback exception = null;

        Builder() {
        }

        /**
         * For a duplicate key, the value from the latest call wins; passing a null map makes
         * putAll throw NullPointerException.
         */
        public Builder params(Map<String, Object> params) {
            this.params.putAll(params);
            return this;
        }

        public Builder setParams(Map<String, Object> params) {
            return params(params);
        }

        /**
         * apiCode, appKey, appId, serviceId, setRequestId and setRequestCode all end here, so
         * whichever id setter runs last decides the id.
         */
        public Builder apiKey(String apiId) {
            this.apiId = apiId;
            return this;
        }

        public Builder apiCode(String apiId) {
            return apiKey(apiId);
        }

        public Builder appKey(String apiId) {
            return apiKey(apiId);
        }

        public Builder appId(String apiId) {
            return apiKey(apiId);
        }

        public Builder serviceId(String apiId) {
            return apiKey(apiId);
        }

        public Builder setRequestId(String apiId) {
            return apiKey(apiId);
        }

        public Builder setRequestCode(String apiId) {
            return apiKey(apiId);
        }

        public Builder appSecret(String aesKey) {
            this.aesKey = aesKey;
            return this;
        }

        public Builder encrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        /** The "d" payload of the request (file names or "name,base64"). */
        public Builder file(String data) {
            this.data = data;
            return this;
        }

        public Builder setFileData(String data) {
            return file(data);
        }

        public Builder setUpload(boolean upload) {
            this.upload = upload;
            return this;
        }

        public Builder async(boolean async) {
            this.async = async;
            return this;
        }

        public Builder showLoading(boolean showLoading) {
            this.showLoading = showLoading;
            return this;
        }

        public Builder setShowLoading(boolean showLoading) {
            return showLoading(showLoading);
        }

        public Builder loader(boolean showLoading) {
            return showLoading(showLoading);
        }

        public Builder success(NetSuccessCallback success) {
            this.success = success;
            return this;
        }

        public Builder onSuccess(NetSuccessCallback success) {
            return success(success);
        }

        public Builder setSuccessCallback(NetSuccessCallback success) {
            return success(success);
        }

        public Builder failure(FailureCallback failure) {
            this.failure = failure;
            return this;
        }

        public Builder onFailure(FailureCallback failure) {
            return failure(failure);
        }

        public Builder onError(FailureCallback failure) {
            return failure(failure);
        }

        public Builder setFailureCallback(FailureCallback failure) {
            return failure(failure);
        }

        public Builder exception(ExceptionCallback exception) {
            this.exception = exception;
            return this;
        }

        public Builder onException(ExceptionCallback exception) {
            return exception(exception);
        }

        public Builder error(ExceptionCallback exception) {
            return exception(exception);
        }

        public Builder setExceptionCallback(ExceptionCallback exception) {
            return exception(exception);
        }

        /**
         * The callbacks are copied into finals that the adapters capture, so setter calls made on
         * this Builder after build() do not change the client already built.
         */
        public NetworkClient build() {
            final NetSuccessCallback successCallback = success;
            final FailureCallback failureCallback = failure;
            final ExceptionCallback exceptionCallback = exception;
            RestClientBuilder builder = RestClient.builder()
                    .params(params)
                    .apiid(apiId)
                    .isEncryption(encrypt)
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            if (successCallback != null) {
                                successCallback.onSuccess(response);
                            }
                        }
                    })
                    .error(new IError() {
                        @Override
                        public void onError(int code, String msg) {
                            // A non-2xx reply reaches the failure callback twice, first as
                            // onFailure and then as onError, with the same code and message.
                            if (failureCallback != null) {
                                failureCallback.onFailure(code, msg);
                                failureCallback.onError(code, msg);
                            }
                        }
                    })
                    .failure(new IFailure() {
                        @Override
                        public void onFailure() {
                            // A request that produced no reply calls onException and then onError;
                            // neither receives the cause.
                            if (exceptionCallback != null) {
                                exceptionCallback.onException();
                                exceptionCallback.onError();
                            }
                        }
                    });
            if (aesKey != null) {
                builder.aesKey(aesKey);
            }
            if (data != null) {
                builder.img(data);
            }
            // Each build() makes a new RestClient from a new RestClientBuilder.
            return new NetworkClient(builder.build());
        }
    }
}

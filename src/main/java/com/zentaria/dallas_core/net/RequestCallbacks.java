/*
 * Adapts a Retrofit reply to the module's callback interfaces. onResponse splits the reply by HTTP
 * status and by body type, while onFailure covers requests that produced no reply. Both paths
 * finish with onRequestEnd, so the onRequestStart from RestClient is matched once.
 */
package com.zentaria.dallas_core.net;

import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.IRequest;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.net.callback.ISuccessByte;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a Retrofit reply to the caller's callbacks: a 2xx body to ISuccess (or ISuccessByte for
 * raw bodies), another status to IError(code, message), a failed request to IFailure; IRequest
 * hears the end in every case.
 */
final class RequestCallbacks<T> implements Callback<T> {

    private final IRequest REQUEST;
    private final ISuccess SUCCESS;
    private final ISuccessByte SUCCESS_BYTE;
    private final IFailure FAILURE;
    private final IError ERROR;

    RequestCallbacks(IRequest request, ISuccess success, ISuccessByte successByte, IFailure failure, IError error) {
        this.REQUEST = request;
        this.SUCCESS = success;
        this.SUCCESS_BYTE = successByte;
        this.FAILURE = failure;
        this.ERROR = error;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            // Only a call that has actually been executed delivers its body; otherwise a 2xx reply
            // calls no success callback, but the end is still reported.
            if (call.isExecuted()) {
                T body = response.body();
                // A ResponseBody (a GETBYTE call) goes only to SUCCESS_BYTE; any other body is
                // cast to String, so T must be String or ResponseBody.
                if (body instanceof ResponseBody) {
                    if (SUCCESS_BYTE != null) {
                        SUCCESS_BYTE.onSuccess((ResponseBody) body);
                    }
                } else if (SUCCESS != null) {
                    SUCCESS.onSuccess((String) body);
                }
            }
        } else {
            if (ERROR != null) {
                ERROR.onError(response.code(), response.message());
            }
        }
        // The end is reported after the success or error callback has run, in both branches.
        onRequestEnd();
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // The Throwable is only printed; FAILURE is told that the request failed but gets no
        // cause.
        t.printStackTrace();
        if (FAILURE != null) {
            FAILURE.onFailure();
        }
        onRequestEnd();
    }

    private void onRequestEnd() {
        if (REQUEST != null) {
            REQUEST.onRequestEnd();
        }
    }
}

// Stand-in for the Agora RTM SDK 1.x (not served by any registry): result of an asynchronous RTM call.
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}

// Stand-in for the iFlytek MSC speech SDK (not served by any registry): engine initialisation callback.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}

package app.crash;

import android.os.IBinder;

/**
 * 持有窗口 Token，用于从消息对象获取目标 Activity 的 Token。
 */
public class TokenHolder {

    /**
     * 默认构造函数。
     */
    public TokenHolder() {
    }

    /**
     * 获取当前关联的窗口 Token。
     *
     * @return 窗口 Token 对象；此实现总是返回 null
     */
    public IBinder getToken () {
        // Always null in this class, so any caller must cope with no token.
        return null;
    }
}

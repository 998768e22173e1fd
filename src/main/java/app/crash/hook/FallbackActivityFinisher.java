/*
 * Finishes the activity named by a token message in two steps: it first pulls an IBinder token out
 * of msg.obj, then reflectively calls finishActivity on the object that ActivityManager.getService
 * returns. onTokenMessage tries three ways to get the token, in a fixed order: casting obj to
 * TokenHolder, calling obj's getActivityToken method, and reading obj's mActivityToken field. Each
 * way ends in finishByService, so a failure in either the token lookup or the service call moves
 * on to the next way.
 */
package app.crash.hook;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import app.crash.TokenHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 兼容处理实现：通过令牌持有者或消息对象的方法、字段来提取令牌。
 */
public class FallbackActivityFinisher implements MessageHandler {

    /**
     * Left empty, as are onFinishRetry and onFinishFallback, so only onTokenMessage has any effect
     * in this handler.
     */
    public void onFinishRequest(Message msg) {
    }

    public void onFinishRetry(Message msg) {
    }

    /**
     * 依次尝试多种令牌提取方式，前一种失败时再尝试下一种。
     */
    @Override
    public void onTokenMessage(Message msg) {
        try {
            finishFromHolder(msg);
        } catch (Throwable th) {
            // Reached when obj is not a TokenHolder or the finish call threw; the trace is printed
            // before trying the method-based way.
            th.printStackTrace();
            try {
                finishFromActivityToken(msg);
            } catch (Throwable t) {
                t.printStackTrace();
                try {
                    finishFromFieldToken(msg);
                } catch (Throwable ex) {
                    // Once all three ways have failed, the error is only printed and nothing
                    // reaches the caller.
                    ex.printStackTrace();
                }
            }
        }
    }

    public void onFinishFallback(Message msg) {
    }

    public final void finishByService(IBinder token) throws Exception {
        Object activityManager = ActivityManager.class.getDeclaredMethod("getService").invoke(null);
        Method finishActivityMethod = activityManager.getClass().getDeclaredMethod(
                "finishActivity",
                IBinder.class,
                int.class,
                Intent.class,
                int.class
        );
        finishActivityMethod.setAccessible(true);
        // Passes the token, result code 0, a null Intent and 0 for the final int parameter.
        finishActivityMethod.invoke(activityManager, token, 0, null, 0);
    }

    public final void finishFromHolder(Message msg) throws Throwable {
        TokenHolder holder = (TokenHolder) msg.obj;
        IBinder token = holder.getToken();
        finishByService(token);
    }

    public final void finishFromActivityToken(Message msg) throws Throwable {
        Object token = msg.obj;
        Method getTokenMethod = token.getClass().getDeclaredMethod("getActivityToken");
        IBinder iBinder = (IBinder) getTokenMethod.invoke(token);
        finishByService(iBinder);
    }

    public final void finishFromFieldToken(Message msg) throws Throwable {
        Object token = msg.obj;
        Field tokenField = token.getClass().getDeclaredField("mActivityToken");
        tokenField.setAccessible(true);
        IBinder iBinder = (IBinder) tokenField.get(token);
        finishByService(iBinder);
    }
}

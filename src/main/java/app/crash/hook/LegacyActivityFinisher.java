package app.crash.hook;

import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 窗口终止处理器实现。
 * <p>
 * 该类通过反射调用 ActivityManagerNative 的 finishActivity(IBinder, int, Intent)，
 * 终止消息所指向的 Activity。
 */
public class LegacyActivityFinisher implements MessageHandler {

    /**
     * 处理直接以 Activity Token 作为 obj 的消息对象。
     */
    @Override
    public void onFinishRequest ( Message msg ) {
        // A null obj passes the cast as a null token. A non-IBinder obj throws ClassCastException,
        // which is caught and printed.
        try {
            // 直接将消息对象转换为 Token 并执行终止操作
            endByToken ( ( IBinder ) msg.obj );
        } catch ( Exception e ) {
            e.printStackTrace ();
        }
    }

    /**
     * 处理直接以 Activity Token 作为 obj 的消息对象。
     */
    @Override
    public void onFinishRetry ( Message msg ) {
        try {
            // 直接将消息对象转换为 Token 并执行终止操作
            endByToken ( ( IBinder ) msg.obj );
        } catch ( Exception e ) {
            e.printStackTrace ();
        }
    }

    /**
     * 处理 obj 中含有 token 字段的消息对象。
     */
    @Override
    public void onTokenMessage ( Message msg ) {
        try {
            // 获取消息对象，以便查找其内部存储的 Token 字段
            Object record = msg.obj;

            // A record without a declared token field throws NoSuchFieldException, and this
            // handler drops it without printing.
            Field tokenField = record.getClass ().getDeclaredField ( "token" );

            // 通过反射设置字段成员为允许访问
            tokenField.setAccessible ( true );

            // 提取 Token 并执行终止操作
            endByToken ( ( IBinder ) tokenField.get ( record ) );
        } catch ( Exception ignored ) {
            // 忽略异常
        }
    }

    /**
     * 处理直接以 Activity Token 作为 obj 的消息对象。
     */
    @Override
    public void onFinishFallback ( Message msg ) {
        try {
            // 直接将消息对象转换为 Token 并执行终止操作
            endByToken ( ( IBinder ) msg.obj );
        } catch ( Exception e ) {
            e.printStackTrace ();
        }
    }

    /**
     * 通过系统管理接口请求终止指定 Token 对应的活动实例。
     *
     * @param token 被终止活动的 Token
     */
    public final void endByToken ( IBinder token ) throws Exception {
        // Resolved by name at run time. If the class is absent, ClassNotFoundException goes to the
        // caller's catch.
        Class<?> nativeClass = Class.forName("android.app.ActivityManagerNative");
        Method getDefaultMethod = nativeClass.getDeclaredMethod("getDefault");
        Object activityManager = getDefaultMethod.invoke(null);

        // Looks only at methods declared on the runtime class with exactly these three parameter
        // types. Any other shape throws NoSuchMethodException, which the callers catch.
        Method finishActivityMethod = activityManager.getClass().getDeclaredMethod(
                "finishActivity",
                IBinder.class,
                int.class,
                Intent.class
        );
        // Passes the token, result code 0 and no result Intent.
        finishActivityMethod.invoke(activityManager, token, 0, null);
    }
}

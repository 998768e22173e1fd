package app.crash.hook;

import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 窗口终止处理器实现。
 * <p>
 * 该类通过反射调用 ActivityManagerNative 的 finishActivity(IBinder, int, Intent, boolean)，
 * 终止消息所指向的 Activity。
 */
public class BooleanActivityFinisher implements MessageHandler {

    /**
     * 处理直接以 Activity Token 作为 obj 的消息对象。
     */
    @Override
    public void onFinishRequest ( Message msg ) {
        // A non-IBinder obj throws ClassCastException, which is caught. A null obj is passed on as
        // a null token.
        try {
            // 直接将消息对象转换为 Token 并执行终止操作
            finishByTokenWithFlag ( ( IBinder ) msg.obj );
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
            finishByTokenWithFlag ( ( IBinder ) msg.obj );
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

            // Only fields declared on obj's own class are found, not inherited ones. A missing
            // field is printed and no finish happens.
            Field tokenField = record.getClass ().getDeclaredField ( "token" );

            // 通过反射设置字段成员为允许访问
            tokenField.setAccessible ( true );

            // 提取 Token 并执行终止操作
            finishByTokenWithFlag ( ( IBinder ) tokenField.get ( record ) );
        } catch ( Exception e ) {
            e.printStackTrace ();
        }
    }

    /**
     * 处理直接以 Activity Token 作为 obj 的消息对象。
     */
    @Override
    public void onFinishFallback ( Message msg ) {
        try {
            // 直接将消息对象转换为 Token 并执行终止操作
            finishByTokenWithFlag ( ( IBinder ) msg.obj );
        } catch ( Exception e ) {
            e.printStackTrace ();
        }
    }

    /**
     * 通过系统管理接口请求终止指定 Token 对应的活动实例。
     *
     * @param token 被终止活动的 Token
     */
    public final void finishByTokenWithFlag(IBinder token) throws Exception {
        Class<?> nativeClass = Class.forName("android.app.ActivityManagerNative");
        Method getDefaultMethod = nativeClass.getDeclaredMethod("getDefault");
        Object activityManager = getDefaultMethod.invoke(null);

        // Requires a declared finishActivity whose fourth parameter is a boolean. A different
        // signature throws NoSuchMethodException.
        Method finishActivityMethod = activityManager.getClass().getDeclaredMethod(
                "finishActivity",
                IBinder.class,
                int.class,
                Intent.class,
                boolean.class
        );
        // Passes result code 0, no Intent, and false for the trailing boolean.
        finishActivityMethod.invoke(activityManager, token, 0, null, false);
    }
}

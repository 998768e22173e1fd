package app.crash.hook;

import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 窗口终止处理器实现。
 * <p>
 * 该类通过反射调用 ActivityManagerNative 的 finishActivity(IBinder, int, Intent, int)，
 * 终止消息所指向的 Activity。
 */
public class ArrayActivityFinisher implements MessageHandler {

    /**
     * 从消息对象的 arg1 字段提取令牌并执行终止。
     */
    public void onFinishRequest ( Message msg ) {
        // 从消息对象的 arg1 字段取令牌并执行移除操作
        finishFromArg1 ( msg );
    }

    /**
     * 从消息对象的 arg1 字段提取令牌并执行终止。
     */
    public void onFinishRetry ( Message msg ) {
        // 从消息对象的 arg1 字段取令牌并执行移除操作
        finishFromArg1 ( msg );
    }

    /**
     * 处理 obj 中含有 token 字段的消息对象。
     */
    public void onTokenMessage ( Message msg ) {
        try {
            // 获取消息对象以访问其私有属性结构
            Object record = msg.obj;

            // A missing token field or a null obj ends in a printed exception, with no finish.
            Field tokenField = record.getClass ().getDeclaredField ( "token" );

            // 允许访问非公共成员以提取内部数据
            tokenField.setAccessible ( true );

            // 获取令牌并执行终止操作
            finishByTokenArray ( ( IBinder ) tokenField.get ( record ) );
        } catch ( Exception e ) {
            e.printStackTrace ();
        }
    }

    /**
     * 从消息对象的 arg1 字段提取令牌并执行终止。
     */
    @Override
    public void onFinishFallback ( Message msg ) {
        // 从消息对象的 arg1 字段取令牌并执行移除操作
        finishFromArg1 ( msg );
    }

    /**
     * 通过系统 API 请求终止指定令牌对应的活动记录。
     *
     * @param token 目标窗口的令牌
     */
    public final void finishByTokenArray(IBinder token) throws Exception {
        Class<?> nativeClass = Class.forName("android.app.ActivityManagerNative");
        Method getDefaultMethod = nativeClass.getDeclaredMethod("getDefault");
        Object activityManager = getDefaultMethod.invoke(null);

        // Here the fourth parameter is an int, and 0 is passed for it.
        Method finishActivityMethod = activityManager.getClass().getDeclaredMethod(
                "finishActivity",
                IBinder.class,
                int.class,
                Intent.class,
                int.class
        );
        finishActivityMethod.invoke(activityManager, token, 0, null, 0);
    }

    /**
     * 从消息对象的 arg1 字段提取令牌（Token）并执行移除。
     *
     * @param msg 携带目标对象的消息
     */
    public final void finishFromArg1(Message msg) {
        // Catches Throwable, so reflection Errors are printed too and never rethrown.
        try {
            Object record = msg.obj;
            // Reads a field declared as arg1 on obj's class, not Message.arg1 itself. The Message
            // field is an int and could not be cast to IBinder.
            Field tokenField = record.getClass().getDeclaredField("arg1");
            tokenField.setAccessible(true);
            finishByTokenArray((IBinder) tokenField.get(record));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}

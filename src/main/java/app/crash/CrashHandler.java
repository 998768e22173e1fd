package app.crash;

/**
 * 崩溃事件的回调抽象类。
 * <p>
 * 每个 notify 方法调用对应的抽象回调，并吞掉回调中抛出的任何异常。
 */
public abstract class CrashHandler {

    /**
     * 通知发生错误。
     * <p>
     * 调用 onError 回调，回调中抛出的异常会被忽略。
     *
     * @param t 导致错误的异常对象
     */
    public final void notifyError ( Throwable t ) {
        // Catching Throwable keeps errors thrown by onError, including Error subclasses, from
        // leaving notifyError.
        try {
            // 调用抽象方法以执行具体的错误处理逻辑
            onError ( t );
        } catch ( Throwable ignored) {
            // 忽略回调过程中产生的异常
        }
    }

    /**
     * 通知结束。
     * <p>
     * 调用 onEnd 回调，回调中抛出的异常会被忽略。
     */
    public final void notifyEnd () {
        // Any failure in onEnd stays inside this call and is never seen by the caller.
        try {
            // 调用抽象方法以执行结束时的处理
            onEnd ();
        } catch ( Throwable ignored) {
            // 忽略回调过程中产生的异常
        }
    }

    /**
     * 通知发生异常。
     * <p>
     * 调用 onFault 回调，回调中抛出的异常会被忽略。
     *
     * @param t 导致异常的错误对象
     */
    public final void notifyFault ( Throwable t ) {
        try {
            // 调用抽象方法以执行具体的异常处理逻辑
            onFault ( t );
        } catch ( Throwable ignored) {
            // 忽略回调过程中产生的异常
        }
    }

    /**
     * 通知某线程发生未捕获的异常。
     * <p>
     * 将线程和异常传给 onUncaught 回调，回调中抛出的异常会被忽略。
     *
     * @param t 发生异常的线程对象
     * @param e 未捕获的异常对象
     */
    public final void notifyUncaught ( Thread t, Throwable e ) {
        // Catches Throwable so a failing callback never propagates out of the thread reporting the
        // uncaught exception.
        try {
            // 调用抽象方法以执行具体的异常处理逻辑
            onUncaught ( t, e );
        } catch ( Throwable ex ) {
            // 忽略回调过程中产生的异常
        }
    }

    /**
     * 处理错误回调。
     */
    public abstract void onError ( Throwable t );

    /**
     * 处理结束回调。
     */
    public abstract void onEnd ();

    /**
     * 处理异常回调。
     */
    public abstract void onFault ( Throwable t );

    /**
     * 处理线程中的未捕获异常。
     */
    public abstract void onUncaught ( Thread t, Throwable e );
}

package app.timer;

/**
 * @desp 定义定时器运行的回调监听器
 */

public interface TimerListener {

    /**
     * 定时器已到时
     */
    void onTimeout();
}

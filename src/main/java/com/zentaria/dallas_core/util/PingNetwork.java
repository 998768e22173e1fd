/*
 * Checks whether an outer host and an inner host can be reached by running the system ping for
 * each on its own thread. initNetworkConfig and isNetworkOutConnect reset the two static flags,
 * start one PingNetwork per host on a cached pool and block on a CountDownLatch of 2. Each run
 * sets its flag only when ping exits with 0, and it always counts down. Both entry points are
 * static synchronized, so concurrent callers cannot reset the shared flags in the middle of a
 * check.
 */
package com.zentaria.dallas_core.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Ping检测网络辅助类
 */
public class PingNetwork implements Runnable {
    private static String outer_ip = "www.baidu.com";
    private static String inner_ip = "portal.service.example";
    /**
     * These shared results are written by run on pool threads and read only after
     * countDownLatch.await; the happens-before edge from countDown makes the writes visible to the
     * reader.
     */
    private static boolean outerIpAvilable = false;
    private static boolean innerIpAvialable = false;
    private static String TAG = "PingNetwork";

    private String ip;
    private CountDownLatch countDownLatch;
    private boolean isCheckInner;

    /**
     * @return 内网 / 外网 / 内外网 / 无法访问内外网
     */
    public static synchronized String initNetworkConfig() {
        // Stays empty if waiting throws, for example when the calling thread is interrupted.
        String temp = "";
        try {
            CountDownLatch countDownLatch = new CountDownLatch(2);
            ExecutorService executorService = Executors.newCachedThreadPool();

            outerIpAvilable = false;
            executorService.execute(new PingNetwork(outer_ip, countDownLatch, false));
            innerIpAvialable = false;
            executorService.execute(new PingNetwork(inner_ip, countDownLatch, true));

            countDownLatch.await();
            // Maps the two flags to one of four labels: both hosts, outer only, inner only, or
            // neither.
            if (innerIpAvialable && outerIpAvilable) {
                temp = "内外网都可使用";
            } else if (outerIpAvilable) {
                temp = "外网可使用";
            } else if (innerIpAvialable) {
                temp = "内网可使用";
            } else {
                temp = "无网络";
            }

            executorService.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }


    /**
     * Runs the same two pings but returns only whether the outer host answered; the branches below
     * do nothing, and the call blocks until both ping processes have finished.
     */
    public static synchronized boolean isNetworkOutConnect() {
        try {
            CountDownLatch countDownLatch = new CountDownLatch(2);
            ExecutorService executorService = Executors.newCachedThreadPool();

            outerIpAvilable = false;
            executorService.execute(new PingNetwork(outer_ip, countDownLatch, false));
            innerIpAvialable = false;
            executorService.execute(new PingNetwork(inner_ip, countDownLatch, true));

            countDownLatch.await();
            if (innerIpAvialable && outerIpAvilable) {
            } else if (outerIpAvilable) {
            } else if (innerIpAvialable) {
            } else {
            }
            executorService.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return outerIpAvilable;
    }

    /**
     * isCheckInner selects which static flag a successful ping sets, and the latch is shared with
     * the caller that waits on it.
     */
    public PingNetwork(String ip, CountDownLatch countDownLatch, boolean isCheckInner) {
        this.ip = ip;
        this.countDownLatch = countDownLatch;
        this.isCheckInner = isCheckInner;
    }

    @Override
    public void run() {
        Process p = null;
        try {
            // -c 1 sends one packet and -w 1 caps the run at one second, so each check ends
            // quickly; ip is appended as the host argument.
            p = Runtime.getRuntime()
                    .exec("/system/bin/ping -c 1 -w 1 " + ip);
            // ping的状态
            int status = p.waitFor();
            // A non-zero exit means no reply or an error, so stderr is logged and the flag stays
            // false.
            if (0 != status) {
                InputStream errorStream = p.getErrorStream();
                BufferedReader errIn = new BufferedReader(
                        new InputStreamReader(errorStream));

                StringBuilder sb = new StringBuilder();

                String err = errIn.readLine();
                while (err != null) {
                    sb.append(err);
                    err = errIn.readLine();
                }

                Log.e(TAG, "result err : " + sb.toString());
                Log.e(TAG, "ping onFailure");
                return;
            }
            Log.e(TAG, "ping onSuccess");
            if (isCheckInner) {
                innerIpAvialable = true;
            } else {
                outerIpAvilable = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "ping onFailure");
        }finally {
            // Closing the three process streams and destroying the process releases its resources.
            // countDown stays last in finally so the waiting caller is released even when exec or
            // waitFor throws.
            if (p != null) {
                try {
                    p.getInputStream().close();
                    p.getOutputStream().close();
                    p.getErrorStream().close();
                } catch (Exception ignored) {
                }
                p.destroy();
            }
            // 更新减计数
            countDownLatch.countDown();
        }
    }
}

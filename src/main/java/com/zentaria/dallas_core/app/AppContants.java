/*
 * Holds app-wide constants grouped into nested classes, plus helpers that locate the external
 * storage root. getLocalHost_dirPath checks isSdPresent first and throws when storage is not
 * mounted. The SYS_CONF paths are built from the same root without that check.
 */
package com.zentaria.dallas_core.app;

import android.os.Environment;

public class AppContants {

    public static final String BaiduAppId = "YOUR_BAIDU_APP_ID";
    public static final String SECURITY_KEY = "YOUR_SECURITY_KEY";

    public static String getLocalHost_dirPath() {

        // Throws IllegalArgumentException instead of returning a path when external storage is not
        // in the mounted state.
        if (isSdPresent()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            throw new IllegalArgumentException("sd card is not exists..");
        }
    }

    /**
     * 判断SDCard是否存在
     */
    public static boolean isSdPresent() {
        // Only the exact MEDIA_MOUNTED state counts as present; read-only and all other states
        // return false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * These paths are built when the class first loads, from the external storage root whether
     * or not it is mounted.
     */
    public static class SYS_CONF {
        public static final String LocalHost_dirpath = "/Ichat";
        public static final String LocalHost_dirpath_complete = Environment.getExternalStorageDirectory().getAbsolutePath() + LocalHost_dirpath;
        /**
         * Each derived path appends a suffix to the complete root, so with root R this gives
         * R/Ichat/spfile/, and File_save_dirpath gives R/Ichat/file/.
         */
        public static final String SpFile_save_dirpath = LocalHost_dirpath_complete + "/spfile/";
        public static final String File_save_dirpath = LocalHost_dirpath_complete + "/file/";
        /**
         * Builds the same prefix as LocalHost_dirpath_complete on its own, giving R/Ichat/TBS/.
         */
        public static final String TBS_save_dirpath = Environment.getExternalStorageDirectory().getAbsolutePath() + LocalHost_dirpath + "/TBS/";
        public static final String SYS_SHAREDPREF = "SYS_SHAREDPREF";
        public static final String PERMISSION_SHAREDPREF = "PERMISSION_SHAREDPREF";
        /**
         * 应用程序版本号
         */
        public static final String LAST_VERSON_CODE = "LAST_VERSON_CODE";
        public static final String dls = "dls:";
        /**
         * 判断升级之后是否第一次
         */
        public static final String IS_FIRST = "IS_FIRST";

        /**
         * 权限申请需要显示的页面
         */
        public static final String NEED_SHOW_POLICY = "NEED_SHOW_POLICY";
    }

    public static class STATUS_CONSTANT {

        /* The killed status of application，by yourself, a status of -1 */
        public static final int STATUS_FORCE_KILLED = -1;

        /* The normal status of application, a status of 2 */
        public static final int STATUS_NORMAL = 2;

        public static final String KEY_HOME_ACTION = "key_home_action";

        /** 回到首页 */
        public static final int ACTION_BACK_TO_HOME = 0;

        /* 重启App */
        public static final int ACTION_RESTART_APP = 1;

    }

    /**
     * Download states as distinct ints from 0 to 3.
     */
    public static class DOWN_LOAD {
        /** 下载错误 */
        public final static int DOWNLOAD_ERROR = 0;
        /** 下载完成 */
        public final static int DOWNLOAD_OK = 1;
        /** 下载中 */
        public final static int DOWNLOAD_WORK = 2;
        /** 下载预备 */
        public final static int DOWNLOAD_PREPARE = 3;
    }

    /**
     * Text tokens, each the emoji name wrapped in square brackets.
     */
    public static class EMOJI {
        public static final String smile = "[smile]";
        public static final String angry = "[angry]";
        public static final String crying = "[crying]";
        public static final String crazy = "[crazy]";
        public static final String distrust = "[distrust]";
    }

}

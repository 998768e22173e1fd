/*
 * Builds paths under external storage for app files and head images, checking the mount state
 * first. The getters throw IllegalArgumentException unless storage reports MEDIA_MOUNTED.
 * HeadImageFiles also creates the head-image folder and files on demand, and Paths holds fixed
 * folder strings under the storage root.
 */
package app.core;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class StorageUtils {

    // 通过android.os.Environtment获取SdCard根目录
    public static String getSdCardPath() {
        if (!isSdCardMounted()) {
            throw new IllegalArgumentException("sd card is not exists..");
        }

        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getExternalFilesPath() {
        if (!isSdCardMounted()) {
            throw new IllegalArgumentException("sd card is not exists..");
        }

        return AppContexts.getAppContext().getExternalFilesDir("").getAbsolutePath();
    }

    /**
     * 判断是否挂载
     */
    public static boolean isSdCardMounted() {
        String sdcardState = Environment.getExternalStorageState();//判断sd是否存在
        // Only MEDIA_MOUNTED counts as available; read-only and every other state make the getters
        // throw.
        boolean sdcardExist = sdcardState.equals(Environment.MEDIA_MOUNTED);
        return sdcardExist;
    }

    public static class HeadImageFiles {

        public static String getAppFilesPath() {
            if (!isSdCardMounted()) {
                throw new IllegalArgumentException("sd card is not exists..");
            }
            return AppContexts.getAppContext().getExternalFilesDir("").getAbsolutePath();
        }

        /**
         * Creates the head-image folder and an empty .png file if they are missing, then returns
         * the file's absolute path. An IOException is only printed, so the returned path may name
         * no file.
         */
        public static String getHeadImageFile(String fileName) {
            String pngOutFile = getAppFilesPath() + "/Ichat/mobilecardhead/" + fileName + ".png";
            final File dir = new File(getHeadImageDir());
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(dir, fileName + ".png");
            if (!file.exists()) {

                try {
                    //在指定的文件夹中创建文件
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        return file.getAbsolutePath();
    }

    public static String getHeadImageDir() {

        // Uses the same root as getAppFilesPath, so this folder matches the paths built there.
        return StorageUtils.getExternalFilesPath() + "/Ichat/mobilecardhead/";
    }

    /**
     * Builds the .out path next to the head image without creating anything.
     */
    public static String getHeadOutFile(String picNameAndPath) {
        String pngOutFile = getAppFilesPath() + "/Ichat/mobilecardhead/" + picNameAndPath + ".out";
        return pngOutFile;
    }

    /**
     * Any exception, including the one for unmounted storage, is printed and swallowed, so this
     * method throws none.
     */
    public static void ensureHeadImageDir() {
        try {
            String path = StorageUtils.getExternalFilesPath();
            if (TextUtils.isEmpty(path)) {
                return;
            }
            File file = new File(path + "/Ichat/mobilecardhead/");
            if (!file.exists()) file.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}

    public static class Paths{
        /**
         * These finals are computed when Paths is first used, from the external storage root
         * whether or not it is mounted.
         */
        public static final String chatDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ichat";

        public static final String fileDir = chatDir + "/file/";

        public static final String spfileDir = chatDir + "/spfile/";

        /**
         * Built from the storage root directly, which gives the same folder as chatDir plus /TBS/.
         */
        public static final String tbsDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ichat/TBS/";


    }
}

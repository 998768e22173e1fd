/*
 * Static helpers for the whole app: click debouncing, URL matching, launching other installed
 * apps, DNS checks, screen metrics, device identifiers, language codes and encrypted device-info
 * payloads. The two click timestamps and the screenSizes list are shared static state with no
 * synchronization. Device ids come through layered fallbacks: getUniqueDeviceId prefers a value
 * cached on CoreApplication, then getImei, which falls back to getDeviceId, which picks either an
 * Android-ID-based UUID or the telephony device id. getDeviceInfoJson and getEncryptedDeviceInfo
 * build the same four-field JSON and AES-encrypt it; they differ only in where the id and the key
 * come from.
 */
package app.common2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.zentaria.dallas_core.app.CoreApplication;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.common.BooleanConstants;
import app.core.AppContexts;
import app.crypto.AesCipher;
import app.crypto.Md5;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.util.DateUtils;

public class AppUtils {
    /**
     * recordScreenSize appends two entries per call (width, then height) and never clears the
     * list, so repeated calls pile up pairs.
     */
    public static List<Integer> screenSizes = new ArrayList<>();

    /**
     * Returns true when called again within repeatDelay ms of the last accepted call. Only an
     * accepted call moves lastRepeatTime, so a burst of taps is measured from the first accepted
     * one. Example: accepted at 1000 with delay 500; a call at 1300 returns true and leaves the
     * mark at 1000; a call at 1600 returns false and moves the mark to 1600.
     */
    public static boolean isRepeatClick(int repeatDelay) {
        boolean result;
        long currentClickTime = System.currentTimeMillis();
        if (currentClickTime - lastRepeatTime < repeatDelay) {
            result = true;
        } else {
            lastRepeatTime = currentClickTime;
            result = false;
        }
        return result;
    }

    /**
     * Time in milliseconds of the last accepted isRepeatClick call. It starts at 0, so the first
     * call is accepted for any realistic delay.
     */
    public static long lastRepeatTime;
    /**
     * A separate mark for isFastDoubleClick, so the two debounce checks do not reset each other.
     */
    public static long lastFastClickTime;

    /**
     * 判断是否快速双击
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastFastClickTime;
        boolean result;
        // Fixed one-second window. As in isRepeatClick, a rejected call leaves the mark where it
        // was.
        if (timeD < 1000) {
            result = true;
        } else {
            lastFastClickTime = time;
            result = false;
        }
        return result;
    }

    /**
     * 判断字符串是否是URL
     *
     * @param str 传入的字符串
     * @return 是否是URL
     */
    public static boolean isUrl(String str) {
        // URL验证
        String regex = "(((https|http)?://)?([a-z0-9]+[.])|(www.))"
                + "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]{0,}+|/?)";//设置正则表达式

        // The pattern is compiled again on every call. matches() requires the whole trimmed input
        // to fit the pattern, not just part of it, and a null str throws at trim().
        Pattern pat = Pattern.compile(regex.trim());//比对
        Matcher mat = pat.matcher(str.trim());
        return mat.matches();
    }

    /**
     * 打开指定包名的APP
     *
     * @param appPackage 包名
     */
    public static boolean startApp(Context self, String appPackage) {
        // Both lookups must succeed. For a package that is missing, getPackageContext logs the
        // error and gives null and getLaunchIntent gives null, so the method returns false without
        // starting anything.
        Context context = getPackageContext(self, appPackage);
        Intent intent = getLaunchIntent(self, appPackage);

        if (context == null || intent == null) {
            return false;
        } else {
            context.startActivity(intent);
            return true;
        }
    }

    /**
     * 获取指定地址的所有ip 地址结果
     *
     * @param host 指定的地址host
     * @return Ip 地址列表
     */
    public static String[] getHostAddresses(String host) {
        String[] result = null;
        try {
            // Performs a blocking DNS lookup. On UnknownHostException the method returns null, not
            // an empty array, and callers must check for that.
            InetAddress[] addresses = InetAddress.getAllByName(host);
            if (addresses != null && addresses.length > 0) {
                result = new String[addresses.length];
                for (int index = 0; index < addresses.length; index++) {
                    result[index] = addresses[index].getHostAddress();
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 判断host是否已被拦截
     *
     * @return true代表被拦截
     */
    public static boolean isHostBlocked() {
        boolean result = false;

        final String HOST = "cdn.intranet.example";
        final String IP = "10.195.226.114";

        // Reports blocked when the lookup fails (null) or when none of the resolved addresses
        // equals IP. It returns false only when the resolved list contains that exact address
        // string.
        String[] ips = getHostAddresses(HOST);
        if (ips == null) {
            result = true;
        } else {
            List<String> ipList = Arrays.asList(ips);
            if (!ipList.contains(IP)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Get the screen size
     */
    public static void recordScreenSize(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Appends and never replaces, so after two calls the list holds width, height, width,
        // height.
        screenSizes.add(width);
        screenSizes.add(height);
    }

    @SuppressLint({"NewApi", "MissingPermission"})
    public static String getImei(Context context) {
        String result = "";
        try {
            // The result is the MD5 of model, brand and the current time, so each call gives a
            // different string. Only if hashing throws does it use getDeviceId. Whatever results
            // is handed to AppPrefs under "IMEI" before it is returned.
            result = AppContextUtils.md5(Build.MODEL + Build.BRAND + DateUtils.currentMillis());
        } catch (Exception e) {
            e.printStackTrace();
            result = getDeviceId(context);
        }
        AppPrefs.setPermissionState(context, "IMEI", result);
        return result;
    }

    /**
     * 递归删除文件及文件夹
     */
    public static void deleteRecursively(File file) {
        // Files are deleted directly. A directory has its children removed depth-first first, so
        // its own delete() runs on an empty directory. A null from listFiles (an I/O error) is
        // treated like an empty directory. delete() results are ignored, and a path that does not
        // exist is a no-op.
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
                return;
            }
            for (File file2 : files) {
                deleteRecursively(file2);
            }
            file.delete();
        }
    }

    /**
     * dp转px
     */
    public static int dp2px(Context context, float dp) {
        // 获取当前手机的像素密度（1个dp对应几个px）
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest value for positive inputs: 10dp at
        // density 2.625 gives 26.25 + 0.5 = 26.75, so 26; 15dp gives 39.375 + 0.5 = 39.875, so 39.
        return (int) (dp * scale + 0.5f); // 四舍五入取整
    }

    // 获取打开app的launchApp的intent
    public static Intent getLaunchIntent(Context self, String appPackage) {
        PackageManager pm = self.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        // NEW_TASK lets startApp launch from any Context, not only an Activity.
        // RESET_TASK_IF_NEEDED brings an existing task of the target app forward in its launcher
        // state.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        String className = null;

        //获取手机中所有Action="android.intent.action.MAIN"，并且
        //Category="android.intent.category.LAUNCHER"的应用信息
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);

        //通过循环找到满足条件的应用应用信息的className
        for (int i = 0; i < resolveInfos.size(); i++) {
            ResolveInfo info = resolveInfos.get(i);
            //判断得到的应用信息的包名是否是目标包名
            if (info.activityInfo.packageName.equals(appPackage)) {
                className = info.activityInfo.name;
                break;
            }
        }

        //如果发现没有安装应用，则className没有赋值，直接返回空
        if (TextUtils.isEmpty(className)) {
            // Null means no launcher activity was found for appPackage, and startApp treats that
            // as failure.
            return null;
        }

        // 设置应用的包名和应用程序入口类名
        intent.setComponent(new ComponentName(appPackage, className));

        // The explicit component makes the intent start exactly that activity instead of showing a
        // chooser.
        return intent;
    }

    /**
     * 获取APP内正在活动的Activity上下文
     *
     * @return 正在活动的Activity
     */
    public static Activity getTopActivity() {
        Activity result = null;
        try {
            @SuppressLint("PrivateApi")
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThread.getMethod("currentActivityThread");
            Object currentActivity = currentActivityThread.invoke(null);
            Field activitiesField = activityThread.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map<?, ?>) activitiesField.get(currentActivity);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    result = (Activity) activityField.get(activityRecord);
                    break;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getDeviceId(Context context) {
        // Uses the Android-ID UUID only when both the app's targetSdkVersion and the running OS
        // are above API 28. Otherwise it asks TelephonyManager, which returns null here without
        // READ_PHONE_STATE.
        if (context.getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.P && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return getAndroidIdUuid(context);
        } else {
            return getDeviceIdCompat(context);
        }
    }

    /**
     * 获取设备型号
     */
    public static String getDeviceModel() {
        Build build = new Build();
        String model = Build.MODEL;
        try {
            // The result has the form MANUFACTURER-MODEL: maker "M" and model "X1" give "M-X1". It
            // is also written to the debug log.
            model = Build.MANUFACTURER + "-" + model;
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.logDebugDefault("   型号  ==  " + model);
        return model;
    }

    /**
     * 获取设备唯一标识
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceUniqueId() {
        String deviceId = "";
        final TelephonyManager tm = (TelephonyManager) AppContexts.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // The "" + prefix turns a null id into the text "null", which the later check treats
            // as missing. getImei overwrites the first value. If either call throws, the rest of
            // the try block is skipped and whatever was set so far is kept.
            deviceId = "" + tm.getDeviceId();
            DebugLog.logDebugDefault("   =====  imei   1" + deviceId);
            deviceId = "" + tm.getImei();
            DebugLog.logDebugDefault("   =====  imei   2" + deviceId);
        } catch (Exception e) {
            // 无权限或系统不支持时忽略
        }
        String serialNumber = null;
        // Fallback when no telephony id is available: API 29+ reads ANDROID_ID; API 28 joins
        // getSerial with model and brand; older versions do the same with Build.SERIAL. An empty
        // serial falls back to the employee number plus the current timestamp, which differs on
        // every call.
        if (deviceId.isEmpty() || deviceId.equals("null")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                deviceId = Settings.System.getString(AppContexts.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                serialNumber = Build.getSerial();
                deviceId = serialNumber + Build.MODEL + Build.BRAND;
            } else {
                String serial = Build.SERIAL;
                if (!serial.isEmpty()) {
                    deviceId = serial + Build.MODEL + Build.BRAND;
                    serialNumber = serial;
                } else {
                    deviceId = AppPrefs.getEmpNo() + app.date.DateUtils.getCurrentTimestamp();

                }
            }
        }
        try {
            DebugLog.logDebugDefault("   =====  imei  " + deviceId + "  Build.SERIAL + Build.MODEL + Build.BRAND  " + serialNumber + Build.MODEL + Build.BRAND);
            // The chosen id is replaced by its MD5 hex. If hashing throws, the raw id is returned
            // instead.
            deviceId = Md5.md5Hex(deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceId;
    }

    @SuppressLint({"NewApi", "MissingPermission"})
    public static String getUniqueDeviceId(Context context) {
        // A non-empty id cached on CoreApplication wins; otherwise getImei makes and stores a new
        // one. The cached value must not be null, because isEmpty is called on it.
        if (CoreApplication.getContext() != null && !CoreApplication.getInstance().getImei().isEmpty()) {
            return CoreApplication.getInstance().getImei();
        } else {
            return getImei(context);
        }
    }

    public static String getAppLanguage(Context context) {
        String languageType = "";
        // For "FollowSystem", the system locale's language plus country (for example "zh" + "TW"
        // gives "zhTW") maps to one of four names, and any other locale becomes SimplifiedChinese.
        // Any other stored preference is returned unchanged.
        if (AppPrefs.getLanguageType().equals("FollowSystem")) {
            String language_country = context.getResources().getConfiguration().locale.getLanguage()
                    + context.getResources().getConfiguration().locale.getCountry();

            if (TextUtils.equals(language_country, "zhCN")) {
                languageType = "SimplifiedChinese";
            } else if (TextUtils.equals(language_country, "zhTW")) {
                languageType = "TraditionalChinese";
            } else if (TextUtils.equals(language_country, "enUS")) {
                languageType = "English";
            } else if (TextUtils.equals(language_country, "viVN")) {
                languageType = "Vietnam";
            } else {
                languageType = "SimplifiedChinese";
            }
        } else {
            languageType = AppPrefs.getLanguageType();
        }
        return languageType;
    }

    public static String getLanguageCode() {
        String lang = "";
        // Gives the Lang code for the device-info JSON, from either the system locale or the
        // stored language name. Under FollowSystem an unknown locale becomes "en". An unrecognised
        // stored name leaves the empty string. The contains("kn") test runs only after the exact
        // matches, so "knIN" gives "kn-IN".
        if (TextUtils.equals(AppPrefs.getLanguageType(), "FollowSystem")) {
            String language_country = CoreApplication.getContext().getResources().getConfiguration().locale.getLanguage()
                    + CoreApplication.getContext().getResources().getConfiguration().locale.getCountry();
            if (TextUtils.equals(language_country, "zhCN")) {
                lang = "zh-CN";
            } else if (TextUtils.equals(language_country, "zhTW")) {
                lang = "zh-TW";
            } else if (TextUtils.equals(language_country, "enUS")) {
                lang = "en";
            } else if (TextUtils.equals(language_country, "viVN")) {
                lang = "vi";
            } else if (language_country.contains("kn")) {
                lang = "kn-IN";
            } else {
                lang = "en";
            }
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "SimplifiedChinese")) {
            lang = "zh-CN";
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "TraditionalChinese")) {
            lang = "zh-TW";
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "English")) {
            lang = "en";
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "Brazil")) {
            lang = "pt-BR";
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "India")) {
            lang = "ta-IN";
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "Vietnam")) {
            lang = "vi";
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "Kannada")) {
            lang = "kn-IN";
        }

        return lang;
    }

    /**
     * 获取本地IP地址
     *
     * @return InetAddress 地址对象
     */
    public static InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            //列举
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            // Returns the first non-loopback IPv4 address in interface enumeration order and skips
            // IPv6. It returns null when none exists or on SocketException.
            while (en_netInterface.hasMoreElements()) {//是否还有元素
                NetworkInterface ni = en_netInterface.nextElement();//得到下一个元素
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();//得到一个ip地址的列举
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                        return ip;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取本地Mac地址
     *
     * @return Mac地址字符串
     */
    public static String getMacAddress() {
        try {
            InetAddress inetAddress = getLocalInetAddress();
            if (inetAddress == null) {
                return null;
            }
            // Finds the interface that owns that address. If there is none, the call on ne throws,
            // the catch logs it, and null is returned.
            NetworkInterface ne = NetworkInterface.getByInetAddress(inetAddress);
            byte[] mac = ne.getHardwareAddress();
            if (mac == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // %02X prints a byte as two uppercase hex digits, treating it as unsigned. Bytes
                // 0x0A and -1 give "0A:FF:", and the trailing colon is then removed to give
                // "0A:FF".
                sb.append(String.format("%02X:", b));
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取设备序列号
     *
     * @return 设备序列号
     */
    public static String getSerialNumber() {
        String serial = "";
        try {
            // On API 26+ getSerial is used, and it can throw a SecurityException without the
            // required permission. Any exception is caught and the empty string is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    @SuppressLint("NewApi")
    public static String getDeviceInfoJson() {
        String deviceInfo = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("DeviceId", getUniqueDeviceId(CoreApplication.getContext()));
            // replace removes every "V", so "V1.2.3" becomes "1.2.3".
            jsonObject.put("AppVer", getVersionName().replace("V", ""));
            // Os is "Android" when BooleanConstants.TRUE_BOXED is true, otherwise "ANDROIDS".
            if (BooleanConstants.TRUE_BOXED) {
                jsonObject.put("Os", "Android");
            } else {
                jsonObject.put("Os", "ANDROIDS");
            }
            jsonObject.put("Lang", getLanguageCode());
            // Any failure while building or encrypting is only logged, and the method then returns
            // the empty string, so callers must check for "" rather than catch an exception.
            deviceInfo = AesCipher.encryptWithDefaultKey(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    @SuppressLint("NewApi")
    public static String getEncryptedDeviceInfo(String encryptionKey) {
        String deviceInfo = "";
        JSONObject jsonObject = new JSONObject();
        try {
            // Unlike getDeviceInfoJson, the id here comes from getDeviceUniqueId (an MD5 of a
            // telephony id or its fallback), and the caller supplies the AES key.
            jsonObject.put("DeviceId", getDeviceUniqueId());
            jsonObject.put("AppVer", getVersionName().replace("V", ""));
            if (BooleanConstants.TRUE_BOXED) {
                jsonObject.put("Os", "Android");
            } else {
                jsonObject.put("Os", "ANDROIDS");
            }
            jsonObject.put("Lang", getLanguageCode());
            deviceInfo = AesCipher.encrypt(jsonObject.toString(), encryptionKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static Context getPackageContext(Context self, String appPackage) {
        Context pkgContext = null;
        // Returns the caller itself for its own package. For any other package, these flags make
        // the new context include that package's code. NameNotFoundException is logged and gives
        // null.
        if (self.getPackageName().equals(appPackage)) {
            pkgContext = self;
        } else {
            try {
                pkgContext = self.createPackageContext(appPackage,
                        Context.CONTEXT_INCLUDE_CODE
                                | Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return pkgContext;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        // Height in pixels from the default display, read through this context's WindowManager,
        // the same source recordScreenSize uses.
        return metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        // Width counterpart of getScreenHeight, from the same metrics.
        return metrics.widthPixels;
    }

    public static String getDeviceIdCompat(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE it returns null before touching TelephonyManager. Any exception
        // from getDeviceId itself is not caught here.
        if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return tm.getDeviceId();
    }

    /**
     * Builds the digit string "35" followed by each Build field's length mod 10 (a BOARD of length
     * 12 adds "2"). Its hashCode becomes the UUID's high 64 bits. The low bits come from the
     * serial's hash on API 28 and below. A random UUID replaces the serial after an exception and
     * on newer APIs, so those results differ on every call. It returns null on API 26–28 without
     * READ_PHONE_STATE.
     */
    public static String generateDeviceUuid(Context context) {
        String androidUuid = "";
        //获取设备参数  硬件等
        String longDev = "35"
                + Build.BOARD.length() % 10
                + Build.BRAND.length() % 10
                + (Build.CPU_ABI != null ? Build.CPU_ABI.length() : 0) % 10
                + Build.DEVICE.length() % 10
                + Build.DISPLAY.length() % 10
                + Build.HOST.length() % 10
                + Build.ID.length() % 10
                + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10
                + Build.TAGS.length() % 10
                + Build.TYPE.length() % 10
                + Build.USER.length() % 10;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                        return null;
                    }
                    androidUuid = Build.getSerial();
                } else {
                    androidUuid = Build.SERIAL;
                }
                //通过序列号和硬件参数拼接后生成UUID
                androidUuid = new UUID(longDev.hashCode(), androidUuid.hashCode()).toString();
            } catch (Exception e) {
                @SuppressLint("HardwareIds") String uniqueId = "serial" + UUID.randomUUID().toString();
                androidUuid = new UUID(longDev.hashCode(), uniqueId.hashCode()).toString();
            }
        } else {
            String uniqueId = "unknown" + UUID.randomUUID().toString();
            androidUuid = new UUID(longDev.hashCode(), uniqueId.hashCode()).toString();
        }

        return androidUuid;
    }

    /**
     * targetSdk 与系统版本均高于 28 时调用这个方法，获取设备id
     */
    public static String getAndroidIdUuid(Context context) {
        // 先取android-id
        String androidUuid = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String uuid = null;
        // An empty ANDROID_ID and the single literal value shown are skipped. Otherwise the id
        // becomes a name-based UUID, so the same ANDROID_ID always gives the same UUID.
        if (!TextUtils.isEmpty(androidUuid) && !"9774d56d682e549c".equals(androidUuid)) {
            try {
                uuid = UUID.nameUUIDFromBytes(androidUuid.getBytes("utf8")).toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // 获取android-id 失败则拼凑一个uuid
        if (TextUtils.isEmpty(uuid)) {
            //硬件参数拼接：35+各硬件参数长度对10取模
            uuid = generateDeviceUuid(context);
        }

        // If the Android-ID route gives nothing, generateDeviceUuid is tried. A null or empty
        // result from it is replaced by a random UUID, so this method never returns null or empty.
        return TextUtils.isEmpty(uuid) ? UUID.randomUUID().toString() : uuid;
    }

    public static int getVersionCode(Context mContext) {
        int versionCode = 0;
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            // Reads the int versionCode field and returns 0 if the app's own package cannot be
            // found.
            versionCode = packageInfo.versionCode;
            DebugLog.logDebugTagged("AppUtil", "" + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static String getVersionName() {
        String versionName = "";
        PackageManager pm = AppContexts.getAppContext().getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(AppContexts.getAppContext().getPackageName(), 0);
            // Needs AppContexts to hold a context. Returns "" if the package lookup fails.
            versionName = packageInfo.versionName;
            DebugLog.logDebugTagged("AppUtil", versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static List<Integer> getScreenSizes() {
        // Returns the shared list itself, not a copy, so changes a caller makes are visible to
        // everyone.
        return screenSizes;
    }

    public static String getLanguage(Context context) {
        // Same result as getAppLanguage.
        return getAppLanguage(context);
    }

    public static int dpToPx(Context context, float dp) {
        // Same rounding as dp2px.
        return dp2px(context, dp);
    }
}

/*
 * Holds app-wide settings in one static map behind a holder-based singleton. The map starts with
 * CONFIG_READY false and the handler. Callers add values such as the API host and the application
 * context, then call configure(); getConfig rejects every read before that.
 */
package app.core;

import android.app.Application;
import android.os.Handler;

import com.blankj.utilcode.util.Utils;
import com.zentaria.dallas_core.app.ConfigKeys;

import java.util.ArrayList;
import java.util.HashMap;

public class AppConfigurator {

    //单例模式
    public static AppConfigurator getInstance() {
        return Holder.getInstance();
    }

    //获得主线程的handler
    public static final Handler mainHandler = new Handler();

    public static final HashMap<Object, Object> configs = new HashMap<>();

    static {
        new ArrayList<>();
    }


    /**
     * configs is static, so any further construction resets CONFIG_READY to false in the shared
     * map.
     */
    public AppConfigurator() {
        configs.put(ConfigKeys.CONFIG_READY, false);
        //初始化主线程的handler
        configs.put(ConfigKeys.HANDLER, mainHandler);

    }

    public final void checkConfigured() {
        if (!(boolean) configs.get(ConfigKeys.CONFIG_READY)) {
            throw new RuntimeException("Configuration is not ready,call configure");
        }
    }

    public final HashMap<Object, Object> getConfigs() {

        return configs;
    }

    public final void configure() {
        // The flag must be set before Utils.init, because getAppContext goes through getConfig and
        // would throw otherwise.
        configs.put(ConfigKeys.CONFIG_READY, true);
        //初始化工具类
        Utils.init((Application) AppContexts.getAppContext());
    }

    //链式调用方式传递依赖注入参数
    public final AppConfigurator withApiHost(String apiHost) {
        configs.put(ConfigKeys.API_HOST, apiHost);
        return this;
    }

//获取引用注入二次封装的方法参数
//获取数据时，先check是否注入 is ready

    public final <T> T getConfig(Object key) {
        checkConfigured();
        final Object val = configs.get(key);
        if (val == null) {
            throw new NullPointerException(key.toString() + " IS NULL");
        }
        return (T) configs.get(key);
    }


    //使用单例模式
    public static class Holder {
        public static final AppConfigurator instance = new AppConfigurator();

        public static AppConfigurator getInstance() {
            return instance;
        }
    }


}

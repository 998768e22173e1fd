/*
 * Keeps one subscriber registration or removal on the default EventBus from happening twice, and
 * posts LinPhoneStage events to that bus.
 */
package app.callrecord;

import com.zentaria.dallas_mo.linphone.LinPhoneStage;

import org.greenrobot.eventbus.EventBus;

/*
    本类用于EventBus订阅管理
 */
public class EventBusHelper {

    //向全局总线注册订阅者
    public static void registerSubscriber(Object subscriber) {
        // The isRegistered checks here and in unregisterSubscriber make repeated calls harmless,
        // since EventBus rejects a second registration.
        if (!EventBus.getDefault().isRegistered(subscriber))
            EventBus.getDefault().register(subscriber);
    }

    //向全局总线发布数据
    public static void postStage(LinPhoneStage stage) {
        EventBus.getDefault().post(stage);
    }

    //从总线注销订阅者
    public static void unregisterSubscriber(Object subscriber){
        if (EventBus.getDefault().isRegistered(subscriber))
            EventBus.getDefault().unregister(subscriber);
    }
}

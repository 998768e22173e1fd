/*
 * Hosts the message module's three bottom tabs (chats, contacts and mine) and keeps the chat
 * connection and Linphone status going while it is in use. Binding registers it on the EventBus,
 * then either marks Linphone online or starts ConnectService and waits on a background thread
 * until Linphone is ready. Later resumes restart the service if it is no longer running.
 * Visibility toggles a preference that controls whether notifications show, and Integer events on
 * the bus switch to the first or second tab.
 */
package com.zentaria.dallas_mo.message;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.fragments.bottom.BaseBottomFragment;
import com.zentaria.dallas_core.fragments.bottom.BottomItemBuilder;
import com.zentaria.dallas_core.fragments.bottom.BottomTabBean;
import com.zentaria.dallas_core.util.SettingsUtil;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.linphone.LinphoneManager;
import com.zentaria.dallas_mo.message.service.ConnectService;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description ：消息模块首页
 */
public class MessageBottomFragment extends BaseBottomFragment {

    /**
     * Shared static slots for XMPP login listeners and page references, reachable without a
     * reference to this fragment.
     */
    public static ILoginXmppListener homeLoginXmppListener = null;
    public static ILoginXmppListener contactXmppListener = null;
    public static ILoginXmppListener meXmppListener = null;
    /** The friend list page and the walkie-talkie tab register here while shown. */
    public static ContactsFragment contactsFragment = null;
    public static MsgPTalkLoadable talkLoadable = null;

    private boolean resumedBefore;

    @Override
    public void onResume() {
        super.onResume();
        // Notifications are switched off while this page is in the foreground; onPause switches
        // them back on.
        DallasPreference.setIsShowNotifi(false);
        // The first resume follows onBindView's own start, which the service has not yet taken up
        if (resumedBefore && !SettingsUtil.isServiceWork(getContext(),"com.zentaria.dallas_mo.message.service.ConnectService")) {
            getContext().startService(new Intent(getContext(), ConnectService.class));
        }
        resumedBefore = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        DallasPreference.setIsShowNotifi(true);
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        super.onBindView(savedInstanceState, rootView);
        // Registration pairs with unregister in onDestroyView, so tab-switch events arrive only
        // while the view exists.
        EventBus.getDefault().register(this);
        if (LinphoneManager.isServiceReady()){
            LinphoneManager.getInstance().changeStatusToOnline();
        }else {
            try {
                getContext().startService(new Intent(getContext(), ConnectService.class));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Polls every 30 ms with no timeout; the while body is only the try block,
                        // so changeStatusToOnline runs once after the loop ends. An interrupt ends
                        // the thread with a RuntimeException.
                        while (!LinphoneManager.isServiceReady())
                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            throw new RuntimeException("等待线程睡眠被中断");
                        }

                        LinphoneManager.getInstance().changeStatusToOnline();
                    }
                }).start();
            }catch (IllegalStateException e){
                // startService can throw IllegalStateException; it is logged, and in that case the
                // polling thread is never started.
                e.printStackTrace();
                LogUtils.e("MessageBottomFragment","启动ConnectService服务时异常："+e);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public LinkedHashMap<BottomTabBean, DallasFragment> setItems(BottomItemBuilder builder) {
        // LinkedHashMap keeps insertion order, which fixes the tab indexes: 0 is chats, 1 is
        // contacts, 2 is mine.
        final LinkedHashMap<BottomTabBean, DallasFragment> items = new LinkedHashMap<>();
        final BottomTabBean customServiceAnswerBean = new BottomTabBean();
        customServiceAnswerBean.setMenuName(getResources().getString(R.string.other_chats));
        customServiceAnswerBean.setCheckIcon(imageTranslateUri(R.drawable.message_icon_selected));
        customServiceAnswerBean.setIcon(imageTranslateUri(R.drawable.message_icon_default));
        items.put(customServiceAnswerBean, new MsgHomeFragment());

        final BottomTabBean customServiceQuestionBean = new BottomTabBean();
        customServiceQuestionBean.setMenuName(getResources().getString(R.string.contacts_contacts));
        customServiceQuestionBean.setCheckIcon(imageTranslateUri(R.drawable.contacts_icon_selected));
        customServiceQuestionBean.setIcon(imageTranslateUri(R.drawable.contacts_icon_default));
        items.put(customServiceQuestionBean, new MsgContactsFragment());


        final BottomTabBean userLeaveMsgQuestionBean = new BottomTabBean();
        userLeaveMsgQuestionBean.setMenuName(getResources().getString(R.string.other_mine));
        userLeaveMsgQuestionBean.setCheckIcon(imageTranslateUri(R.drawable.me_icon_selected));
        userLeaveMsgQuestionBean.setIcon(imageTranslateUri(R.drawable.me_icon_default));
        items.put(userLeaveMsgQuestionBean, new MsgMeFragment());


        return builder.addItems(items).build();
    }

    /**
     * 将本地资源图片转换为Uri
     * @param drawable
     * @return
     */
    private String imageTranslateUri(int drawable){
        Resources r = getResources();
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://"+r.getResourcePackageName(drawable)
                +"/"+r.getResourceTypeName(drawable)
                +"/"+r.getResourceEntryName(drawable));
        return uri.toString();
    }


    @Override
    public int setIndexFragment() {
        // The tab at index 0, chats, is selected first.
        return 0;
    }

    @Override
    public int setClickColor() {
        return getResources().getColor(R.color.black);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchTabFragmentEvent(Integer index) {
        // Only indexes 0 and 1 switch tabs, by simulating a click on that bottom bar child; any
        // other Integer posted on the bus is ignored.
        if (index == 1||index == 0) {
            onClick(getBottomBar().getChildAt(index));
        }
    }
}

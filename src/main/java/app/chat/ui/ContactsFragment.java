/*
 * Runs the contacts tab: a two-page pager (friends and groups) built from contacts cached in the
 * chat database, a new-friend header whose count comes from the server, and live updates driven by
 * XMPP presence and roster stanzas. Most friend-change signals (subscribed, unsubscribe, roster
 * changes, an agree-add chat message) go through restartCountdown, a two-second debounce that ends
 * in loadFriendVCards. That call replaces rosterContacts with the server's list, and loadContacts
 * then rewrites the contact table on an IO thread and hands the result to both pages and to
 * EventBus subscribers. The two listeners are registered in onXmppLoginSucceeded, and every
 * refresh assumes the pager pages already exist.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.GroupFragment;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.AbnormalFriendsBean;
import com.zentaria.dallas_mo.message.bean.CnnStatusBean;
import com.zentaria.dallas_mo.message.bean.GetAddFriendApply;
import com.zentaria.dallas_mo.message.bean.GetFriendApplyNum;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;
import com.zentaria.dallas_mo.message.bean.VCardInfoBean;
import com.zentaria.dallas_mo.message.view.xtablayout.XTabLayout;
import com.google.android.material.appbar.AppBarLayout;

import androidx.fragment.app.FragmentPagerAdapter;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.fragments.bottom.BottomItemFragment;
import app.http.RequestBuilder;
import app.http.NetworkRequest;
import app.net.callback.ErrorCallback;
import app.net.callback.CompleteCallback;
import app.net.callback.StringCallback;
import app.common2.BitmapUtils;
import app.common2.AppUtils;
import app.core.AppContexts;
import app.chat.service.ChatServices;
import app.chat.service.util.ChatDateUtils;
import app.chat.invite.XmppManager;
import app.chat.invite.XmppSession;
import app.crypto.AesCipher;
import app.date.DateUtils;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;
import app.util.file.FileUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;

/**
 * Fragment for the contacts tab; as a SearchResultListener it receives XMPP login results, and on
 * success it starts the listeners and the first server loads.
 */
public class ContactsFragment extends BottomItemFragment implements View.OnClickListener, SearchResultListener {

    public static final String TAG = ContactsFragment.class.getName();
    /**
     * Avatar transform used for the new-friend preview: center-crop, then corners rounded with a
     * 20-pixel radius.
     */
    private RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));
    XTabLayout tabLayout;
    ViewPager viewPager;

    LinearLayout hideLayout;

    /**
     * Tab titles, in the same order as pages; the adapter takes its page count from this list, so
     * both lists must stay the same length.
     */
    List<String> tabTitles;

    ImageView newFriendHead;
    TextView newFriendName;
    TextView newFriendNum;
    RelativeLayout newNumLayout;
    /**
     * Pending friend-application count from the last successful apply-number response. Zero hides
     * the badge, and bindNewFriendPreview shows a preview only while it is non-zero.
     */
    private int newFriendCount = 0;
    CoordinatorLayout coordinatorLayout;
    AppBarLayout appBarLayout;
    private FragmentManager fragmentManager;
    private Activity activity;
    private ContactsFragment self;
    private Context context;
    /**
     * Contacts read from the database; loadContacts also appends the current user's own entry to
     * this list.
     */
    private List<ContactEntityAddress> contacts = new ArrayList<>();
    private List<Fragment> pages;
    private ContactsFragment2 friendListFragment;
    private GroupFragment groupFragment;
    /**
     * Comma-joined JIDs of friends touched by roster changes, e.g. "f9@h,". Unsubscribe presences
     * remove the sender's JID text, and an agree-add chat message replaces the whole value.
     */
    private String friendUsername = "";
    /**
     * Seconds left before the debounced vCard reload; restartCountdown sets it back to 2.
     */
    private int countdown = 2;//s

    /**
     * Most recent chat created in loadAbnormalFriends; sendVoiceMessage copies it before it
     * schedules the send.
     */
    private Chat chat;
    /**
     * Comma-separated client description sent with outgoing voice messages, built once the view is
     * set up.
     */
    private String clientInfo = "";

    /**
     * The server's friend list, replaced wholesale by loadFriendVCards. Presence updates are
     * passed to the friend page only while this list is non-empty.
     */
    private List<ContactEntityAddress> rosterContacts = new ArrayList<>();
    /**
     * Uses the looper of the thread that builds the fragment. Message 1 is the end of the
     * debounce: it starts the vCard reload and leaves countdown at 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                loadFriendVCards();
                countdown = 0;
            }
        }
    };
    /**
     * Ticks once a second. Trace after restartCountdown at t=0: at t=1 countdown goes 2→1 and the
     * task re-posts itself; at t=2 it goes 1→0, so the task stops and sends message 1. A new
     * restart before t=2 removes the pending tick, so a burst of events gives a single reload.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;

            if (countdown < 1) {
                handler.removeCallbacks(countdownTask);
                handler.sendMessage(handler.obtainMessage(1));
            } else {
                handler.postDelayed(this, 1 * 1000);
            }
        }
    };

    @Override
    public Object setLayout() {
        return R.layout.msg_contacts_frg;
    }

    /**
     * Registers for EventBus events when the view is created; onDestroyView unregisters, so the
     * subscriptions last only as long as the view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    /**
     * Binds the views and click targets, publishes this instance through MessageFragment's static
     * holder, and builds the pager from the cached contacts.
     */
    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        fragmentManager = getChildFragmentManager();
        activity = getActivity();
        self = this;
        context = getContext();
        TextView title = (TextView) findView(R.id.title);
        title.setText(getResources().getString(R.string.contacts));
        MessageFragment.messageHolderC = this;
        tabLayout = (XTabLayout) findView(R.id.tl_tab);
        viewPager = (ViewPager) findView(R.id.vp_content);
        hideLayout = (LinearLayout) findView(R.id.ll_hide);
        coordinatorLayout = (CoordinatorLayout) findView(R.id.coordinatorLayout);
        appBarLayout = (AppBarLayout) findView(R.id.appBarLayout);
        newFriendHead = (ImageView) findView(R.id.iv_new_head);
        newFriendName = (TextView) findView(R.id.tv_new_name);
        newFriendNum = (TextView) findView(R.id.tv_new_num);
        newNumLayout = (RelativeLayout) findView(R.id.rl_new_num);
        findView(R.id.ll_search).setOnClickListener(this);
        findView(R.id.ll_new_firends).setOnClickListener(this);
        findView(R.id.ll_firends_group).setOnClickListener(this);
        findView(R.id.ll_enterprise_help).setOnClickListener(this);
        findView(R.id.ll_enterprise_address_book).setOnClickListener(this);

        // An empty stored role id falls back to a fixed default. For example, employee number
        // "E1", name "N1" and an empty role give clientInfo "E1,N1,30567,app".
        String roleidandroid = TextUtils.isEmpty(AppPrefs.getRoleId()) ? "30567" : AppPrefs.getRoleId();
        clientInfo = AppPrefs.getEmpNo() + "," + AppPrefs.getEmpName() + "," + roleidandroid + "," + "app";

        contacts = ChatServices.getInstance().getChatDatabase().queryAll(ContactEntityAddress.class);
        // The cached list is used only when it is non-empty and its first entry has a non-empty
        // group name. In that case an entry for the current user (group "", available false) is
        // appended before the pages are built; otherwise the pages start empty and wait for a
        // server refresh.
        if (contacts != null && contacts.size() > 0 && !"".equals(contacts.get(0).getGroupName())) {
            ContactEntityAddress user = new ContactEntityAddress();
            user.setUser(AppPrefs.getEmpNo().toLowerCase() + "@xmpp.example");
            user.setSub("3");
            user.setAvailable(false);
            user.setGroupName("");
            user.setName("aa" + AppPrefs.getEmpName());
            user.setChineseName(AppPrefs.getChineseName());
            user.setEnName(AppPrefs.getEnName());
            contacts.add(user);
            initContacts(contacts);
        } else {
            initContacts(new ArrayList<>());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Each time the tab becomes visible, the add-friend button gets this click listener only when
     * the stored flag is "1"; otherwise the button is hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (TextUtils.equals(AppPrefs.getIsAddFriend(), "1")) {
                findView(R.id.img_add_friend).setOnClickListener(this);
            } else {
                findView(R.id.img_add_friend).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Links the tab bar to the already-adapted pager and sets its unselected and selected colors.
     * The group-guide popup can open only when the second tab is selected, the app's version code
     * is exactly 70 and the stored group-tip value is empty.
     */
    private void setupTabs() {
        this.tabLayout.setTabMode(1);
        this.tabLayout.setTabTextColors(Color.parseColor("#666666"), Color.parseColor("#3b7fe2"));
        this.tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#3b7fe2"));
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.tabLayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(XTabLayout.Tab tab) {

                if (ContactsFragment.this.getContext().getResources().getString(R.string.contacts_02).equals(tab.getText()) && 70 == AppUtils.getVersionCode(ContactsFragment.this.getContext()) && "".equals(AppPrefs.getGroupTip())) {
                    showGroupGuidePopup(tabLayout);
                }
            }

        });
    }

    /**
     * Shows a guide under the tab bar and raises the parent MessageFragment's root view as a mask
     * that swallows clicks. The popup is neither focusable nor outside-touchable, so in this class
     * only the OK button dismisses it; dismissing hides the mask again. The casts require the
     * fragment returned by getParentDelegate() to be a MessageFragment.
     */
    private void showGroupGuidePopup(View v) {
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.contacts_group_guide_dialog, null, false);
        Button confirmButton = (Button) contentView.findViewById(R.id.btn_ok);
        // Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT, so the guide spans the
        // screen's width under the tab bar.
        PopupWindow mPopWindow = new PopupWindow(contentView, -1, -2, true);
        mPopWindow.setAnimationStyle(R.anim.anim_pop);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((MessageFragment) ContactsFragment.this.getParentDelegate()).getRootView().setVisibility(View.GONE);
            }
        });
        mPopWindow.setOutsideTouchable(false);// 外部不可点击
        mPopWindow.setFocusable(false);
        mPopWindow.setTouchable(true); // 可点击
        // A transparent background drawable lets the popup's own layout show through.
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        mPopWindow.showAsDropDown(v, 0, 0);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPrefs.setContactsGroupTip("showed");
                mPopWindow.dismiss();
            }
        });
        ((MessageFragment) getParentDelegate()).getRootView().setVisibility(View.VISIBLE);
        // swallow clicks on the mask while the guide is shown
        ((MessageFragment) getParentDelegate()).getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Both pages get the same contact list and this fragment as their callback; the friend page
     * also gets the collapsing layouts so it can drive them. The adapter uses the child fragment
     * manager and returns these prebuilt instances.
     */
    private void setupViewPager(List<ContactEntityAddress> contacts) {
        DebugLog.logDebugTagged("RosterEntry-----", "--找到好友--- setData----111-");
        this.tabTitles = new ArrayList<>();
        this.tabTitles.add(getContext().getResources().getString(R.string.contacts_01));
        this.tabTitles.add(getContext().getResources().getString(R.string.contacts_02));
        this.pages = new ArrayList<>();
        this.friendListFragment = new ContactsFragment2(contacts, this, hideLayout, coordinatorLayout, appBarLayout);
        this.pages.add(friendListFragment);
        this.groupFragment = new GroupFragment(contacts, this);
        this.pages.add(groupFragment);
        ContactsFragment.ContactsPagerAdapter viewPagerAdapter = new ContactsFragment.ContactsPagerAdapter(this.fragmentManager);
        this.viewPager.setAdapter(viewPagerAdapter);
    }

    @Override
    public void onXmppLoginFailed(String errorCode) {
    }

    /**
     * Asks the server for pending friend applications and fills the header row with the first
     * applicant's avatar and name plus the badge count. If newFriendCount is zero or the list is
     * empty, the default icon and label are shown instead.
     */
    private void bindNewFriendPreview(ImageView iconView, TextView nameView, TextView numView, RelativeLayout numLayout) {
        WeakHashMap<String, Object> param = new WeakHashMap<>();
        param.put("Func", "聊天业务-AppMessegeAddressBook-GetAddFriendApply");
        param.put("EmpNo", AppPrefs.getEmpNo());
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(param);
        builder.setTag("ffff-1599182024331-10195227226-0186");
        builder.setEncrypted(true);
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Encrypted response: it is decrypted and then parsed with fastjson. A parse
                    // failure or a null list throws, and the catch below only logs it.
                    GetAddFriendApply bean = com.alibaba.fastjson.JSON.parseObject(AesCipher.decryptResponse(response), GetAddFriendApply.class);
                    if (bean != null && bean.getList().size() != 0 && newFriendCount != 0) {
                        // A cached avatar file, named by the lower-cased employee id, is tried
                        // first; if it can't be decoded, the image is loaded through BitmapUtils.
                        Bitmap bm = BitmapFactory.decodeFile(FileUtils2.getAvatarDir() + "/" + bean.getList().get(0).getEmpId().toLowerCase());
                        if (bm == null) {
                            BitmapUtils.loadImage(bean.getList().get(0).getEmpId(), iconView, requestOptions, context);
                        } else {
                            com.bumptech.glide.Glide.with(context).load(bm).apply(requestOptions).into(iconView);
                        }
                        nameView.setText(bean.getList().get(0).getFullName());
                        numView.setText(newFriendCount + "");
                        numLayout.setVisibility(View.VISIBLE);
                        ((MessageFragment) getParentDelegate()).setNoticeCount(1, newFriendCount + "");
                    } else {
                        iconView.setImageResource(R.drawable.newfriend_contacts);
                        nameView.setText(getResources().getString(R.string.new_friend));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                // The completion callback shows the generic server-error toast.
                ToastUtils.showShort(context, AppContexts.getAppContext().getString(com.zentaria.dallas_core.R.string.server_error));
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int errorCode, String message) {
                // Errors from the request layer are shown as a toast with the server's message.
                ToastUtils.showShort(context, message);
            }
        });
        builder.build().post();
    }

    /**
     * Stores the server friend list and publishes it. On an IO thread it clears the contact table
     * (only when the cached list is non-empty) and inserts rosterContacts. It then appends the
     * current user's entry and copies per-device availability from the live roster into matching
     * contacts. The result is delivered on the main thread to both pages and posted on the
     * EventBus.
     */
    private void loadContacts() {
        contacts = ChatServices.getInstance().getChatDatabase().queryAll(ContactEntityAddress.class);
        new Thread(new Runnable() {
            @Override
            public void run() {
                rx.Observable.create(new rx.Observable.OnSubscribe<List<ContactEntityAddress>>() {
                    @Override
                    public void call(rx.Subscriber<? super List<ContactEntityAddress>> subscriber) {
                        if (contacts != null && contacts.size() > 0) {
                            ChatServices.getInstance().getChatDatabase().deleteAll(ContactEntityAddress.class);
                        }
                        // The insert runs before the self entry is appended below, so this call
                        // receives the list without it.
                        ChatServices.getInstance().getChatDatabase().insertAll(rosterContacts);
                        ContactEntityAddress user = new ContactEntityAddress();
                        user.setUser(AppPrefs.getEmpNo().toLowerCase() + "@xmpp.example");
                        user.setSub("3");
                        user.setPCAvailable(true);
                        user.setAppAvailable(true);
                        user.setGlassesAvailable(true);
                        user.setGroupName("");
                        user.setName("aa" + AppPrefs.getEmpName());
                        user.setChineseName(AppPrefs.getChineseName());
                        user.setEnName(AppPrefs.getEnName());
                        contacts.add(user);
                        rosterContacts.add(user);
                        Collection<RosterEntry> entries = Roster.getInstanceFor(XmppManager.getInstance().getConnection()).getEntries();
                        for (RosterEntry r : entries) {
                            // Only roster entries whose type ordinal is 3 get device availability.
                            // A contact matches when its JID equals the entry's JID exactly.
                            if (r.getType().ordinal() == 3) {
                                for (ContactEntityAddress contact : rosterContacts) {
                                    if (contact.getUser().equals(r.getUser())) {
                                        contact.setPCAvailable(com.zentaria.dallas_core.smack.SmackExt.isPCAvailable(XmppManager.getInstance().getRoster(), r.getUser()));
                                        contact.setAppAvailable(com.zentaria.dallas_core.smack.SmackExt.isAppAvailable(XmppManager.getInstance().getRoster(), r.getUser()));
                                        contact.setGlassesAvailable(com.zentaria.dallas_core.smack.SmackExt.isGlassesAvailable(XmppManager.getInstance().getRoster(), r.getUser()));
                                    }
                                }
                            }
                        }
                        ((rx.Observer) subscriber).onNext(rosterContacts);
                        subscriber.onCompleted();
                    }
                }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnError(new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                }).subscribe(new rx.functions.Action1<List<ContactEntityAddress>>() {
                    @Override
                    public void call(List<ContactEntityAddress> addresses) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null list leaves both pages and EventBus subscribers
                                // untouched.
                                if (addresses != null) {
                                    DebugLog.logDebugTagged("RosterEntry-----", "--找到好友--- setData-----");
                                    friendListFragment.setContacts(addresses);
                                    groupFragment.setContacts(addresses);
                                    org.greenrobot.eventbus.EventBus.getDefault().post(addresses);
                                }

                            }
                        });
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_add_friend) {
            // Opens search with no arguments; the search-bar branch below opens it with SOURCE set
            // to this class's TAG.
            getParentDelegate().start(new SearchFragment());
        } else if (id == R.id.ll_search) {
            SearchFragment switchFriendFragment = new SearchFragment();
            Bundle bundle = new Bundle();
            bundle.putString("SOURCE", TAG);
            switchFriendFragment.setArguments(bundle);
            getParentDelegate().start(switchFriendFragment);
        } else if (id == R.id.ll_new_firends) {
            // Opening the new-friends page clears the local count; the server is told with the
            // current time only when there was a count to clear. The header and the parent's
            // notice slot 1 are then reset.
            if (newFriendCount != 0) {
                newFriendCount = 0;
                pollFriendApplyNum();
            }
            NewFriendsFragment newFriendsFragment = new NewFriendsFragment(self);
            getParentDelegate().start(newFriendsFragment);
            newFriendHead.setImageResource(R.drawable.newfriend_contacts);
            newFriendName.setText(getResources().getString(R.string.contacts_new_friends));
            newNumLayout.setVisibility(View.GONE);
            ((MessageFragment) getParentDelegate()).setNoticeCount(1, "0");
        } else if (id == R.id.ll_firends_group) {
            GroupFriendsFragment groupFriendsFragment = new GroupFriendsFragment(self);
            getParentDelegate().start(groupFriendsFragment);
        } else if (id == R.id.ll_enterprise_help) {
            SourceFavorite enterpriseAddressBookFragment = new SourceFavorite();
            Bundle arg1 = new Bundle();
            // The help and address-book pages are opened with fixed department codes, "653" and
            // "652".
            arg1.putString("DeptCode", "653");
            enterpriseAddressBookFragment.setArguments(arg1);
            getParentDelegate().start(enterpriseAddressBookFragment);
        } else if (id == R.id.ll_enterprise_address_book) {
            OrgTreeFragment orgTreeFragment = new OrgTreeFragment();
            Bundle arg = new Bundle();
            arg.putString("DeptCode", "652");
            orgTreeFragment.setArguments(arg);
            getParentDelegate().start(orgTreeFragment);
        }
    }

    /**
     * Sends the current time with the apply-number request; the success callback ignores the
     * response, so no local state changes here.
     */
    private void pollFriendApplyNum() {
        WeakHashMap<String, Object> param = new WeakHashMap<>();
        param.put("Func", "聊天业务-AppMessegeAddressBook-GetFriendApplyNum");
        param.put("EmpNo", AppPrefs.getEmpNo());
        param.put("Time", ChatDateUtils.nowDateTime());
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(param);
        builder.setTag("ffff-1599182398331-10195227226-0192");
        builder.setEncrypted(true);
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {
            }
        });
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                ToastUtils.showShort(context, AppContexts.getAppContext().getString(com.zentaria.dallas_core.R.string.server_error));
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int errorCode, String message) {
                ToastUtils.showShort(context, message);
            }
        });
        builder.build().post();
    }

    /**
     * Fetches the pending application count with an empty Time value. On isOK "1" it stores the
     * count (a non-numeric Num throws and is only logged), then either resets the header for zero
     * or loads the applicant preview.
     */
    private void loadFriendApplyNum() {
        WeakHashMap<String, Object> param = new WeakHashMap<>();
        param.put("Func", "聊天业务-AppMessegeAddressBook-GetFriendApplyNum");
        param.put("EmpNo", AppPrefs.getEmpNo());
        param.put("Time", "");
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(param);
        builder.setTag("ffff-1599182398331-10195227226-0192");
        builder.setEncrypted(true);
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    GetFriendApplyNum bean = com.alibaba.fastjson.JSON.parseObject(AesCipher.decryptResponse(response), GetFriendApplyNum.class);
                    if (bean != null && bean.getIsOK().equals("1")) {
                        newFriendCount = Integer.parseInt(bean.getNum());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        if (newFriendCount == 0) {
                            newFriendHead.setImageResource(R.drawable.newfriend_contacts);
                            newNumLayout.setVisibility(View.GONE);
                            newFriendName.setText(getResources().getString(R.string.contacts_new_friends));
                        } else {
                            bindNewFriendPreview(newFriendHead, newFriendName, newFriendNum, newNumLayout);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                ToastUtils.showShort(context, AppContexts.getAppContext().getString(com.zentaria.dallas_core.R.string.server_error));
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int errorCode, String message) {
                ToastUtils.showShort(context, message);
            }
        });
        builder.build().post();
    }

    /**
     * Requests vCard data for all of the user's friends (EmpNo2 empty). Only a response with isOK
     * "1" and a non-empty list replaces rosterContacts (as a copy) and starts loadContacts.
     * Failures are silent here.
     */
    private void loadFriendVCards() {
        WeakHashMap<String, Object> param = new WeakHashMap<>();
        param.put("Func", "框架-Web-GetFriendsVcardInfo");
        param.put("EmpNo1", AppPrefs.getEmpNo());
        param.put("EmpNo2", "");
        param.put("DateFrom", "Android");
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(param);
        builder.setTag("ffff-1705890036832-10195227226-1282");
        builder.setEncrypted(true);
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    VCardInfoBean bean = com.alibaba.fastjson.JSON.parseObject(AesCipher.decryptResponse(response), VCardInfoBean.class);
                    if (bean != null && TextUtils.equals(bean.getIsOK(), "1") && bean.getList() != null && bean.getList().size() > 0) {
                        rosterContacts = new ArrayList<>(bean.getList());
                        loadContacts();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int errorCode, String message) {
            }
        });
        builder.build().post();
    }

    /**
     * Restarts the debounce: any pending tick is removed, countdown goes back to 2, and the first
     * tick runs after one second. Handler posting works from any thread, so the Smack listeners
     * can call this too.
     */
    public void restartCountdown() {
        countdown = 2;//s
        handler.removeCallbacks(countdownTask);
        handler.postDelayed(countdownTask, 1 * 1000);
    }

    /**
     * Replaces every stored contact with the given list, on the calling thread.
     */
    public void saveContacts(List<ContactEntityAddress> contactEntities) {
        ChatServices.getInstance().getChatDatabase().deleteAll(ContactEntityAddress.class);
        ChatServices.getInstance().getChatDatabase().insertAll(contactEntities);
    }

    /**
     * The message string is passed on as the voice file path. The current chat is copied into
     * targetChat before scheduling, so a later reassignment of chat by loadAbnormalFriends doesn't
     * redirect a queued send. Sending runs on an IO thread with type "8", clientInfo, a UTC
     * timestamp and an empty MoreValueBean as JSON, and a failure is only logged.
     */
    private void sendVoiceMessage(final String message) {

        if (chat != null) {
            final Chat targetChat = chat;
            rx.Observable.just(message).observeOn(rx.schedulers.Schedulers.io()).subscribe(new rx.functions.Action1<String>() {
                @Override
                public void call(String filePath) {

                    try {

                        // send message
                        MoreValueBean moreValue = new MoreValueBean();
                        String moreValueJson = moreValue.toString();

                        SmackExt.sendMessageVoice(targetChat, filePath, "8",
                                clientInfo, null, null, null, ChatDateUtils.utcNowIso(), moreValueJson);
                    } catch (Exception e) {
                        DebugLog.logError(ContactsFragment.class, "send message failure");
                    }

                }
            });
        }
    }

    /**
     * Starts the apply-count request, then builds the pager, then links the tabs; setupTabs needs
     * the pager's adapter, so that order holds.
     */
    private void initContacts(List<ContactEntityAddress> contactEntityAddresses) {
        loadFriendApplyNum();
        setupViewPager(contactEntityAddresses);
        setupTabs();
    }

    /**
     * Asks the server for the user's abnormal friends (Type "1"). For each JID returned it creates
     * a chat and, when that succeeds, sends it the fixed marker string as a voice message. Chats
     * are created one after another, and each send keeps its own chat.
     */
    private void loadAbnormalFriends() {

        WeakHashMap<String, Object> param = new WeakHashMap<>();
        param.put("Func", "框架-Account-getAbnormalFriends");
        param.put("EmpNo", AppPrefs.getEmpNo());
        param.put("FriendNo", "");
        param.put("Type", "1");
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(param);
        builder.setTag("ffff-1709781459322-10195227226-0025");
        builder.setEncrypted(true);
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    AbnormalFriendsBean bean = com.alibaba.fastjson.JSON.parseObject(AesCipher.decryptResponse(response), AbnormalFriendsBean.class);
                    if (bean != null && bean.getIsOK().equals("1")) {
                        if (bean.getList() != null && bean.getList().size() > 0) {
                            for (int i = 0; i < bean.getList().size(); i++) {
                                chat = XmppManager.getInstance().createChat(bean.getList().get(i).getJid());
                                if (chat != null) {
                                    sendVoiceMessage("#1234567890#");
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                ToastUtils.showShort(context, AppContexts.getAppContext().getString(com.zentaria.dallas_core.R.string.server_error));
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int errorCode, String message) {
                ToastUtils.showShort(context, message);
            }
        });
        builder.build().post();

    }

    /**
     * On the main thread, a successful reconnection reloads the friends' vCards at once, without
     * waiting for the debounce; other status strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCnnStatus(CnnStatusBean event) {
        switch (event.getStr()) {
            case "reconnectionSuccessful":
                loadFriendVCards();
                break;
        }

    }

    /**
     * Registers the presence and roster listeners, then loads vCards and abnormal friends at once.
     */
    @Override
    public void onXmppLoginSucceeded() {
        DebugLog.logDebugDefault("smack===MsgContacts===onLoginXmppSuccess");
        XmppManager.getInstance().addPresenceListener(presenceListener);// Online & outline
        XmppManager.getInstance().addRosterListener(rosterListener);// grouping
        loadFriendVCards();
        loadAbnormalFriends();
    }

    private StanzaListener presenceListener = new StanzaListener() {
        @Override
        public void processPacket(final Stanza packet) throws SmackException.NotConnectedException {
            if (packet instanceof Presence) {
                final Presence presence = (Presence) packet;
                String username = ((Presence) packet).getFrom();   //Friend user name
                String me = ((Presence) packet).getTo();

                // An incoming friend request is reported to the server. The friend's number is the
                // text before the first "@", upper-cased: "ab12@host" gives "AB12", so the sender
                // JID must contain "@".
                if (presence.getType().equals(Presence.Type.subscribe)) {
                    DebugLog.logErrorDefault("收到添加请求！");
                    WeakHashMap<String, Object> params = new WeakHashMap<>();
                    params.put("Func", "聊天业务-AppMessegeAddressBook-AddFriendApply");
                    params.put("EmpNo", AppPrefs.getEmpNo());//自己的工号
                    params.put("FriendEmpNo", username.substring(0, username.indexOf("@")).toUpperCase());
                    params.put("ApplyTime", DateUtils.formatDate(new Date(), "yyyy/MM/dd HH:mm:ss"));
                    DebugLog.logErrorDefault("smack========AddFriendApply========" + AppPrefs.getEmpNo());
                    DebugLog.logErrorDefault("smack========AddFriendApply========" + username.substring(0, username.indexOf("@")).toUpperCase());
                    DebugLog.logErrorDefault("smack========AddFriendApply========" + DateUtils.formatDate(new Date(), "yyyy/MM/dd HH:mm:ss"));
                    RequestBuilder builder = NetworkRequest.newBuilder();
                    builder.setParams(params);
                    builder.setTag("ffff-1599180200019-10195227226-0166");
                    builder.setResponseHandler(new StringCallback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                //将加密字符串解密
                                DebugLog.logErrorDefault("smack========AddFriendApply====response====" + response);
                                String result = AesCipher.decryptResponse(response);
                                DebugLog.logErrorDefault("smack========AddFriendApply====response==json==" + result);
                                CommonResult bean = com.alibaba.fastjson.JSON.parseObject(result, CommonResult.class);
                                if (bean.getIsOK().equals("1")) {
                                    // After a success with isOK "1", and also in the completion
                                    // and error callbacks, the applicant count is fetched again so
                                    // the badge follows the server.
                                    loadFriendApplyNum();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.setResultHandler(new CompleteCallback() {
                        @Override
                        public void onComplete() {
                            loadFriendApplyNum();
                            ToastUtils.showShort(context, AppContexts.getAppContext().getString(com.zentaria.dallas_core.R.string.server_error));
                        }
                    });
                    builder.setCallback(new ErrorCallback() {
                        @Override
                        public void onError(int errorCode, String message) {
                            loadFriendApplyNum();
                            ToastUtils.showShort(context, message);
                        }
                    });
                    builder.build().post();
                } else if (presence.getType().equals(Presence.Type.subscribed)) {
                    DebugLog.logErrorDefault("收到 agreed to add friends ！");
                    // Acceptance, removal and probe presences don't change the list directly; they
                    // restart the debounce, which ends in a full vCard reload.
                    restartCountdown();
                } else if (presence.getType().equals(Presence.Type.available)) {
                    if (!username.contains("@conference")) {
                        // Online and offline updates go to the friend page only once the server
                        // list has loaded.
                        if (rosterContacts != null && rosterContacts.size() > 0) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("RosterEntry-----", presence.getFrom() + "--好友--- " + presence.isAvailable() + " 上线了");
                                    friendListFragment.updateAvailability(presence.getFrom(), true);
                                }
                            });
                        }
                    }
                } else if (presence.getType().equals(Presence.Type.unsubscribe)) {

                    DebugLog.logErrorDefault("收到 删你好友1");
                    // String.replace removes every occurrence of the sender's JID text but leaves
                    // its trailing comma in place.
                    friendUsername = friendUsername.replace((packet).getFrom(), "");
                    restartCountdown();
                } else if (presence.getType().equals(Presence.Type.unavailable)) {
                    if (!username.contains("@conference")) {
                        if (rosterContacts != null && rosterContacts.size() > 0) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("RosterEntry-----", presence.getFrom() + "--好友--- " + presence.isAvailable() + " 下线了");
                                    friendListFragment.updateAvailability(presence.getFrom(), false);
                                }
                            });
                        }
                    }
                } else if (presence.getType().equals(Presence.Type.unsubscribed)) {
                    friendUsername = friendUsername.replace((packet).getFrom(), "");
                    DebugLog.logErrorDefault("收到 删你好友2");
                    restartCountdown();
                } else if (presence.getType().equals(Presence.Type.probe)) {
                    DebugLog.logErrorDefault("收到 删你好友3");
                    restartCountdown();
                }


            }
        }
    };

    /**
     * Reacts to roster pushes; the stanza is cast to RosterPacket, so this listener expects only
     * roster packets.
     */
    private StanzaListener rosterListener = new StanzaListener() {
        @Override
        public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
            Log.d("rwerwe", "分组变换");
            Collection<RosterPacket.Item> list = ((RosterPacket) packet).getRosterItems();
            // A push of exactly two items, both passing hasValidSubscriptionType, records the JID
            // that is not the current user's and restarts the debounce. For example, items "u1@h"
            // (own number "U1") and "f9@h" append "f9@h,". Two items that fail the check change
            // nothing, and any other item count only restarts the debounce.
            if (list.size() == 2) {
                Iterator<RosterPacket.Item> iterator = list.iterator();
                RosterPacket.Item one = iterator.next();
                RosterPacket.Item two = iterator.next();
                if (SmackExt.hasValidSubscriptionType(one) && SmackExt.hasValidSubscriptionType(two)) {
                    String firstUser = one.getUser();
                    // The current user is the JID whose part before "@" is the own number,
                    // ignoring case.
                    if (firstUser.split("@")[0].equalsIgnoreCase(AppPrefs.getEmpNo())) {
                        String friend = two.getUser();
                        friendUsername+=friend+",";
                    } else {
                        friendUsername+=firstUser+",";
                    }
                    restartCountdown();
                }
            } else {
                restartCountdown();
            }


        }
    };

    /**
     * Only an agree-add message whose content equals the fixed marker takes the friend's username
     * from the event and restarts the debounce.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveChatMessageEvent(ChatMessage event) {
        if (event.getMessageType() == MessageType.MESSAGE_TYPE_AGREE_ADD.value()) {
            if (TextUtils.equals(event.getContent(), "#12345678901#")) {
                friendUsername = event.getFriendUsername();
                DebugLog.logErrorDefault("smack==getMessageType======getMessageType====chatRecord=============");
                restartCountdown();
            }
        }
    }

    @Override
    public void onSupportInvisible() {
        // Clears the XMPP session's active tag whenever this fragment stops being visible.
        XmppSession.activeTag = "";
        super.onSupportInvisible();
    }

    /**
     * Serves the prebuilt pages and titles by position from the enclosing fragment's lists, so
     * both lists must be set before the adapter is attached.
     */
    public class ContactsPagerAdapter extends FragmentPagerAdapter {
        public ContactsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) tabTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }
    }

}

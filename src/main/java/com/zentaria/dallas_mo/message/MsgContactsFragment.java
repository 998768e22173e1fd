/*
 * Shows the contacts screen: an index-sticky list of roster friends whose type ordinal is 3,
 * topped by a banner of shortcuts with a new-friend badge. Loading starts in onLoginXmppSuccess,
 * which hands the presence listener to SmackManager and calls initDatas. initDatas shows the
 * contacts cached in the local database, reads the roster and each friend's vCard on an IO thread,
 * then shows and stores the result. Presence changes and agree-add chat events restart a
 * two-second countdown; at zero the cache is cleared and the list reloads. Every setData asks the
 * server for the pending friend-apply count, which is kept in newNum and read by the banner when
 * it builds its view holder. The fragment registers with EventBus and with
 * MessageBottomFragment.contactXmppListener while its view exists, and releases both in
 * onDestroyView.
 */
package com.zentaria.dallas_mo.message;

import com.zentaria.dallas_core.smack.SmackExt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.BuildConfig;
import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.app.Dallas;
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.database.msgdatabase.DBHelper;
import com.zentaria.dallas_core.database.msgdatabase.util.DateUtil;
import com.zentaria.dallas_core.fragments.bottom.BottomItemFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.net.callback.ISuccessByte;
import com.zentaria.dallas_core.smack.MultiChatMessageListener;
import com.zentaria.dallas_core.smack.SmackManager;
import com.zentaria.dallas_core.ui.view.indexstickyview.IndexStickyView;
import com.zentaria.dallas_core.ui.view.indexstickyview.adapter.IndexHeaderFooterAdapter;
import com.zentaria.dallas_core.ui.view.indexstickyview.adapter.IndexStickyViewAdapter;
import com.zentaria.dallas_core.ui.view.indexstickyview.entity.BaseEntity;
import com.zentaria.dallas_core.ui.view.indexstickyview.listener.OnItemClickListener;
import com.zentaria.dallas_core.ui.view.indexstickyview.listener.OnItemLongClickListener;
import com.zentaria.dallas_core.util.ImageViewUtil;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.date.DateUtils;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.message.addressbook.IndexStickyViewDecoration;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.GetAddFriendApply;
import com.zentaria.dallas_mo.message.bean.GetFriendApplyNum;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 通讯录
 */
public class MsgContactsFragment extends BottomItemFragment  implements View.OnClickListener , OnItemClickListener<ContactEntityAddress>,
        OnItemLongClickListener<ContactEntityAddress>,
        ILoginXmppListener{

    /**
     * Message code that handler acts on; runnable sends it when the countdown stored in recLen
     * drops below 1.
     */
    private static final int OK = 1;
    /**
     * Used as a log tag and passed as the SOURCE argument when the search screen is opened from
     * the banner.
     */
    public static final String TAG = MsgContactsFragment.class.getName();
    private Button btn_back;
    private ImageView img_add_friend;
    private TextView title;
    private Context mContext;
    IndexStickyView mIndexStickyView;
    MyIndexStickyViewAdapter mAdapter;
    IndexHeaderFooterAdapter mBannerAdapter;
    /**
     * Set in onBindView. Network callbacks use it for runOnUiThread, so it must be set before any
     * request that is started from this screen.
     */
    private Activity aty;
    /**
     * This fragment, kept so that anonymous listeners and Rx callbacks can pass it to
     * GroupFriendsFragment, NewFriendsFragment and IMUtil.startChatFragment.
     */
    private MsgContactsFragment frg;
    /**
     * Holds the contacts read from the database in initDatas. The roster fetches build their own
     * local lists and don't write to this field.
     */
    private List<ContactEntityAddress> list;
    /**
     * One shared option set for every avatar load here: center crop first, then rounded corners of
     * radius 20.
     */
    private RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(20));
    HashMap<String, Integer> keymap = new HashMap<String, Integer>();
    /**
     * Pending friend-apply count from GetFriendApplyNum. A value of 0 makes the banner show the
     * plain "new friends" entry. A click on that entry sets it back to 0.
     */
    private int newNum = 0;
    /**
     * Seconds left before the debounced reload. refresh_s sets it to 2, runnable counts it down,
     * and the handler sets it to 0 once the reload has run.
     */
    private int recLen = 2;
    /**
     * Returns the layout resource id that the base fragment inflates; onBindView then looks the
     * views up in it.
     */
    @Override
    public Object setLayout() {
        return com.zentaria.dallas_mo.R.layout.msg_contacts_frg;
    }

    /**
     * Registers for EventBus here and unregisters in onDestroyView, so chat events are delivered
     * only while the view exists.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Undoes what onViewCreated and onBindView registered, so no event or login callback reaches a
     * destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Clears the shared static only if it still points at this instance, so a newer contacts
        // fragment that has registered since is not unset.
        if (MessageBottomFragment.contactXmppListener == this) {
            MessageBottomFragment.contactXmppListener = null;
        }
    }

    /**
     * Looks up the header views and the index list. No data is loaded here: the list fills only
     * when onLoginXmppSuccess runs.
     */
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        aty = getActivity();
        frg = this;
        mContext = getContext();
        btn_back = (Button) $(com.zentaria.dallas_mo.R.id.btn_back);
        btn_back.setOnClickListener(this);
        title = (TextView) $(com.zentaria.dallas_mo.R.id.title);
        title.setText(getResources().getString(com.zentaria.dallas_mo.R.string.contacts));
        img_add_friend = (ImageView) $(com.zentaria.dallas_mo.R.id.img_add_friend);
        img_add_friend.setOnClickListener(this);
        // Publishes this instance through the static field so that the XMPP login result can reach
        // onLoginXmppSuccess and onLoginXmppError.
        MessageBottomFragment.contactXmppListener = this;
        mIndexStickyView = (IndexStickyView) $(com.zentaria.dallas_mo.R.id.indexStickyView);
        // The decoration depends on the same IS_DEFAULT flag that decides in initDatas whether the
        // roster is loaded at all.
        if (BuildConfig.IS_DEFAULT) mIndexStickyView.addItemDecoration(new IndexStickyViewDecoration(mContext));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Handles the two header buttons. The banner shortcuts have their own listener in
     * getBannerAdapter.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.zentaria.dallas_mo.R.id.btn_back) {
            // Back is delegated to the parent fragment, which owns the back stack this screen
            // lives in.
            getParentFragments().onBackPressedSupport();
        } else if (id == com.zentaria.dallas_mo.R.id.img_add_friend) {
            // The add-contact screen is started through the parent's support delegate, so it is
            // pushed onto the parent's stack.
            getParentFragments().getSupportDelegate().start(new MsgAddContactsFragment());
        }
    }

    /**
     * Created without a Looper argument, so it runs messages and posted runnables on the thread
     * that builds the fragment. That is normally the main thread, which setData and the adapter
     * need.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Clears the cached contacts first, so that initDatas finds an empty table and
                // takes its fetch-then-show branch instead of showing the stale cache.
                case OK:
                    //刷新列表
                    DBHelper.getInstance().getSQLiteDB().deleteAll(ContactEntityAddress.class);
                    initDatas();
                    // Marks the countdown as finished; refresh_s sets it back to 2 before the next
                    // one starts.
                    recLen = 0;
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Debounce countdown. Trace: refresh_s sets recLen to 2 and posts this after 1 s. The first
     * run drops it to 1 and reposts. The second run, at 2 s, drops it to 0 and sends OK. Each new
     * trigger restarts the wait.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            recLen--;
            if (recLen < 1) {
                // Drops any queued copy of this runnable, so a countdown sends exactly one OK.
                handler.removeCallbacks(runnable);
                handler.sendMessage(handler.obtainMessage(OK));
            }else {
                // Not yet at zero: this runs again one second later.
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 初始化数据
     */
    private void initDatas() {
        // Loads the list in one of two ways. With a cache, it shows the cache at once and then
        // replaces it with a fresh roster. Without a cache, it fetches, stores and shows. The
        // roster is loaded only when IS_DEFAULT is set.
        if (BuildConfig.IS_DEFAULT){
            // Cached copy saved by an earlier fetch; the table is emptied by the handler, and on
            // an unsubscribed presence, before reloads.
            list = DBHelper.getInstance().getSQLiteDB().queryAll(ContactEntityAddress.class);
            if (list != null && list.size() > 0) {
                // Shows the cached rows at once, which also builds the adapter that the background
                // fetch later resets.
                setData(list);
                // This thread only subscribes. The create body itself runs on Schedulers.io
                // because of subscribeOn, and the result arrives on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Observable.create(new Observable.OnSubscribe<List<ContactEntityAddress>>() {

                            @Override
                            public void call(Subscriber<? super List<ContactEntityAddress>> subscriber) {
                                // When getAllFriends returns null, nothing is emitted and
                                // onCompleted is not called, so the cached rows stay on screen.
                                Set<RosterEntry> EntriesSet = SmackManager.getInstance().getAllFriends();
                                // A list of this fetch's own: the adapter keeps the shown one
                                // until reset runs on the UI thread.
                                final List<ContactEntityAddress> list = new ArrayList<ContactEntityAddress>();
                                // A null roster takes this empty branch. An empty set still emits
                                // an empty list, which clears the shown list and the cache.
                                if (EntriesSet == null){
                                    //空列表,则什么也不做
                                }else{
                                    for (RosterEntry friend : EntriesSet) {
                                        LogUtils.e("smack===RosterEntry======friend====1"+friend.getName()+"-----"+friend.getUser()+"-----"+friend.getType());
                                        // Only entries whose type ordinal is 3 are kept. The type
                                        // is stored on the contact as that ordinal in text, "3".
                                        if (friend.getType().ordinal() == 3){
                                            // Availability is read from the roster's presence at
                                            // fetch time. The photo path starts as null and is
                                            // filled from the vCard below.
                                            ContactEntityAddress contactEntity = new ContactEntityAddress(friend.getUser(), friend.getName(),String.valueOf(friend.getType().ordinal()), SmackManager.getInstance().getRoster().getPresence(friend.getUser()).isAvailable(),null);
                                            // Expects the JID to contain '@'. The part before it,
                                            // for example "abc" from "abc@host", is the user whose
                                            // vCard is requested; each request runs here on the IO
                                            // thread.
                                            VCard vCard = SmackManager.getInstance().getUserVCard(contactEntity.getUser().substring(0,contactEntity.getUser().indexOf("@")));
                                            // Friends without a vCard are left out of the list, so
                                            // they are neither shown nor cached.
                                            if (vCard != null){
                                                // The photo path field receives the vCard's role id,
                                                // and the name fields are overwritten with the
                                                // vCard's user, Chinese and English names.
                                                contactEntity.setPhotoPath(SmackExt.getRoleid(vCard));
                                                contactEntity.setName(SmackExt.getUsername(vCard));
                                                contactEntity.setChineseName(SmackExt.getChinesename(vCard));
                                                contactEntity.setEnName(SmackExt.getEnname(vCard));
                                                list.add(contactEntity);
                                            }
                                        }
                                    }
                                    // Emits the whole list in one go; it may be empty if no entry
                                    // passed the filters.
                                    subscriber.onNext(list);
                                    subscriber.onCompleted();
                                }
                            }
                        }).subscribeOn(Schedulers.io()) // 指定耗时操作的运行线程
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnError(new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {

                                    }
                                })
                                .subscribe(new Action1<List<ContactEntityAddress>>() {
                                    @Override
                                    public void call(List<ContactEntityAddress> contacts) {
                                        // reset swaps the rows of the adapter that setData built
                                        // from the cache. No new adapter or banner is made, and
                                        // the apply count is not re-queried.
                                        aty.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mAdapter.reset(contacts);
                                            }
                                        });
                                        // Replaces the cache as a whole, delete then save, so the
                                        // table mirrors the roster just read and not a merge with
                                        // older rows.
                                        DBHelper.getInstance().getSQLiteDB().deleteAll(ContactEntityAddress.class);
                                        DBHelper.getInstance().getSQLiteDB().save(contacts);
                                    }
                                }, rx.functions.Actions.empty()); // a fetch cut short (connection gone: no roster) leaves the stored copy
                    }
                }).start();
            } else {
                // No cached rows, for example after the handler cleared them: fetch first, then
                // build the adapter from the result.
                Observable.create(new Observable.OnSubscribe<List<ContactEntityAddress>>() {

                    @Override
                    public void call(Subscriber<? super List<ContactEntityAddress>> subscriber) {
                        // The filter and vCard steps below match the cached branch. A null roster
                        // again emits nothing, so the screen keeps what it had.
                        Set<RosterEntry> EntriesSet = SmackManager.getInstance().getAllFriends();
                        // A list of this fetch's own, so fetches that overlap don't fill one list.
                        List<ContactEntityAddress> list = new ArrayList<ContactEntityAddress>();
                        if (EntriesSet == null){
                            //空列表,则什么也不做
                        }else{
                            for (RosterEntry friend : EntriesSet) {
                                LogUtils.e("smack===RosterEntry======friend====2"+friend.getName()+"-----"+friend.getUser()+"-----"+friend.getType());
                                if (friend.getType().ordinal() == 3){
                                    ContactEntityAddress contactEntity = new ContactEntityAddress(friend.getUser(), friend.getName(), String.valueOf(friend.getType().ordinal()),SmackManager.getInstance().getRoster().getPresence(friend.getUser()).isAvailable(), null);
                                    VCard vCard = SmackManager.getInstance().getUserVCard(contactEntity.getUser().substring(0,contactEntity.getUser().indexOf("@")));
                                    if (vCard != null){
                                        contactEntity.setPhotoPath(SmackExt.getRoleid(vCard));
                                        contactEntity.setName(SmackExt.getUsername(vCard));
                                        contactEntity.setChineseName(SmackExt.getChinesename(vCard));
                                        contactEntity.setEnName(SmackExt.getEnname(vCard));
                                        list.add(contactEntity);
                                    }
                                }
                            }
                            // The list may be empty; setData then shows only the banner.
                            subscriber.onNext(list);
                            subscriber.onCompleted();
                        }
                    }
                }).subscribeOn(Schedulers.io()) // 指定耗时操作的运行线程
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                            }
                        })
                        .subscribe(new Action1<List<ContactEntityAddress>>() {
                            @Override
                            public void call(final List<ContactEntityAddress> contacts) {
                                // No delete is needed before this save, since this branch runs
                                // only when the table read in initDatas was empty.
                                DBHelper.getInstance().getSQLiteDB().save(contacts);
                                setData(contacts);
                            }
                        }, rx.functions.Actions.empty()); // as above: a failed fetch shows nothing new
            }
        }else {
            // In builds without IS_DEFAULT the list stays empty. setData still adds the banner and
            // queries the apply count.
            list = new ArrayList<ContactEntityAddress>();
            setData(list);
        }
    }

    /**
     * Builds a new adapter each time instead of resetting the old one. The divider decoration was
     * added once with the view, so a reload does not stack another one.
     */
    private void setData(List<ContactEntityAddress> list) {
        mAdapter = new MyIndexStickyViewAdapter(list);
        mIndexStickyView.setAdapter(mAdapter);
        // A new banner adapter is built for each new list adapter; its view holder reads newNum
        // when it is created.
        mIndexStickyView.addIndexHeaderAdapter(getBannerAdapter());
        mAdapter.setOnItemClickListener(this);
        // Every list rebuild re-queries the pending friend-apply count, which updates newNum and
        // then notifies row 0.
        GetFriendApplyNum();
    }
    /**
     * 添加Banner
     */
    private IndexHeaderFooterAdapter getBannerAdapter() {
        // Replaced on each call, so the field always refers to the banner attached to the current
        // list adapter.
        mBannerAdapter = new IndexHeaderFooterAdapter() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(mContext).inflate(com.zentaria.dallas_mo.R.layout.indexsticky_header_contact_banner, parent, false);
                final ImageViewVH vh = new ImageViewVH(view);
                // With no pending applies, the banner shows the default icon and label. Otherwise
                // getAddFriendApply fills in the latest applicant's avatar, name and count when
                // its response arrives.
                if (newNum == 0){
                    vh.iv_new_head.setBackgroundResource(com.zentaria.dallas_mo.R.drawable.newfriend_contacts);
                    vh.tv_new_name.setText(getResources().getString(com.zentaria.dallas_mo.R.string.contacts_new_friends));
                }else {
                    getAddFriendApply(vh.iv_new_head, vh.tv_new_name, vh.tv_new_num, vh.rl_new_num);
                }
                View.OnClickListener listener = new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        // One listener serves all five banner rows and tells them apart by view
                        // id.
                        if (id == com.zentaria.dallas_mo.R.id.ll_enterprise_address_book) {
                            //企业通信录
                            AddressOrganizationalStructureFragment mApolloAddressOrganizationalStructureActiveFragment = new AddressOrganizationalStructureFragment();
                            Bundle bundleAddress = new Bundle();
                            // Both enterprise entries open their screen with a fixed DeptCode
                            // argument, different for each entry.
                            bundleAddress.putString("DeptCode", "652");
                            mApolloAddressOrganizationalStructureActiveFragment.setArguments(bundleAddress);
                            getParentFragments().getSupportDelegate().start(mApolloAddressOrganizationalStructureActiveFragment);
                        } else if (id == com.zentaria.dallas_mo.R.id.ll_enterprise_help) {
                            //企业通信录
                            EnterpriseAddressBookFragment mApolloEnterpriseAddressBookActiveFragment = new EnterpriseAddressBookFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("DeptCode", "653");
                            mApolloEnterpriseAddressBookActiveFragment.setArguments(bundle);
                            getParentFragments().getSupportDelegate().start(mApolloEnterpriseAddressBookActiveFragment);
                        } else if (id == com.zentaria.dallas_mo.R.id.ll_firends_group) {
                            //好友分组
                            getParentFragments().getSupportDelegate().start(new GroupFriendsFragment(frg));
                        } else if (id == com.zentaria.dallas_mo.R.id.ll_new_firends) {
                            //新的朋友
                            if (newNum != 0){
                                // Clears the badge count locally before telling the server, so a
                                // banner rebuilt meanwhile shows the plain entry.
                                newNum = 0;
                                EmptyNewNum();
                            }
                            // The new-friends screen is opened whether or not there were pending
                            // applies.
                            getParentFragments().getSupportDelegate().start(new NewFriendsFragment(frg));
                            vh.iv_new_head.setImageResource(com.zentaria.dallas_mo.R.drawable.newfriend_contacts);
                            vh.tv_new_name.setText(getResources().getString(com.zentaria.dallas_mo.R.string.contacts_new_friends));
                            // Restores the default look on this holder right away instead of
                            // waiting for a refresh: default icon, default label and hidden badge.
                            vh.rl_new_num.setVisibility(View.GONE);
                        } else if (id == com.zentaria.dallas_mo.R.id.ll_search) {
                            //搜索:联系人、最近会话
                            MsgSearchFragment msgSearchFragment = new MsgSearchFragment();
                            Bundle bundleSearch = new Bundle();
                            // Tells the search screen it was opened from here; its argument is the
                            // value of TAG.
                            bundleSearch.putString("SOURCE", TAG);
                            msgSearchFragment.setArguments(bundleSearch);
                            getParentFragments().getSupportDelegate().start(msgSearchFragment);
                        }
                    }
                };
                // All five rows share the one listener above, which is set up once when the holder
                // is created.
                vh.ll_enterprise_address_book.setOnClickListener(listener);
                vh.ll_enterprise_help.setOnClickListener(listener);
                vh.ll_firends_group.setOnClickListener(listener);
                vh.ll_new_firends.setOnClickListener(listener);
                vh.ll_search.setOnClickListener(listener);
                return vh;
            }

            // Empty on purpose here: the banner's content is set when its holder is created and by
            // the getAddFriendApply callback, not when it is bound.
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, BaseEntity itemData) {

            }

            // Holds the banner rows plus the new-friend avatar, label, count text and count badge
            // container that the click handler and getAddFriendApply update.
            class ImageViewVH extends RecyclerView.ViewHolder {

                LinearLayout ll_enterprise_address_book, ll_firends_group, ll_new_firends, ll_search, ll_enterprise_help;
                ImageView iv_new_head;
                TextView tv_new_name,tv_new_num;
                RelativeLayout rl_new_num;
                public ImageViewVH(View itemView) {
                    super(itemView);
                    ll_enterprise_address_book = (LinearLayout) itemView.findViewById(com.zentaria.dallas_mo.R.id.ll_enterprise_address_book);
                    ll_firends_group = (LinearLayout) itemView.findViewById(com.zentaria.dallas_mo.R.id.ll_firends_group);
                    ll_new_firends = (LinearLayout) itemView.findViewById(com.zentaria.dallas_mo.R.id.ll_new_firends);
                    ll_search = (LinearLayout) itemView.findViewById(com.zentaria.dallas_mo.R.id.ll_search);
                    ll_enterprise_help = (LinearLayout) itemView.findViewById(com.zentaria.dallas_mo.R.id.ll_enterprise_help);
                    iv_new_head = (ImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.iv_new_head);
                    tv_new_name = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_new_name);
                    tv_new_num = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_new_num);
                    rl_new_num = (RelativeLayout) itemView.findViewById(com.zentaria.dallas_mo.R.id.rl_new_num);
                }
            }
        };
        return mBannerAdapter;
    }

    /**
     * 登录Xmpp成功，注册好友状态监听并初始化数据
     */
    @Override
    public void onLoginXmppSuccess() {
        // Login success is where loading starts: presence updates are wired first, then the list
        // is loaded.
        LogUtils.d("smack===MsgContacts===onLoginXmppSuccess");
        // Passes the presence StanzaListener declared below to SmackManager, so friend requests
        // and removals reach this fragment.
        SmackManager.getInstance().findFriendListener(listener);
        //初始化数据
        initDatas();
    }

    /**
     * Nothing is loaded or shown on a login failure; the list stays as it was.
     */
    @Override
    public void onLoginXmppError() {
    }

    /**
     * 短按
     * @param childView
     * @param position
     * @param item
     */
    @Override
    public void onItemClick(View childView, int position, ContactEntityAddress item) {
        // A tap opens a chat with the contact, once its roster entry has been found.
        openMessage(item);
    }

    /**
     * 长按
     * @param childView
     * @param position
     * @param item
     */
    @Override
    public void onItemLongClick(View childView, int position, ContactEntityAddress item) {
        // A long press only logs the name and position.
        LogUtils.e(TAG,"长按："+item.getName() + ",位置："+position);
    }

    @Override
    public void onSupportVisible() {
        // Each time this screen becomes visible, the shared
        // MultiChatMessageListener.tempFriendUsername is reset to empty.
        MultiChatMessageListener.tempFriendUsername = "";
        super.onSupportVisible();
    }

    /**
     * 重新刷新
     */
    public void refresh() {
        // Reloads without clearing the cache first. If rows are cached, they are shown again
        // before the fresh roster replaces them.
        initDatas();
    }

    /**
     * Delivered on the main thread. Only agree-add messages lead to a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveChatMessageEvent(ChatMessage message) {
        // Any other message type is ignored by this screen.
        if (message.getMessageType() == (MessageType.MESSAGE_TYPE_AGREE_ADD.value())) {
            LogUtils.e("smack==getMessageType======getMessageType====chatRecord=============");
            refresh_s();
        }
    }

    public void refresh_s(){
        // Restarts the countdown from 2, so a burst of presence or chat events leads to one reload
        // about two seconds after the last one.
        recLen = 2;
        // Removes any pending tick before posting a new one, so two countdowns never run at once.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Holds one contact row: display name, avatar and online label.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder{
        TextView mName, mOnline;
        ImageView mAvatar;
        public ContentViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_name);
            mAvatar = (ImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.img_avatar);
            mOnline = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_online);
        }
    }
    /**
     * Holds one letter index row, the row that the sticky view keeps pinned.
     */
    class IndexViewHolder extends RecyclerView.ViewHolder{
        TextView mTextView;
        public IndexViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_index);
        }
    }
    /**
     * Builds the index rows and the contact rows for the sticky list. The base adapter receives
     * the contacts in its constructor and is given new ones through reset.
     */
    class MyIndexStickyViewAdapter extends IndexStickyViewAdapter<ContactEntityAddress>{

        public MyIndexStickyViewAdapter(List<ContactEntityAddress> list) {
            super(list);
        }

        @Override
        public RecyclerView.ViewHolder onCreateIndexViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(com.zentaria.dallas_mo.R.layout.indexsticky_item_index, parent, false);
            return new IndexViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(com.zentaria.dallas_mo.R.layout.indexsticky_item_contact, parent, false);
            return new ContentViewHolder(view);
        }

        @Override
        public void onBindIndexViewHolder(RecyclerView.ViewHolder holder, int position, String indexName) {
            // Index rows show only the index text that the base adapter passes in.
            IndexViewHolder indexViewHolder = (IndexViewHolder) holder;
            indexViewHolder.mTextView.setText(indexName);
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position, ContactEntityAddress itemData) {
            ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
            // The English name is appended in brackets only when it is set and differs from the
            // display name. For example, "Li" with "Lee" shows "Li (Lee)".
            if (TextUtils.isEmpty(itemData.getEnName()) || TextUtils.equals(itemData.getName(), itemData.getEnName())){
                contentViewHolder.mName.setText(itemData.getName());
            }else {
                contentViewHolder.mName.setText(itemData.getName() + " ("+itemData.getEnName()+")");
            }
            String empNo;
            // A user with no '@' is used whole as the employee number; otherwise only the part
            // before '@' is used.
            if (!itemData.getUser().contains("@")) empNo = itemData.getUser();
            else empNo = itemData.getUser().substring(0,itemData.getUser().indexOf("@"));
            // 获取用于存储Bitmap的文件
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getAppChatHead() + "/"+ empNo.toLowerCase());
            // The cached avatar file is named after the lower-cased employee number in the
            // chat-head folder. If it can't be decoded, the avatar is fetched over the network.
            if(bitmap == null){
                //网络请求获取头像
                LogUtils.e("smack======mAvatar===========1");
                // Downloads the avatar through ImageViewUtil into this row's image view, using the
                // same rounding options.
                ImageViewUtil.getHeadPic(empNo,contentViewHolder.mAvatar,requestOptions,mContext);
            }
            else {
                LogUtils.e("smack======mAvatar===========2");
                // A cached bitmap goes through Glide too, so it gets the same crop and rounded
                // corners.
                Glide.with(mContext).load(bitmap).apply(requestOptions).into(contentViewHolder.mAvatar);
            }
            // isAvailable was recorded when the roster was read. The available and unavailable
            // presence branches below don't change it, so the label changes only on the next
            // reload.
            if (itemData.isAvailable()){
                contentViewHolder.mOnline.setText(getResources().getString(com.zentaria.dallas_mo.R.string.friend_online));
                contentViewHolder.mOnline.setTextColor(getResources().getColor(com.zentaria.dallas_mo.R.color.black));
            }else {
                contentViewHolder.mOnline.setText(getResources().getString(com.zentaria.dallas_mo.R.string.friend_offline));
                // Offline contacts get a grey label, set as a literal colour rather than a
                // resource.
                contentViewHolder.mOnline.setTextColor(Color.parseColor("#BBBBBB"));
            }
        }
    }
    /**
     * 监听状态
     */
    String PATTERN = "[a-zA-Z0-9_]+@";
    /**
     * Handles presence stanzas by type. Requests are reported to the server and the badge is
     * refreshed. Accepts and removals start the debounced reload. Available and unavailable change
     * nothing.
     */
    StanzaListener listener = new StanzaListener() {
        @Override
        public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
            // Logs every stanza before the type check, including stanzas that are not presences.
            LogUtils.e("PresenceService-********" + packet.toXML());
            // Stanzas other than Presence are ignored after logging.
            if (packet instanceof Presence) {
                final Presence presence = (Presence)packet;
                String from = presence.getFrom();
                presence.getTo();
                // An incoming friend request: it is recorded on the server as an apply from the
                // sender to the logged-in employee, with the current time.
                if(presence.getType().equals(Presence.Type.subscribe)) {
                    LogUtils.e("收到添加请求！");
                    // Request parameters for RestClient: the function name, both employee numbers
                    // and the apply time.
                    WeakHashMap<String, Object> map = new WeakHashMap<>();
                    map.put("Func", "聊天业务-AppMessegeAddressBook-AddFriendApply");
                    map.put("EmpNo", DallasPreference.getEmpNo());
                    // The sender's local part in upper case: "abc@host" becomes "ABC". A sender
                    // without '@' would make substring throw.
                    map.put("FriendEmpNo", from.substring(0,from.indexOf("@")).toUpperCase());
                    // The apply time uses a fixed pattern, for example "2024/01/05 09:30:00" in
                    // that layout.
                    map.put("ApplyTime", DateUtils.toTime(new Date(), "yyyy/MM/dd HH:mm:ss"));
                    LogUtils.e("smack========AddFriendApply========"+DallasPreference.getEmpNo());
                    LogUtils.e("smack========AddFriendApply========"+from.substring(0,from.indexOf("@")).toUpperCase());
                    LogUtils.e("smack========AddFriendApply========"+DateUtils.toTime(new Date(), "yyyy/MM/dd HH:mm:ss"));
                    // Unlike the other requests here, this one sets no isEncryption, yet its
                    // response is still decrypted with the default key.
                    RestClient.builder()
                            .params(map)
                            .apiid("ffff-1599180200019-10195227226-0166")
                            .success(new ISuccess() {

                                @Override
                                public void onSuccess(String response) {
                                    LogUtils.e("smack========AddFriendApply====response====" + response);
                                    // Decrypts the body with the default key; the plain text is
                                    // expected to be JSON for CommonResult.
                                    String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                                    LogUtils.e("smack========AddFriendApply====response==json==" + json);
                                    // Only IsOK equal to "1" counts as success; any other value,
                                    // or a null result, leaves the badge as it is.
                                    CommonResult getFriendApplyNum = JSON.parseObject(json, CommonResult.class);
                                    // An empty decrypted text parses to null; the refresh is
                                    // then skipped.
                                    if (getFriendApplyNum != null && "1".equals(getFriendApplyNum.getIsOK())) {
                                        //刷新红点
                                        GetFriendApplyNum();
                                    }
                                }
                            }).failure(new IFailure() {
                        @Override
                        public void onFailure() {
                            //这个请求不管成功失败，都要刷新出红点
                            GetFriendApplyNum();
                            // Failure and error both refresh the badge and then show a toast, so
                            // the count is updated even when recording the apply fails.
                            ToastUtils.showShort(mContext,Dallas.getApplicationContext().getString(R.string.server_error));
                        }
                    }).error(new IError() {
                        @Override
                        public void onError(int code, String msg) {
                            //这个请求不管成功失败，都要刷新出红点
                            GetFriendApplyNum();
                            ToastUtils.showShort(mContext,msg);
                        }
                    }).build().post();
                }
                else if(presence.getType().equals(Presence.Type.subscribed)) {
                    // The other side accepted a request: the friend list is reloaded after the
                    // debounce.
                    LogUtils.e("收到 agreed to add friends ！");
                    //刷新list列表
                    refresh_s();
                }
                else if(presence.getType().equals(Presence.Type.available)) {
                }
                else if (presence.getType().equals(Presence.Type.unsubscribe)) {
                    // A removal request starts the same debounced reload as an acceptance.
                    LogUtils.e("收到 删你好友1");
                    //刷新list列表
                    refresh_s();
                }
                else if(presence.getType().equals(Presence.Type.unavailable)) {

                }
                else if (presence.getType().equals(Presence.Type.unsubscribed)) {
                    //清空本地列表
                    DBHelper.getInstance().getSQLiteDB().deleteAll(ContactEntityAddress.class);
                    // The cache is cleared at once, and the handler clears it again before
                    // reloading, so no removed friend is reshown from the cache.
                    LogUtils.e("收到 删你好友2");
                    //刷新list列表
                    refresh_s();
                }else if (presence.getType().equals(Presence.Type.probe)) {
                    // A probe presence is also treated as a change and starts the debounced
                    // reload.
                    LogUtils.e("收到 删你好友3");
                    //刷新list列表
                    refresh_s();
                }
            }
        }
    };

    /**
     * Tells the server that the pending applies have been seen. It calls the same function id as
     * GetFriendApplyNum but sends the current datetime as Time; the success body is not read.
     */
    private void EmptyNewNum() {
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "聊天业务-AppMessegeAddressBook-GetFriendApplyNum");
        map.put("EmpNo", DallasPreference.getEmpNo());
        // The only difference from the count query is this Time value: a current timestamp here,
        // an empty string there.
        map.put("Time", DateUtil.currentDatetime());
        RestClient.builder()
                .params(map)
                .apiid("ffff-1599182398331-10195227226-0192")
                .isEncryption(true)
                .success(new ISuccess() {

                    // Success needs no local step, because the click handler already set newNum to
                    // 0 and reset the banner.
                    @Override
                    public void onSuccess(String response) {
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                // Failures are only reported with a toast; newNum stays 0 locally whatever the
                // server did.
                ToastUtils.showShort(mContext,Dallas.getApplicationContext().getString(R.string.server_error));
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showShort(mContext,msg);
            }
        }).build().post();
    }

    /**
     * Fills the banner's new-friend row with the first applicant in the server's list, and shows
     * the pending count in the badge.
     */
    private void getAddFriendApply(final ImageView head,final TextView name,final TextView num,final RelativeLayout rl) {
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "聊天业务-AppMessegeAddressBook-GetAddFriendApply");
        map.put("EmpNo", DallasPreference.getEmpNo());
        RestClient.builder()
                .params(map)
                .apiid("ffff-1599182024331-10195227226-0186")
                .isEncryption(true)
                .success(new ISuccess() {

                    @Override
                    public void onSuccess(String response) {
                        // The request is sent with encryption on, and the response is decrypted
                        // with the default key before parsing.
                        String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        GetAddFriendApply getAddFriendApply = JSON.parseObject(json, GetAddFriendApply.class);
                        // A null parse or an empty list falls back to the default icon and the
                        // new_friend label.
                        if (getAddFriendApply != null && getAddFriendApply.getList().size() != 0){
                            // newNum is checked again when the response arrives, since a click on
                            // the row may have set it to 0 while the request was in flight.
                            if (newNum != 0){
                                //加载图片
                                Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getAppChatHead() + "/"+ getAddFriendApply.getList().get(0).getEmpId().toLowerCase());
                                // The same cache-then-network avatar lookup as the contact rows,
                                // keyed by the applicant's lower-cased employee id.
                                if (bitmap == null){
                                    // The avatar isn't cached: download it into the banner image.
                                    ImageViewUtil.getHeadPic(getAddFriendApply.getList().get(0).getEmpId(),head,requestOptions,mContext);
                                }else {
                                    Glide
                                            .with(mContext)
                                            .load(bitmap)
                                            .apply(requestOptions)
                                            .into(head);
                                }
                                // The first element of the returned list supplies the avatar and
                                // full name shown in the row.
                                name.setText(getAddFriendApply.getList().get(0).getFullName());
                                // The badge shows the count as text; for example, a newNum of 3
                                // shows "3".
                                num.setText(newNum+"");
                                // The badge container is shown only in this branch; the click
                                // handler hides it again.
                                rl.setVisibility(View.VISIBLE);
                            }else {
                                // The count was cleared meanwhile: show the default look without
                                // the badge.
                                head.setImageResource(com.zentaria.dallas_mo.R.drawable.newfriend_contacts);
                                name.setText(getResources().getString(com.zentaria.dallas_mo.R.string.new_friend));
                            }
                        }else {
                            // Same default look as the count-cleared case above.
                            head.setImageResource(com.zentaria.dallas_mo.R.drawable.newfriend_contacts);
                            name.setText(getResources().getString(com.zentaria.dallas_mo.R.string.new_friend));
                        }
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                ToastUtils.showShort(mContext,Dallas.getApplicationContext().getString(R.string.server_error));
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showShort(mContext,msg);
            }
        }).build().post();
    }

    /**
     * Reads the pending friend-apply count into newNum and then asks the list to redraw its first
     * row. It runs after every setData and after each incoming request.
     */
    private void GetFriendApplyNum() {
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "聊天业务-AppMessegeAddressBook-GetFriendApplyNum");
        map.put("EmpNo", DallasPreference.getEmpNo());
        // An empty Time is what separates this count query from EmptyNewNum, which uses the same
        // function id.
        map.put("Time", "");
        RestClient.builder()
                .params(map)
                .apiid("ffff-1599182398331-10195227226-0192")
                .isEncryption(true)
                .success(new ISuccess() {

                    @Override
                    public void onSuccess(String response) {
                        // The response is decrypted with the default key, then parsed as
                        // GetFriendApplyNum.
                        String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        GetFriendApplyNum getFriendApplyNum = JSON.parseObject(json, GetFriendApplyNum.class);
                        // newNum is only updated when the result parses and IsOK is "1"; otherwise
                        // the old count stays.
                        if (getFriendApplyNum != null && getFriendApplyNum.getIsOK().equals("1")){
                            // Num arrives as text; for example "2" becomes 2. A non-numeric value
                            // would make parseInt throw.
                            newNum = Integer.parseInt(getFriendApplyNum.getNum());
                            // The notify is posted to the UI thread through aty, which onBindView
                            // set.
                            aty.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Notifies position 0 of the view's own adapter, the first
                                    // row.
                                    mIndexStickyView.mAdapter.notifyItemChanged(0);
                                }
                            });
                        }
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                ToastUtils.showShort(mContext,Dallas.getApplicationContext().getString(R.string.server_error));
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showShort(mContext,msg);
            }
        }).build().post();
    }

    /**
     * 会话
     */
    private void openMessage(final ContactEntityAddress address) {
        // Finds the roster entry on an IO thread, then starts the chat on the main thread.
        Observable.create(new Observable.OnSubscribe<RosterEntry>() {

            @Override
            public void call(Subscriber<? super RosterEntry> subscriber) {
                // When getFriend returns null, nothing is emitted and no chat opens. When it
                // throws, the error is printed and no chat opens either.
                try {
                    // The contact's stored user, the full JID, is used as the lookup key.
                    final RosterEntry rosterEntry = SmackManager.getInstance().getFriend(address.getUser());
                    if (rosterEntry != null) {
                        // A chat opens only when an entry is emitted here.
                        subscriber.onNext(rosterEntry);
                        subscriber.onCompleted();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()) // 指定耗时操作的运行线程
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RosterEntry>() {
                    @Override
                    public void call(RosterEntry rosterEntry) {
                        // This repeats the null check made before emitting, so startChatFragment
                        // only ever gets an entry.
                        if (rosterEntry != null) {
                            // The chat is opened from this fragment, titled with the contact's
                            // display name rather than the roster name.
                            IMUtil.startChatFragment(frg, rosterEntry, address.getName());
                        }
                    }
                });
    }

    /**
     * Downloads an avatar as raw bytes, shows it, and saves it under the same lower-cased employee
     * path that the row binding reads first.
     */
    private void loadHeadImg(final ImageView imageView, final String empNo) {
        WeakHashMap<String, String> tempParamsMap = new WeakHashMap<>();
        // Each parameter is encrypted with getStrByAESForIportal and then URL-encoded; the role
        // value is a fixed string.
        tempParamsMap.put("role",  URLEncoder.encode(AES256Cipher.getStrByAESForIportal("30567")));
        tempParamsMap.put("userno",   URLEncoder.encode(AES256Cipher.getStrByAESForIportal(empNo)));
        // Uses paramsIWX with encryption off and a byte response, unlike the JSON requests above.
        RestClient.builder()
                .paramsIWX(tempParamsMap)
                .isEncryption(false)
                .apiid("ffff-1599118312178-10195227226-0103")
                .successByte(new ISuccessByte() {
                    @Override
                    public void onSuccess(ResponseBody response) {
                        // decodeStream returns null for bytes that are not an image; Glide still
                        // gets the result.
                        Bitmap b = BitmapFactory.decodeStream(response.byteStream());
                        Glide
                                .with(mContext)
                                .load(b)
                                .apply(requestOptions)
                                .into(imageView);
                        // Only an image that decoded is saved, so the next bind of this employee's
                        // row reads it from disk instead of downloading it again.
                        if (b != null)
                            ImageViewUtil.saveToLocal(b, FileUtil.getAppChatHead() + "/" + empNo.toLowerCase());
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {

            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {

            }
        }).build().getByte();
    }

}

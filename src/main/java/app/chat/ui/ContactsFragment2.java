/*
 * Shows the contact roster as an index-sticky list tied to a host header and app bar, and opens a
 * chat when a row is tapped. Contacts arrive through the constructor or setContacts, and
 * initAdapter or setContacts wrap them in ContactListAdapter and attach it with a single divider
 * decoration. openChat looks up the roster entry on an IO thread and, back on the main thread,
 * opens either a chat with oneself built from AppPrefs or a roster chat through the callback
 * fragment. updateAvailability sets per-device presence flags on the matching contact, in the
 * adapter rows or, with no adapter yet, in the raw list, and posts contacts whose availability
 * changed on the default EventBus.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.ui.view.indexstickyview.IndexStickyView;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.google.android.material.appbar.AppBarLayout;

import com.zentaria.dallas_core.ui.view.indexstickyview.adapter.IndexStickyViewAdapter;
import app.chat.invite.XmppManager;
import emoji.callback.ItemClickListener;
import emoji.callback.ItemLongClickListener;
import app.config.HorizontalAnimFragment;
import app.contact.decoration.DividerDecoration;
import app.image.cache.ImageMemoryCache;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.util.file.FileUtils2;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.roster.RosterEntry;

/**
 * Receives its data and host views through the constructor rather than a bundle, which is what the
 * ValidFragment lint suppression covers.
 */
@SuppressLint("ValidFragment")
public class ContactsFragment2 extends HorizontalAnimFragment implements ItemClickListener<ContactEntityAddress>, ItemLongClickListener<ContactEntityAddress>, SearchResultListener {
    public IndexStickyView stickyView;
    public ContactListAdapter contactAdapter;
    public Context context;
    /**
     * Replaced by the constructor and by setContacts; read by initAdapter and by the no-adapter
     * branch of updateAvailability.
     */
    public List<ContactEntityAddress> contacts = new ArrayList<>();

    /**
     * Glide options for every avatar: center-crop first, then corners rounded with a radius of 20
     * pixels.
     */
    public RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));

    public LinearLayout headerLayout;
    public CoordinatorLayout coordinatorLayout;
    public AppBarLayout appBarLayout;
    /**
     * Host fragment used to launch chat screens and, on a failed roster lookup, to reach its
     * parent delegate.
     */
    public ContactsFragment callback;
    /**
     * Keeps addDividerOnce from stacking a second DividerDecoration when the adapter is swapped;
     * reset in onViewCreated because each new view brings a new IndexStickyView without one.
     */
    private boolean dividerAdded;

    @SuppressLint("ValidFragment")
    public ContactsFragment2(List<ContactEntityAddress> msgList, ContactsFragment callBack, LinearLayout header, CoordinatorLayout coor, AppBarLayout app) {
        // The list is kept by reference, so later changes the caller makes to it are seen here.
        this.contacts = msgList;
        this.callback = callBack;
        this.headerLayout = header;
        this.coordinatorLayout = coor;
        this.appBarLayout = app;
    }

    @Override
    public Object setLayout() {
        return R.layout.contacts_frg;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        // Publishes this instance through a static field of MessageFragment so that code can reach
        // the live fragment.
        MessageFragment.messageHolderE = this;
        context = getContext();
        stickyView = (IndexStickyView) findView(R.id.indexStickyView);
        stickyView.setScrToTop(true);
        // Binds the list to the header, coordinator and app bar that the constructor received.
        stickyView.bindAppBar(headerLayout, coordinatorLayout, appBarLayout);
        dividerAdded = false;
        initAdapter();
    }

    @Override
    public boolean onBackPressedSupport() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
        return true;
    }

    @Override
    public void onItemClick(View view, int position, ContactEntityAddress address) {
        openChat(address);
    }

    @Override
    public void onItemLongClick(View view, int position, ContactEntityAddress address) {

    }

    @Override
    public void onXmppLoginFailed(String errorCode) {

    }

    @Override
    public void onXmppLoginSucceeded() {

    }

    /**
     * The self-chat check runs on the main thread whatever the lookup returned; the roster entry
     * only matters for other contacts. Any exception from getRosterEntry reaches the error action
     * instead of the success action.
     */
    public final void openChat(ContactEntityAddress address) {
        Observable<RosterEntry> rosterLookup = Observable.
                create(new Observable.OnSubscribe<RosterEntry>() {
                    @Override
                    public void call(Subscriber<? super RosterEntry> subscriber) {
                        try {
                            // A null entry is passed through unchanged; the success action checks
                            // for it.
                            subscriber.onNext(XmppManager.getInstance().
                                    getRosterEntry(address.getUser()));
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            subscriber.onError(e);
                        }


                    }
                });
        // subscribeOn keeps the roster lookup off the main thread, and observeOn brings the result
        // back to it because the success and error actions start fragments.
        rosterLookup.subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<RosterEntry>() {
                    @Override
                    public void call(RosterEntry entry) {
                        // A contact whose user, up to the first "@", is the signed-in employee
                        // number (ignoring case) opens a chat with oneself. Both sides are built
                        // from AppPrefs, with the number lowercased.
                        if (address.getUser().split("@")[0].equalsIgnoreCase(AppPrefs.getEmpNo())) {
                            ChatUser chatUser = new ChatUser();
                            chatUser.setChatJid(XmppManager.getInstance().
                                    getJid(AppPrefs.getEmpNo().
                                            toLowerCase(), false));
                            chatUser.setFriendUsername(AppPrefs.
                                    getEmpNo().toLowerCase());
                            chatUser.setFriendNickname(AppPrefs.
                                    getEmpName());
                            chatUser.setMeUsername(AppPrefs.
                                    getEmpNo().toLowerCase());
                            chatUser.setMeNickname(AppPrefs.
                                    getEmpName());
                            ChatLauncher.openChat(callback, chatUser, null);
                        } else {
                            // For another user with no roster entry nothing is opened.
                            if (entry != null) {
                                // The contact's display name goes along with the roster entry.
                                ChatLauncher.openChatFromRoster(callback, entry, address.getName());
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // On lookup failure a new ChatFragment with no arguments is still started
                        // through the host's parent delegate.
                        com.zentaria.dallas_mo.message.ChatFragment chatFragment = new com.zentaria.dallas_mo.message.ChatFragment();
                        callback.getParentDelegate().start(chatFragment);
                    }
                });
    }

    /**
     * The list is always stored; an adapter is built only once the view exists, and before that
     * initAdapter picks the stored list up in onViewCreated. An exception while attaching is
     * caught and ignored, with contacts already replaced.
     */
    public void setContacts(List<ContactEntityAddress> contacts) {
        try {
            this.contacts = contacts;
            if (stickyView != null) {
                // A new adapter is built on every call; addDividerOnce keeps the list at one
                // divider across these swaps.
                contactAdapter = new ContactListAdapter(contacts);
                stickyView.setAdapter(contactAdapter);
                addDividerOnce();
                contactAdapter.setOnItemClickListener(this);
            }
        } catch (Exception e) {
            ;
        }

    }

    /**
     * friend may be a bare user name or a full address; the part before the first "@" is matched
     * against each contact's user, either exactly or as its prefix before "@". Example:
     * "e12@host/mobile" gives userName "e12", matches user "e12" or "e12@host", and sets app
     * availability. Only the first matching contact is updated.
     */
    public void updateAvailability(String friend, boolean status) {
        String userName;
        if (!friend.contains("@")) {
            //说明是单个userName
            userName = friend;
        } else {
            userName = friend.substring(0, friend.indexOf("@"));
        }

        // Rows with null data are skipped, so rows without a contact never match.
        if(contactAdapter!=null && contactAdapter.getItems() != null){
            for (int i = 0; i < contactAdapter.getItems().size(); i++) {
                //遍历好友
                if (contactAdapter.getItems().get(i).getData() != null &&
                        (contactAdapter.getItems().get(i).getData().getUser().equals(userName) ||
                                contactAdapter.getItems().get(i).getData().getUser().startsWith(userName + "@"))) {
                    DebugLog.
                            logDebugTagged("RosterEntry-----",
                                    friend + "--找到好友--- " +
                                            contactAdapter.getItems().
                                                    get(i).getData().
                                                    getChineseName());
                    // The combined availability is read before the change so only a real flip of
                    // isAvailable redraws the row and posts an event; a device flag that leaves it
                    // unchanged is silent.
                    boolean beforeAva = contactAdapter.getItems().get(i).getData().isAvailable();
                    // The device is chosen by searching the whole friend string in the order
                    // "XXT", "mobile", "glasses"; the first hit wins, and with none no flag
                    // changes.
                    if (friend.contains("XXT")) {
                        contactAdapter.getItems().
                                get(i).getData().setPCAvailable(status);
                    } else if (friend.contains("mobile")) {
                        contactAdapter.getItems().
                                get(i).getData().setAppAvailable(status);
                    } else if (friend.contains("glasses")) {
                        contactAdapter.getItems().
                                get(i).getData().setGlassesAvailable(status);
                    }
                    if (beforeAva != contactAdapter.getItems().get(i).getData().isAvailable()) {
                        contactAdapter.notifyItemChanged(i);
                        List<ContactEntityAddress> addresses = new ArrayList<>();
                        addresses.add(contactAdapter.getItems().get(i).getData());
                        // Posts a one-element list holding the changed contact on the default
                        // EventBus.
                        EventBus.getDefault().post(addresses);
                    }
                    break;
                }
            }
        } else {
            // No adapter yet: the raw list is updated instead, so rows built later show the new
            // state; there is no row to redraw, but the event is still posted.
            if(contacts !=null && contacts.size()>0){
                for (int i = 0; i < contacts.size(); i++) {
                    //遍历好友
                    if (contacts.get(i).getUser().equals(userName) || contacts.get(i).getUser().startsWith(userName + "@")) {
                        DebugLog.
                                logDebugTagged("RosterEntry-----",
                                        friend + "--找到好友--未进入页面- " +
                                                contacts.
                                                        get(i).
                                                        getChineseName());
                        boolean beforeAva = contacts.get(i).isAvailable();
                        if (friend.contains("XXT")) {
                            contacts.
                                    get(i).setPCAvailable(status);
                        } else if (friend.contains("mobile")) {
                            contacts.
                                    get(i).setAppAvailable(status);
                        } else if (friend.contains("glasses")) {
                            contacts.
                                    get(i).setGlassesAvailable(status);
                        }
                        if (beforeAva != contacts.get(i).isAvailable()) {
                            DebugLog.
                                    logDebugTagged("RosterEntry-----",
                                            friend + "--找到好友--未进入页面- " +
                                                    contacts.
                                                            get(i).
                                                            getChineseName());
                            List<ContactEntityAddress> addresses = new ArrayList<>();
                            addresses.add(contacts.get(i));
                            EventBus.getDefault().post(addresses);
                        }
                        break;
                    }
                }
            }
        }


    }

    /**
     * The first block builds an adapter only for a non-empty list. The second reattaches whatever
     * adapter the field holds, which also puts an adapter from an earlier view back onto a new
     * list when contacts is now empty. When both blocks run, addDividerOnce stops a second
     * divider.
     */
    public final void initAdapter() {
        if (contacts != null && contacts.size() != 0) {
            contactAdapter = new ContactListAdapter(contacts);
            stickyView.setAdapter(contactAdapter);
            addDividerOnce();
            contactAdapter.setOnItemClickListener(this);
        }


        if (contactAdapter != null) {
            stickyView.setAdapter(contactAdapter);
            addDividerOnce();
            contactAdapter.setOnItemClickListener(this);
        }
    }

    /**
     * Must run after onViewCreated has set stickyView and context.
     */
    private void addDividerOnce() {
        if (!dividerAdded) {
            stickyView.addItemDecoration(new DividerDecoration(context));
            dividerAdded = true;
        }
    }

    /**
     * Inflates with the fragment's context, so it is only created after onViewCreated has set it;
     * setContacts and initAdapter both ensure this through stickyView.
     */
    public class ContactListAdapter extends IndexStickyViewAdapter<ContactEntityAddress> {

        public ContactListAdapter(List<ContactEntityAddress> mList) {
            super(mList);
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.indexsticky_item_contact, parent, false);
            return new ContactViewHolder(inflate);
        }

        @Override
        public RecyclerView.ViewHolder onCreateIndexViewHolder(ViewGroup parent) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.indexsticky_item_index, parent, false);
            return new IndexViewHolder(inflate);
        }

        @Override
        public void onBindIndexViewHolder(RecyclerView.ViewHolder viewHolder, int position, String index) {
            IndexViewHolder mHolder = (IndexViewHolder) viewHolder;
            mHolder.indexView.setText(index);
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position, ContactEntityAddress contact) {

            ContactViewHolder mHolder = (ContactViewHolder) viewHolder;
            String userName;
            if (!contact.getUser().contains("@")) {
                //说明是单个userName
                userName = contact.getUser();
            } else {
                userName = contact.getUser().substring(0, contact.getUser().indexOf("@"));
            }
            // The user part before "@" is compared with the employee number ignoring case, as in
            // openChat.
            if (userName.equalsIgnoreCase(AppPrefs.getEmpNo())) {
                if (TextUtils.equals(contact.getName(), contact.getEnName())) {
                    mHolder.nameView.setText(contact.getName().replace("aa", ""));
                } else {
                    mHolder.nameView.setText(contact.getName().replace("aa", "") + " (" + contact.getEnName() + ")");
                }

            } else {
                if (TextUtils.equals(contact.getName(), contact.getEnName())) {
                    mHolder.nameView.setText(contact.getName());
                } else {
                    mHolder.nameView.setText(contact.getName() + " (" + contact.getEnName() + ")");
                }

            }

            // The avatar is read from the avatar base path plus "/" plus the lowercased user name,
            // with the rounded-corner options.
            ImageMemoryCache.
                    getInstance(context.
                                    getApplicationContext()).
                    displayWithLowercasePath(FileUtils2.getAvatarBasePath() + "/" +
                            userName.toLowerCase(), mHolder.avatarView,
                            requestOptions, userName);

            // Shows the combined availability that updateAvailability changes and then redraws
            // with notifyItemChanged.
            if (contact.isAvailable()) {
                mHolder.onlineView.setImageResource(R.drawable.contacts_online);
            } else {
                mHolder.onlineView.setImageResource(R.drawable.contacts_unline);
            }

        }
    }

    /**
     * Views of one contact row from indexsticky_item_contact.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView avatarView;
        public ImageView onlineView;

        public ContactViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
            avatarView = view.findViewById(R.id.img_avatar);
            onlineView = view.findViewById(R.id.img_online);
        }
    }

    /**
     * View of one index header row from indexsticky_item_index.
     */
    public class IndexViewHolder extends RecyclerView.ViewHolder {
        public TextView indexView;

        public IndexViewHolder(View view) {
            super(view);
            indexView = view.findViewById(R.id.tv_index);
        }
    }


}

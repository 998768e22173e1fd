/*
 * Shows a contact list with sticky letter headers built from ContactEntityAddress items, and opens
 * a chat with the tapped contact. The constructor receives the first list, the parent
 * MsgContactsFragment and three layouts that are handed to the IndexStickyView through
 * setHideViews. onViewCreated wires the view and calls bindAdapter, and updateContacts can later
 * swap in a new adapter. Both paths share addIndexDecorationOnce, which tracks which view is
 * already decorated. A tap goes from onItemClick to startChat, which looks up the roster entry off
 * the main thread and passes it to ChatLauncher with msgContactsFragment as host.
 */
package com.zentaria.dallas_mo.message;

import app.chat.ui.ChatLauncher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.appbar.AppBarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.ui.view.indexstickyview.IndexStickyView;
import com.zentaria.dallas_core.ui.view.indexstickyview.adapter.IndexStickyViewAdapter;
import com.zentaria.dallas_core.ui.view.indexstickyview.listener.OnItemClickListener;
import com.zentaria.dallas_core.ui.view.indexstickyview.listener.OnItemLongClickListener;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.xmpp.CardManager;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.IndexStickyViewDecoration;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.roster.RosterEntry;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The lint suppression is needed because the fragment takes its data through a constructor with
 * arguments rather than a no-argument constructor plus a Bundle.
 */
@SuppressLint("ValidFragment")
public class ContactsFragment extends DallasFragment implements OnItemClickListener<ContactEntityAddress>, OnItemLongClickListener<ContactEntityAddress>, RefreshLoadListener {
    public static final String TAG = ContactsFragment.class.getName();
    private IndexStickyView indexStickyView;
    private ContactsAdapter adapter;
    private Context context;
    private MsgContactsFragment msgContactsFragment;
    /**
     * The empty default is replaced by the constructor argument, which may be null. bindAdapter
     * checks for both null and empty.
     */
    private List<ContactEntityAddress> contacts = new ArrayList<>();
    /**
     * Shared by every avatar load in the adapter: each image is center-cropped, then given rounded
     * corners with a radius of 20 pixels.
     */
    private RequestOptions glideOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(20));
    private LinearLayout llHide;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    /**
     * Remembers which IndexStickyView already carries the index decoration. The check is by
     * identity, so a view created after onDestroyView counts as undecorated.
     */
    private IndexStickyView decoratedView;


    @SuppressLint("ValidFragment")
    public ContactsFragment(List<ContactEntityAddress> contacts, MsgContactsFragment msgContactsFragment, LinearLayout ll_hide, CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout) {
        this.contacts = contacts;
        this.msgContactsFragment = msgContactsFragment;
        llHide = ll_hide;
        this.coordinatorLayout = coordinatorLayout;
        this.appBarLayout = appBarLayout;
    }

    @Override
    public Object getLayoutId() {
        return R.layout.contacts_frg;
    }

    @Override
    public void onViewCreated(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        // Publishes this instance through a static field so MessageBottomFragment can reach it,
        // for example to push new contacts. The field is cleared again when the view is
        // destroyed.
        MessageBottomFragment.contactsFragment = this;
        // Cached for the adapter's inflaters, Glide calls and AvatarLoader, so rows can only be
        // created after this point.
        context = getContext();
        indexStickyView = findView(R.id.indexStickyView);
        indexStickyView.setScrToTop(true);
        indexStickyView.setHideViews(llHide, coordinatorLayout, appBarLayout);

        bindAdapter();
    }

    @Override
    public void onDestroyView() {
        // The static reference is cleared only if it still points here, so a newer instance that
        // has already registered itself keeps its reference.
        if (MessageBottomFragment.contactsFragment == this) {
            MessageBottomFragment.contactsFragment = null;
        }
        // Drops the reference to the destroyed view. A recreated view then gets its decoration
        // from the next bind.
        decoratedView = null;
        super.onDestroyView();
    }

    /**
     * Calls addIndexDecoration at most once per IndexStickyView instance. Repeated binds from
     * bindAdapter and updateContacts therefore do not add a second IndexStickyViewDecoration to
     * the same view.
     */
    private void addIndexDecorationOnce() {
        if (decoratedView != indexStickyView) {
            indexStickyView.addIndexDecoration(new IndexStickyViewDecoration(context));
            decoratedView = indexStickyView;
        }
    }

    /**
     * When the list is non-empty, only the first block runs. When the list is null or empty and no
     * earlier adapter exists, nothing is bound until updateContacts supplies data.
     */
    private void bindAdapter() {
        if (contacts != null && contacts.size() != 0) {
            adapter = new ContactsAdapter(contacts);
            indexStickyView.setAdapter(adapter);
            addIndexDecorationOnce();
            adapter.setOnItemClickListener(this);
        } else if(adapter!=null){
            indexStickyView.setAdapter(adapter);
            addIndexDecorationOnce();
            adapter.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(View view, int position, ContactEntityAddress contact) {
        startChat(contact);
    }

    @Override
    public void onItemLongClick(View view, int position, ContactEntityAddress contact) {
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }


    /**
     * Holds the name, presence and avatar views of one contact row inflated from
     * indexsticky_item_contact.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView onlineView;
        ImageView avatarView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            avatarView = itemView.findViewById(R.id.img_avatar);
            onlineView = itemView.findViewById(R.id.tv_online);
        }
    }

    /**
     * Holds the single header text view of a row inflated from indexsticky_item_index.
     */
    class IndexViewHolder extends RecyclerView.ViewHolder {
        TextView indexView;

        public IndexViewHolder(View itemView) {
            super(itemView);
            indexView = itemView.findViewById(R.id.tv_index);
        }
    }

    /**
     * Inflates and fills the header and contact rows that IndexStickyViewAdapter asks for. The
     * header text and the contact object both arrive from the base class.
     */
    class ContactsAdapter extends IndexStickyViewAdapter<ContactEntityAddress> {

        public ContactsAdapter(List<ContactEntityAddress> data) {
            super(data);
        }

        @Override
        public RecyclerView.ViewHolder onCreateIndexViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.indexsticky_item_index, parent, false);
            return new IndexViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.indexsticky_item_contact, parent, false);
            return new ContactViewHolder(view);
        }

        @Override
        public void onBindIndexViewHolder(RecyclerView.ViewHolder holder, int position, String headerName) {
            IndexViewHolder indexViewHolder = (IndexViewHolder) holder;
            indexViewHolder.indexView.setText(headerName);
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position, ContactEntityAddress contact) {
            ContactViewHolder contactVH = (ContactViewHolder) holder;
            // Shows just the name when it equals the English name; TextUtils.equals also counts
            // two nulls as equal. Otherwise it shows both, so name A with English name B reads "A
            // (B)".
            if (TextUtils.equals(contact.getName(), contact.getEnName())) {
                contactVH.nameView.setText(contact.getName());
            } else {
                contactVH.nameView.setText(contact.getName() + " (" + contact.getEnName() + ")");
            }

            String username;
            // Keeps only the part of the user before the first @, so "u1@host" becomes "u1". The
            // local cache file is looked up under the lower-cased form.
            if (!contact.getUser().contains("@")) {
                username = contact.getUser();
            } else {
                username = contact.getUser().substring(0, contact.getUser().indexOf("@"));
            }

            // Prefer the locally cached avatar file, otherwise load it remotely
            Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + username.toLowerCase());
            // decodeFile returns null for a missing or undecodable file. The remote fallback then
            // receives the username as it was, not lower-cased.
            if (bitmap == null) {
                AvatarLoader.load(username, contactVH.avatarView, glideOptions, context);
            } else {
                Glide.with(context)
                        .load(bitmap)
                        .apply(glideOptions)
                        .into(contactVH.avatarView);
            }

            // Online text is black; offline text is the light grey #BBBBBB.
            if (contact.isAvailable()) {
                contactVH.onlineView.setText(getResources().getString(R.string.friend_online));
                contactVH.onlineView.setTextColor(getResources().getColor(R.color.black));
            } else {
                contactVH.onlineView.setText(getResources().getString(R.string.friend_offline));
                contactVH.onlineView.setTextColor(Color.parseColor("#BBBBBB"));
            }
        }
    }


    /**
     * Fetches the roster entry on the io scheduler and opens the chat on the main thread. If the
     * entry is null, nothing is emitted and no chat opens. If the lookup throws, the error is
     * logged on the main thread and no chat opens.
     */
    private void startChat(ContactEntityAddress contact) {
        // A final copy lets the anonymous subscriber and action classes capture the contact.
        final ContactEntityAddress finalContact = contact;
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object subscriber) {
                // The raw OnSubscribe hands over an Object; the cast restores the Subscriber type
                // that loadRoster needs.
                loadRoster((Subscriber<RosterEntry>) subscriber);
            }

            public void loadRoster(Subscriber<? super RosterEntry> emitter) {
                try {
                    RosterEntry rosterEntry = CardManager.getInstance().getRosterEntry(finalContact.getUser());
                    if (rosterEntry != null) {
                        emitter.onNext(rosterEntry);
                        emitter.onCompleted();
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }


        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object object) {
                // Casts back from the raw Action1 parameter to the roster entry emitted above.
                showChat((RosterEntry) object);
            }

            public void showChat(RosterEntry rosterEntry1) {
                if (rosterEntry1 != null) {
                    // The chat is opened with msgContactsFragment as host, not this fragment, and
                    // with the contact's display name.
                    ChatLauncher.openChatFromRoster(msgContactsFragment, rosterEntry1, finalContact.getName());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "Failed to load roster entry", throwable);
            }
        });
    }

    /**
     * Replaces the adapter on every call; the index decoration is added only once per view. Any
     * exception, such as a view not yet created, is swallowed and leaves the list unchanged.
     */
    public void updateContacts(List<ContactEntityAddress> contacts) {
        try {
            // The contacts field keeps the constructor list. bindAdapter prefers that field when
            // it is non-empty and falls back to this adapter otherwise.
            adapter = new ContactsAdapter(contacts);

            indexStickyView.setAdapter(adapter);
            addIndexDecorationOnce();
            adapter.setOnItemClickListener(this);
        } catch (Exception ignored) {

        }
    }

}

/*
 * Lets the user pick contacts for a multi-user chat: an index-sticky list of every contact loaded
 * from the chat database, plus a horizontal strip showing the ones picked. A contact counts as
 * picked when its isMultiMuc string is "1" and "0" otherwise; checkedContacts is the list handed
 * to the strip adapter, so each change touches the flag, that list and the notify calls together.
 * Row taps, the strip's close buttons and updateMultiState go through updateCheckedList, while the
 * select-all toggle rebuilds the list itself; both enable create only with at least one pick.
 * Create passes the picks to SendFriendsFragment, and search passes the picks and all contacts to
 * MultiChatSearchFragment.
 */
package app.chat.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.ui.view.indexstickyview.IndexStickyView;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_core.ui.view.indexstickyview.ItemType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;

import app.chat.adapter2.ContactCheckAdapter;
import app.chat.paging.FixedViewHolder;
import app.chat.paging.HeaderFooterAdapter;
import app.chat.service.ChatServices;
import app.config.HorizontalAnimFragment;
import app.contact.decoration.DividerDecoration;
import emoji.callback.ItemClickListener;
import app.image.cache.ImageMemoryCache;
import app.log.DebugLog;
import app.util.file.FileUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class CreateMultiChatFragment4 extends HorizontalAnimFragment implements View.OnClickListener {

    public Button backButton;
    public TextView titleView;
    public TextView createButton;

    public IndexStickyView stickyView;
    public TextView allInButton;
    public MsgRecyclerView checkedRecycler;

    public LinearLayout searchLayout;

    public Context context;

    public List<ContactEntityAddress> allContacts;
    /**
     * Given to CheckedContactAdapter; add goes through checkedAdapter.addItem and then reads this
     * list's size, and delete removes from this list and only notifies the adapter, so the two
     * must stay the same list.
     */
    public List<ContactEntityAddress> checkedContacts = new ArrayList<>();

    public CheckedContactAdapter checkedAdapter;

    public ContactCheckAdapter contactAdapter;

    public RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));

    /**
     * Set to this in onViewCreated and passed to the constructors of the create and search
     * screens.
     */
    public CreateMultiChatFragment4 hostFragment;

    @Override
    public Object setLayout() {
        return R.layout.msg_sends_frg;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.tx_all_in) {
            // The tag is an Integer set to 1 in onViewCreated, meaning not all picked; equals(1)
            // autoboxes and compares values. Selecting all clears the picks and re-adds every
            // content row, skipping index rows, so no contact ends up twice; the label then offers
            // cancel. The other branch unpicks every content row and empties the strip.
            if (allInButton.getTag().equals(1)) {
                allInButton.setTag(0);
                allInButton.setText(getResources().getString(R.string.public_cancel));
                checkedContacts.clear();
                for (int i = 0; i < contactAdapter.getItems().size(); i++) {
                    if (contactAdapter.getItems().get(i).getItemType() == ItemType.ITEM_TYPE_CONTENT) {
                        contactAdapter.getItems().get(i).getData().setIsMultiMuc("1");
                        checkedContacts.add(contactAdapter.getItems().get(i).getData());
                    }
                }
                contactAdapter.notifyDataSetChanged();
                checkedAdapter.notifyDataSetChanged();
            } else {
                allInButton.setTag(1);
                allInButton.setText(getResources().getString(R.string.all));
                for (int i = 0; i < contactAdapter.getItems().size(); i++) {
                    if (contactAdapter.getItems().get(i).getItemType() == ItemType.ITEM_TYPE_CONTENT) {
                        contactAdapter.getItems().get(i).getData().setIsMultiMuc("0");
                    }
                }
                contactAdapter.notifyDataSetChanged();
                checkedContacts.clear();
                checkedAdapter.notifyDataSetChanged();
            }

            // This branch enables create with one or more checked contacts, as updateCheckedList
            // does.
            if (checkedContacts.size() > 0) {
                createButton.setAlpha(1f);
                createButton.setClickable(true);
            } else {
                createButton.setAlpha(0.5f);
                createButton.setClickable(false);
            }

            if (checkedContacts != null && checkedContacts.size() > 0) {
                checkedRecycler.setVisibility(View.VISIBLE);
            } else {
                checkedRecycler.setVisibility(View.GONE);
            }

        } else if (id == R.id.tv_create) {
            if (checkedContacts != null && checkedContacts.size() > 0) {
                // This picker is popped first, then SendFriendsFragment starts with the picked
                // list serialized under "ContactEntityAddress".
                pop();
                SendFriendsFragment fragment = new SendFriendsFragment(hostFragment);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ContactEntityAddress", (Serializable) checkedContacts);
                fragment.setArguments(bundle);
                start(fragment);
            }
        } else if (id == R.id.ly_search) {
            // The search screen gets both the picked list and the full list.
            MultiChatSearchFragment fragment = new MultiChatSearchFragment(hostFragment);
            Bundle bundle = new Bundle();
            bundle.putSerializable("ContactEntityAddressCheck", (Serializable) checkedContacts);
            bundle.putSerializable("ContactEntityAddressAll", (Serializable) allContacts);
            fragment.setArguments(bundle);
            start(fragment);
        }
    }

    /**
     * Matches by user string; the flag is set on the allContacts entry, which may be a different
     * object than address, while the strip is updated with address itself. Only the first match is
     * used; with no match the strip is left alone but the list row is still redrawn. A type other
     * than "add" or "delete" leaves the flag alone and only refreshes the create button and strip
     * visibility.
     */
    public void updateMultiState(ContactEntityAddress address, String type) {
        for (int i = 0; i < allContacts.size(); i++) {
            if (TextUtils.equals(allContacts.get(i).getUser(), address.getUser())) {
                if (TextUtils.equals(type, "add")) {
                    allContacts.get(i).setIsMultiMuc("1");
                } else if (TextUtils.equals(type, "delete")) {
                    allContacts.get(i).setIsMultiMuc("0");
                }
                updateCheckedList(address, type);
                break;
            }
        }

        // Only content rows are compared, then the first matching row is redrawn.
        for (int i = 0; i < contactAdapter.getItems().size(); i++) {
            if (contactAdapter.getItems().get(i).getItemType() == ItemType.ITEM_TYPE_CONTENT) {
                if (TextUtils.equals(address.getUser(), contactAdapter.getItems().get(i).getData().getUser())) {
                    contactAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }


    }

    /**
     * "add" appends through the strip adapter and scrolls to the new last position, e.g. index 2
     * once three are picked. "delete" removes matching entries, notifying the strip at each
     * removed index.
     */
    public final void updateCheckedList(ContactEntityAddress address, String type) {
        if (TextUtils.equals(type, "add")) {
            checkedAdapter.addItem(address);
            checkedRecycler.scrollToPosition(checkedContacts.size() - 1);
        } else if (TextUtils.equals(type, "delete")) {
            for (int i = 0; i < checkedContacts.size(); i++) {
                if (TextUtils.equals(checkedContacts.get(i).getUser(), address.getUser())) {
                    checkedContacts.remove(i);
                    checkedAdapter.notifyItemRemoved(i);
                }
            }
        }
        // Create is dimmed to half opacity and made unclickable while nothing is picked; the
        // create click also rechecks the count.
        if (checkedContacts.size() > 0) {
            createButton.setAlpha(1f);
            createButton.setClickable(true);
        } else {
            createButton.setAlpha(0.5f);
            createButton.setClickable(false);
        }

        // The strip is hidden entirely when empty.
        if (checkedContacts != null && checkedContacts.size() > 0) {
            checkedRecycler.setVisibility(View.VISIBLE);
        } else {
            checkedRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        // hostFragment and context must be set before initViews, which builds adapters with
        // context.
        hostFragment = this;
        context = getContext();
        backButton = (Button) findView(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findView(R.id.title);
        titleView.setText(getResources().getString(R.string.sends_08));

        createButton = (TextView) findView(R.id.tv_create);
        createButton.setOnClickListener(this);

        searchLayout = (LinearLayout) findView(R.id.ly_search);
        searchLayout.setOnClickListener(this);

        stickyView = (IndexStickyView) findView(R.id.select_index_sticky_view);
        checkedRecycler = (MsgRecyclerView) findView(R.id.recycler_checked);
        allInButton = (TextView) findView(R.id.tx_all_in);
        allInButton.setOnClickListener(this);
        // Starts in the select-all state that onClick reads.
        allInButton.setTag(1);
        initViews();

        FragmentAnimator fragmentAnimator = new FragmentAnimator();
        // Zero enter and exit animation resources, so this fragment's transitions run without
        // animation.
        fragmentAnimator.setEnter(0);
        fragmentAnimator.setExit(0);
        setFragmentAnimator(fragmentAnimator);
    }

    public final void initViews() {
        // Loads every stored contact on the calling thread; each contact's saved isMultiMuc value
        // is its starting pick state.
        allContacts = ChatServices.getInstance().getChatDatabase().findAll(ContactEntityAddress.class);
        contactAdapter = new ContactCheckAdapter(context, allContacts);
        stickyView.setAdapter(contactAdapter);
        stickyView.addItemDecoration(new DividerDecoration(context));
        contactAdapter.setOnItemClickListener(itemClickListener);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        checkedRecycler.setLayoutManager(linearLayoutManager);

        // The strip scrolls horizontally, and a transparent 5dp drawable is used as its divider to
        // space the items.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context,
                DividerItemDecoration.HORIZONTAL); //列表是HORIZONTAL的布局

        itemDecoration.setDrawable(getResources().
                getDrawable(R.drawable.transparent_width_5dp));

        checkedRecycler.addItemDecoration(itemDecoration);
        checkedAdapter = new CheckedContactAdapter(context, checkedContacts);
        checkedRecycler.setAdapter(checkedAdapter);
    }

    /**
     * The row is redrawn first, but notifyItemChanged only schedules the rebind for the next
     * layout pass, so the flag set below is what appears. Values other than "0" or "1" leave the
     * row and strip unchanged.
     */
    public ItemClickListener<ContactEntityAddress> itemClickListener = new ItemClickListener<ContactEntityAddress>() {
        @Override
        public void onItemClick(View view, int position, ContactEntityAddress address) {
            contactAdapter.notifyItemChanged(position);
            if (address.getIsMultiMuc().equals("0")) {
                address.setIsMultiMuc("1");
                updateCheckedList(address, "add");
            } else if (address.getIsMultiMuc().equals("1")) {
                address.setIsMultiMuc("0");
                updateCheckedList(address, "delete");
            }

            DebugLog.logErrorDefault("smack========createMulti=======reason=====" + checkedContacts.size());

        }
    };

    /**
     * Keeps its own context field, used for inflation and for the image cache.
     */
    public class CheckedContactAdapter extends HeaderFooterAdapter<ContactEntityAddress> {
        public Context context;

        public CheckedContactAdapter(Context ctx, List<ContactEntityAddress> list) {
            super(list);
            this.context = ctx;
        }

        @Override
        public FixedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.msg_create_multi_chat_checked_item_frg, parent, false);
            return new CheckedViewHolder(inflate);
        }

        @Override
        public void bindItem(FixedViewHolder holder, int position, ContactEntityAddress address, ContactEntityAddress last) {
            // The strip avatar uses the same lowercased path and options as the contact list.
            if (holder instanceof CheckedViewHolder) {
                CheckedViewHolder mHolder = (CheckedViewHolder) holder;
                mHolder.nicknameView.setText(address.getName());
                String userName;
                if (!address.getUser().contains("@")) {
                    //说明是单个userName
                    userName = address.getUser();
                } else {
                    userName = address.getUser().substring(0, address.getUser().indexOf("@"));
                }

                ImageMemoryCache.
                        getInstance(context.
                                        getApplicationContext()).
                        displayWithLowercasePath(FileUtils2.getAvatarBasePath() + "/" +
                                userName.toLowerCase(), mHolder.avatarView,
                                requestOptions, userName);

                // The listener is replaced on every bind so it always captures the contact now in
                // this holder; tapping close runs updateMultiState with "delete", which unflags it
                // in allContacts, removes it from the strip and redraws its list row.
                mHolder.closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateMultiState(address, "delete");
                    }
                });
            }
        }

        /**
         * Views of one picked contact from msg_create_multi_chat_checked_item_frg.
         */
        public class CheckedViewHolder extends FixedViewHolder {
            public ImageView avatarView;
            public ImageView closeView;
            public TextView nicknameView;

            public CheckedViewHolder(View view) {
                super(view);
                avatarView = view.findViewById(R.id.iv_chat_avatar);
                closeView = view.findViewById(R.id.img_close);
                nicknameView = view.findViewById(R.id.chat_friend_nickname);
            }
        }
    }
}

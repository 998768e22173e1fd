/*
 * Lets the user pick contacts for a new group chat: it loads every stored contact from the local
 * chat database, drops the user's own entry, shows the rest in an indexed list with check marks,
 * and mirrors the picks in a horizontal strip above it. The checked state lives in two places that
 * updateCheckedList keeps in step: each contact's isMultiMuc flag ("1" checked, "0" not) in
 * allContacts, and the checkedContacts list shown by CheckedAdapter. The create button works only
 * while more than one contact is checked; it then hands the checked list to
 * CreateMultiChatFragment2. The search screen gets both lists and this fragment, and close lets
 * holders of the fragment pop it.
 */
package app.chat.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.ui.view.indexstickyview.IndexStickyView;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;

import app.config.HorizontalAnimFragment;
import emoji.callback.ItemClickListener;
import app.chat.paging.FixedViewHolder;
import app.chat.paging.HeaderFooterAdapter;
import app.chat.adapter2.ContactCheckAdapter;
import app.chat.service.ChatServices;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.image.cache.ImageMemoryCache;
import app.util.file.FileUtils2;
import app.contact.decoration.DividerDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class CreateMultiChatFragment extends HorizontalAnimFragment implements View.OnClickListener {
    /**
     * Holds this fragment so that click handlers can pass the fragment itself to the screens they
     * start.
     */
    private CreateMultiChatFragment fragment;
    private Context context;
    private TextView cancelButton;
    private TextView titleView;
    private TextView createButton;
    private LinearLayout searchLayout;
    private IndexStickyView indexView;
    private MsgRecyclerView checkedList;
    private ContactCheckAdapter contactAdapter;
    private CheckedAdapter checkedAdapter;
    /**
     * Shared Glide options for every avatar in the checked strip: the image is center-cropped,
     * then its corners are rounded with radius 20.
     */
    private RequestOptions imageOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));
    /**
     * Given to CheckedAdapter when it is built. Removals edit this list directly and then notify
     * the adapter, additions go through addItem, and both the scroll target and the create button
     * state read this list's size.
     */
    private List<ContactEntityAddress> checkedContacts = new ArrayList<>();
    /**
     * Every contact except the user's own entry; each entry's isMultiMuc flag is what the indexed
     * list shows as checked.
     */
    private List<ContactEntityAddress> allContacts;
    private ImageView ruleImage;
    private TextView ruleContent;

    /**
     * Public way to change one selection by user id; the close button in the checked strip calls
     * it with "delete". If no entry in allContacts has the item's user, neither the flags nor the
     * strip change, but the matching row is still redrawn.
     */
    public void setContactChecked(ContactEntityAddress item, String addOrDelete) {
        final String user = item.getUser();
        // 改变原始列表的用户选中状态
        for (int i = 0; i < allContacts.size(); i++) {
            if (TextUtils.equals(allContacts.get(i).getUser(), user)) {
                if (TextUtils.equals(addOrDelete, "add")) {
                    allContacts.get(i).setIsMultiMuc("1");
                }
                if (TextUtils.equals(addOrDelete, "delete")) {
                    allContacts.get(i).setIsMultiMuc("0");
                }
                // Runs only once a match is found, and the break stops at the first entry with
                // that user.
                updateCheckedList(item, addOrDelete);
                break;
            }
        }
        //联系人列表中对应的条目
        for (int i = 0; i < contactAdapter.getItems().size(); i++) {
            if (contactAdapter.getItems().get(i).getItemType() == 0x000F4240
                    && TextUtils.equals(user, contactAdapter.getItems().get(i).getData().getUser())) {
                contactAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    private void initContactList() {
        allContacts = ChatServices.getInstance().getChatDatabase().queryAll(ContactEntityAddress.class);
        // Walks backwards so that removing index i does not shift any entry that has not been
        // checked yet.
        for (int i = allContacts.size() - 1; i >= 0; i--) {
            // The user's own entry is the one whose id, up to the first "@", equals the employee
            // number, ignoring case.
            if (allContacts.get(i).getUser().split("@")[0].equalsIgnoreCase(AppPrefs.getEmpNo())) {
                allContacts.remove(i);
            }
        }
        // The adapter draws allContacts itself, so a flag changed in that list shows up once its
        // row is notified.
        contactAdapter = new ContactCheckAdapter(context, allContacts);
        indexView.setAdapter(contactAdapter);
        indexView.addItemDecoration(new DividerDecoration(context));
        contactAdapter.setOnItemClickListener(itemClickListener);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        checkedList.setLayoutManager(llm);
        // Uses the transparent drawable resource as the divider between horizontal items, which
        // leaves a gap between the avatars.
        DividerItemDecoration dd = new DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL);
        dd.setDrawable(getResources().getDrawable(R.drawable.transparent_width_5dp));
        checkedList.addItemDecoration(dd);
        checkedAdapter = new CheckedAdapter(context, checkedContacts);
        checkedList.setAdapter(checkedAdapter);
    }

    /**
     * "add" appends through the adapter and scrolls to the new last index, size - 1. "delete"
     * removes entries from checkedContacts whose user matches and notifies each removed position.
     * Either way, the create button state is then worked out again.
     */
    private void updateCheckedList(ContactEntityAddress item, String addOrDelete) {
        if (TextUtils.equals(addOrDelete, "add")) {
            checkedAdapter.addItem(item);
            checkedList.scrollToPosition(checkedContacts.size() - 1);//自动焦点
        }
        if (TextUtils.equals(addOrDelete, "delete")) {
            //已选中列表
            for (int i = 0; i < checkedContacts.size(); i++) {
                if (TextUtils.equals(checkedContacts.get(i).getUser(), item.getUser())) {
                    checkedContacts.remove(i);
                    checkedAdapter.notifyItemRemoved(i);
                }
            }
        }
        // At least two contacts are needed. For example, with one checked the button is dimmed to
        // 0.5 and not clickable; checking a second restores 1.0 and makes it clickable.
        if (checkedContacts.size() > 1) {
            createButton.setAlpha(1.0F);
            createButton.setClickable(true);
        } else {
            createButton.setAlpha(0.5F);
            createButton.setClickable(false);
        }
    }

    /**
     * A tap on a contact row flips its flag between "0" and "1" and moves the contact into or out
     * of the strip. Any other flag value changes nothing except a redraw of the row.
     */
    private ItemClickListener<ContactEntityAddress> itemClickListener = new ItemClickListener<ContactEntityAddress>() {
        @Override
        public void onItemClick(View view, int position, ContactEntityAddress item) {
            // Notifying before the flag changes still shows the new state, because RecyclerView
            // rebinds the row on its next layout pass.
            contactAdapter.notifyItemChanged(position);
            if (item.getIsMultiMuc().equals("0")) {
                item.setIsMultiMuc("1");
                updateCheckedList(item, "add");
            } else if (item.getIsMultiMuc().equals("1")) {
                item.setIsMultiMuc("0");
                updateCheckedList(item, "delete");
            }
            DebugLog.logErrorDefault("smack========createMulti=======reason=====" + checkedContacts.size());
        }
    };

    @Override
    public Object setLayout() {
        return R.layout.msg_create_multi_chat_frg;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        fragment = this;
        context = getContext();
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.create_multi_03));
        createButton = (TextView) findViewById(R.id.tv_create);
        createButton.setOnClickListener(this);
        searchLayout = (LinearLayout) findViewById(R.id.ly_search);
        searchLayout.setOnClickListener(this);
        indexView = (IndexStickyView) findViewById(R.id.select_index_sticky_view);
        checkedList = (MsgRecyclerView) findViewById(R.id.recycler_checked);
        ruleImage = (ImageView) findViewById(R.id.create_group_rule_img);
        ruleImage.setOnClickListener(this);
        ruleContent = (TextView) findViewById(R.id.create_group_rule_content);
        checkedList.setVisibility(View.VISIBLE);
        // Must run after the views above are found, since it attaches adapters to indexView and
        // checkedList, and later selections change createButton.
        initContactList();
        FragmentAnimator fa = new FragmentAnimator();
        // Enter and exit animations of 0 switch off the transition for this screen.
        fa.setEnter(0);
        fa.setExit(0);
        setFragmentAnimator(fa);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            pop();
        } else if (id == R.id.tv_create) {
            // Repeats the two-contact minimum in case a click gets through. The cast is valid
            // because checkedContacts is an ArrayList.
            if (checkedContacts != null && checkedContacts.size() > 1) {
                CreateMultiChatFragment2 fragment2 = new CreateMultiChatFragment2(fragment);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ContactEntityAddress", (Serializable) checkedContacts);
                fragment2.setArguments(bundle);
                start(fragment2);
            }
        } else if (id == R.id.ly_search) {
            // The search screen gets this fragment as well as both lists.
            MultiChatSearchFragment searchFragment = new MultiChatSearchFragment(fragment);
            Bundle bundle = new Bundle();
            bundle.putSerializable("ContactEntityAddressCheck", (Serializable) checkedContacts);
            bundle.putSerializable("ContactEntityAddressAll", (Serializable) allContacts);
            searchFragment.setArguments(bundle);
            start(searchFragment);
        } else if (id == R.id.create_group_rule_img) {
            // One line means the rule text is collapsed. A tap expands it to ten lines and swaps
            // the arrow image, and the next tap reverses both.
            if (ruleContent.getMaxLines() == 1) {
                Glide.with(context).load(R.drawable.group_rule_up).into(ruleImage);
                ruleContent.setMaxLines(10);
            } else {
                Glide.with(context).load(R.drawable.group_rule_right).into(ruleImage);
                ruleContent.setMaxLines(1);
            }
        }
    }

    /**
     * Lets code that holds this fragment pop it off the stack.
     */
    public void close() {
        pop();
    }

    /**
     * Inner class, so its close button can call the outer setContactChecked directly.
     */
    public class CheckedAdapter extends HeaderFooterAdapter<ContactEntityAddress> {
        private Context context;

        public CheckedAdapter(Context context, List<ContactEntityAddress> list) {
            super(list);
            this.context = context;
        }

        @Override
        public FixedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.msg_create_multi_chat_checked_item_frg, parent, false);
            return new CheckedViewHolder(view);
        }

        @Override
        public void bindItem(FixedViewHolder holder, int position, ContactEntityAddress item, ContactEntityAddress nextItem) {
            if (holder instanceof CheckedViewHolder) {
                CheckedViewHolder viewHolder = (CheckedViewHolder) holder;
                viewHolder.nicknameView.setText(item.getName());
                String thumbnailFileName;
                if (!item.getUser().contains("@")) {
                    thumbnailFileName = item.getUser();
                } else {
                    thumbnailFileName = item.getUser().substring(0, item.getUser().indexOf("@"));
                }
                // A final copy so the click listener below can capture it.
                final ContactEntityAddress dataItem = item;
                ImageMemoryCache.getInstance(context.getApplicationContext()).displayWithLowercasePath(
                        FileUtils2.getBasePath()
                                + "/"
                                + thumbnailFileName.toLowerCase(),
                        viewHolder.avatarView,
                        imageOptions,
                        thumbnailFileName
                );
                viewHolder.closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setContactChecked(dataItem, "delete");
                    }
                });
            }
        }

        /**
         * Caches the avatar, close icon and name views of one checked item so that bindItem needs
         * no lookups.
         */
        public class CheckedViewHolder extends FixedViewHolder {
            private ImageView avatarView;
            private ImageView closeView;
            private TextView nicknameView;

            public CheckedViewHolder(View itemView) {
                super(itemView);
                avatarView = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
                closeView = (ImageView) itemView.findViewById(R.id.img_close);
                nicknameView = (TextView) itemView.findViewById(R.id.chat_friend_nickname);
            }
        }
    }
}

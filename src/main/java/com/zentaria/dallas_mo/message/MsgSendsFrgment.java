/*
 * Lets the user pick contacts for a group send from all contacts stored in the local message
 * database, shown in an indexed sticky list. Each contact's selection is kept in its isMultiMuc
 * flag ("1" selected, "0" not) and mirrored in selectedList, which a horizontal strip of avatars
 * displays. Row taps, the strip's close buttons and the select-all toggle each update the flag,
 * the list and both views. The create button is dimmed and unclickable while nothing is selected.
 * Create hands the selected contacts to MsgSendsFriendsFrgment, together with a reference to this
 * fragment whose public updateSelection can change the selection.
 */
package com.zentaria.dallas_mo.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.database.msgdatabase.MessageDatabase;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.ui.view.indexstickyview.IndexStickyView;
import com.zentaria.dallas_core.ui.view.indexstickyview.listener.ItemClickListener;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.HeaderAndFooterAdapter;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.ViewHolder;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.util.log.LogUtil;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.adapter.CheckableContactAdapter;
import com.zentaria.dallas_mo.message.addressbook.IndexStickyViewDecoration;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class MsgSendsFrgment extends DallasFragment implements View.OnClickListener{

    private Context context;
    private Button backButton;
    private TextView titleView;
    private TextView allSelectView;
    private TextView createButton;
    private LinearLayout searchLayout;
    /**
     * The list loaded from the database and given to contactAdapter; updateSelection searches it
     * by user.
     */
    private List<ContactEntityAddress> contacts;
    /**
     * Given to selectedAdapter as its data; code here changes it directly and then notifies that
     * adapter.
     */
    private List<ContactEntityAddress> selectedList = new ArrayList<ContactEntityAddress>();
    private IndexStickyView indexStickyView;
    private MsgRecyclerView selectedRecycler;
    private SelectedContactAdapter selectedAdapter;
    private CheckableContactAdapter contactAdapter;

    /**
     * Avatars in the strip are center-cropped and then given corners rounded by 20 pixels.
     */
    private RequestOptions requestOptions = new RequestOptions().transform(new Transformation[]{new CenterCrop(), new RoundedCorners(20)});

    /**
     * Kept so the next screen can be given a reference back to this fragment.
     */
    private MsgSendsFrgment sendsFragment;

    @Override
    public Object getLayoutId() {
        return R.layout.msg_sends_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {

        sendsFragment = this;
        context = getContext();

        backButton = findView(R.id.btn_back);
        backButton.setOnClickListener(this);

        titleView = findView(R.id.title);
        titleView.setText(getResources().getString(R.string.sends_08));


        createButton = findView(R.id.tv_create);
        createButton.setOnClickListener(this);

        searchLayout = findView(R.id.ly_search);
        searchLayout.setOnClickListener(this);

        indexStickyView = findView(R.id.select_index_sticky_view);
        selectedRecycler = findView(R.id.recycler_checked);
        allSelectView = findView(R.id.tx_all_in);
        allSelectView.setOnClickListener(this);
        // Tag 1 means the next tap selects everything, and tag 0 means it clears everything.
        allSelectView.setTag(1);
        setupAdapters();

        final FragmentAnimator fragmentAnimator = new FragmentAnimator();

        fragmentAnimator.setEnter(0);
        fragmentAnimator.setExit(0);

        setFragmentAnimator(fragmentAnimator);
    }

    private void setupAdapters(){
        //查询现在已有的联系人
        contacts =  MessageDatabase.getInstance().getDaoSession().loadAll(ContactEntityAddress.class);

        //创建联系人列表
        contactAdapter = new CheckableContactAdapter(context, contacts);

        indexStickyView.setAdapter(contactAdapter);

        indexStickyView.addItemDecoration(new IndexStickyViewDecoration(context));

        // Row taps in the contact list toggle that contact's selection.
        contactAdapter.setOnItemClickListener(itemClickListener);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedRecycler.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL);
        // A transparent drawable used as a divider spaces the avatars apart without drawing a
        // line.
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.transparent_width_5dp));
        selectedRecycler.addItemDecoration(dividerItemDecoration);
        selectedAdapter = new SelectedContactAdapter(context, selectedList);
        selectedRecycler.setAdapter(selectedAdapter);
    }

    ItemClickListener<ContactEntityAddress> itemClickListener = new ItemClickListener<ContactEntityAddress>() {

        @Override
        public void onItemClick(View v, int pos, ContactEntityAddress contactEntityAddress) {

            // A flag of "0" becomes "1" and the contact is added to the strip; "1" becomes "0" and
            // it is removed; any other value leaves the selection unchanged.
            contactAdapter.notifyItemChanged(pos);

            if (contactEntityAddress.getIsMultiMuc().equals("0")) {
                contactEntityAddress.setIsMultiMuc("1");
                updateSelectedList(contactEntityAddress, "add");
            } else if (contactEntityAddress.getIsMultiMuc().equals("1")) {
                contactEntityAddress.setIsMultiMuc("0");
                updateSelectedList(contactEntityAddress, "delete");
            }
            LogUtil.debug("smack========createMulti=======reason=====" + selectedList.size());
        }

    };

    /**
     * Finds the first contact whose user matches, sets its flag by reason and updates the strip
     * once, then repaints the first matching contact-list entry. If no contact matches, neither
     * the flag nor selectedList changes, but the row lookup still runs.
     */
    public void updateSelection(ContactEntityAddress contactEntityAddress, String reason) {

        for (int i = 0; i < contacts.size(); i++) {
            if (TextUtils.equals(contacts.get(i).getUser(), contactEntityAddress.getUser())) {
                if (TextUtils.equals(reason, "add")) {
                    contacts.get(i).setIsMultiMuc("1");
                } else if (TextUtils.equals(reason, "delete")) {
                    contacts.get(i).setIsMultiMuc("0");
                }
                updateSelectedList(contactEntityAddress, reason);
                break;
            }
        }

        for (int i = 0; i < contactAdapter.getEntries().size(); i++) {
            // Only entries of this type are compared by user.
            if (contactAdapter.getEntries().get(i).getItemType() == 1000000) {//普通类型条目
                if (TextUtils.equals(contactEntityAddress.getUser(), contactAdapter.getEntries().get(i).getData().getUser())) {
                    contactAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * The reason is "add" or "delete"; any other string skips the list change but still refreshes
     * the button and strip state below.
     */
    private void updateSelectedList(ContactEntityAddress contactEntityAddress, String reason) {
        if (TextUtils.equals(reason, "add")) {
            selectedAdapter.addItem(contactEntityAddress);
            // Scrolls the strip so the contact just appended at the end is visible.
            selectedRecycler.scrollToPosition(selectedList.size() - 1);
        } else if (TextUtils.equals(reason, "delete")) {
            // Removes each entry whose user matches and notifies the strip of each removed
            // position.
            for (int m = 0; m < selectedList.size(); m++) {
                if (TextUtils.equals(selectedList.get(m).getUser(), contactEntityAddress.getUser())) {
                    selectedList.remove(m);
                    selectedAdapter.notifyItemRemoved(m);
                }
            }
        }

        // An empty selection sets the create button to half alpha and makes it unclickable.
        if (selectedList.size() > 0) {
            createButton.setAlpha(1.0f);
            createButton.setClickable(true);
        } else {
            createButton.setAlpha(0.5f);
            createButton.setClickable(false);
        }

        // The strip is hidden entirely while nothing is selected.
        if (selectedList != null && selectedList.size() > 0) {
            selectedRecycler.setVisibility(View.VISIBLE);
        } else {
            selectedRecycler.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.tx_all_in) {
            //全选,全不选
            if (allSelectView.getTag().equals(1)) {
                allSelectView.setTag(0);
                allSelectView.setText(getResources().getString(R.string.public_cancel));
                // Clearing before refilling keeps contacts that were already selected from being
                // added twice.
                selectedList.clear();
                for (int i = 0; i < contactAdapter.getEntries().size(); i++) {
                    if (contactAdapter.getEntries().get(i).getItemType() == 1000000) {//判断是否为普通类型条目
                        contactAdapter.getEntries().get(i).getData().setIsMultiMuc("1");
                        selectedList.add(contactAdapter.getEntries().get(i).getData());
                    }
                }
                contactAdapter.notifyDataSetChanged();
                selectedAdapter.notifyDataSetChanged();
            } else {
                allSelectView.setTag(1);
                allSelectView.setText(getResources().getString(R.string.all));
                // Only the flags on ordinary entries are reset, and then the selection list is
                // emptied.
                for (int i = 0; i < contactAdapter.getEntries().size(); i++) {
                    if (contactAdapter.getEntries().get(i).getItemType() == 1000000) {//判断是否为普通类型条目
                        contactAdapter.getEntries().get(i).getData().setIsMultiMuc("0");
                    }
                }
                contactAdapter.notifyDataSetChanged();
                selectedList.clear();
                selectedAdapter.notifyDataSetChanged();
            }

            // The button and strip state is set again here because this path does not go through
            // updateSelectedList.
            if (selectedList.size() > 0) {
                createButton.setAlpha(1.0f);
                createButton.setClickable(true);
            } else {
                createButton.setAlpha(0.5f);
                createButton.setClickable(false);
            }

            if (selectedList != null && selectedList.size() > 0) {
                selectedRecycler.setVisibility(View.VISIBLE);
            } else {
                selectedRecycler.setVisibility(View.GONE);
            }

        } else if (id == R.id.tv_create) {
            // Also checked here, though the create button is unclickable while the list is empty.
            if (selectedList != null && selectedList.size() > 0) {
                // This picker is popped before the next screen is started, so back from there does
                // not return here.
                pop();
                final MsgSendsFriendsFrgment createFrg = new MsgSendsFriendsFrgment(sendsFragment);
                final Bundle args = new Bundle();
                // selectedList is an ArrayList, so the cast to Serializable holds.
                args.putSerializable("ContactEntityAddress", (Serializable) selectedList);
                createFrg.setArguments(args);
                start(createFrg);
            }
        }

    }

    /**
     * Draws each selected contact in the strip with its name, an avatar and a close button that
     * deselects it.
     */
    private class SelectedContactAdapter extends HeaderAndFooterAdapter<ContactEntityAddress> {

        private Context context;

        public SelectedContactAdapter(Context context, List<ContactEntityAddress> data) {
            super(data);
            this.context = context;
        }

        @Override
        public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.msg_create_multi_chat_checked_item_frg, parent, false);
            return new SelectedContactHolder(convertView);
        }

        @Override
        public void onBindItemViewHolder(ViewHolder holder, int position, final ContactEntityAddress item, ContactEntityAddress previousItem) {

            if (holder instanceof SelectedContactHolder) {
                final SelectedContactHolder itemHolder = (SelectedContactHolder) holder;

                itemHolder.nameView.setText(item.getName());

                String key;
                // The avatar key is the part of the user before "@": "emp01@server" gives "emp01",
                // and a user with no "@" is used whole.
                if (!item.getUser().contains("@")) {
                    key = item.getUser();
                } else {
                    key = item.getUser().substring(0, item.getUser().indexOf("@"));
                }

                Bitmap mAvatar;
                // Tries a cached avatar file named by the lowercased key; decodeFile gives null
                // when the file is missing or cannot be decoded, and then AvatarLoader fetches it
                // instead.
                mAvatar = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + key.toLowerCase());
                if (mAvatar != null) {
                    LogUtil.debug("smack======mAvatar===========2");
                    Glide.with(context).load(mAvatar).apply(requestOptions).into(itemHolder.avatarView);
                } else {
                    LogUtil.debug("smack======mAvatar===========1");
                    AvatarLoader.load(key, itemHolder.avatarView, requestOptions, context);
                }

                // Closing goes through updateSelection so the contact's flag, the strip and its
                // row in the main list all change together.
                itemHolder.closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateSelection(item, "delete");
                    }
                });
            }

        }

        private class SelectedContactHolder extends ViewHolder {

            private ImageView avatarView;
            private ImageView closeView;
            private TextView nameView;

            public SelectedContactHolder(View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.iv_chat_avatar);
                closeView = itemView.findViewById(R.id.img_close);
                nameView = itemView.findViewById(R.id.chat_friend_nickname);
            }
        }
    }

}

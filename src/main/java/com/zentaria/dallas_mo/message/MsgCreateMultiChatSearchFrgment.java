/*
 * A search screen opened from either the group-chat creation screen or the call-friends screen,
 * depending on which constructor built it. It receives the full contact list through its arguments
 * and, on each text change, filters that list into matchedContacts. The owner's type sets which
 * name fields are matched. The list adapter holds that same matchedContacts object, so filtering
 * changes it in place and then refreshes the visible state. Tapping an unselected result marks it
 * selected, passes it to the owner through updateSelection with "add", hides the keyboard and
 * closes this screen.
 */
package com.zentaria.dallas_mo.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.ui.helper.ActivityHelper;
import com.zentaria.dallas_core.ui.view.decoration.CommonItemDecoration;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.HeaderAndFooterAdapter;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.ViewHolder;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.log.LogUtil;
import com.zentaria.dallas_core.util.path.PathUtil;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建群聊搜索frg
 */
@SuppressLint("ValidFragment")
public class MsgCreateMultiChatSearchFrgment extends DallasFragment implements View.OnClickListener {

    private Activity activity;
    private Context context;
    private LinearLayout emptyView;
    private TextView searchResultView;
    private ImageView clearButton;
    private TextView cancelView;
    private EditText searchInput;
    private MsgRecyclerView resultList;
    private LinearLayoutManager layoutManager;
    private SearchResultAdapter adapter;
    private String keyword;
    private String simplifiedKeyword;
    private List<ContactEntityAddress> checkedContacts = new ArrayList<>();
    private List<ContactEntityAddress> allContacts = new ArrayList<>();
    private List<ContactEntityAddress> matchedContacts = new ArrayList<>();
    private MsgCreateMultiChatSearchFrgment fragment;
    /**
     * Each constructor sets just one of these two fields. Whichever is non-null picks the matching
     * rules in filterContacts and receives the chosen contact.
     */
    private MsgCreateMultiChatFrgment multiChatFrg;
    private CallFriendsFragment callFriendsFrg;

    @SuppressLint("ValidFragment")
    public MsgCreateMultiChatSearchFrgment(MsgCreateMultiChatFrgment fragment) {
        multiChatFrg = fragment;
    }

    @SuppressLint("ValidFragment")
    public MsgCreateMultiChatSearchFrgment(CallFriendsFragment fragment) {
        callFriendsFrg = fragment;
    }

    /**
     * Avatars are center-cropped, then given rounded corners with a radius of 20 pixels.
     */
    private RequestOptions glideOptions = new RequestOptions()
            .transform(new CenterCrop(), new RoundedCorners(20));

    @Override
    public Object setLayout() {
        return R.layout.msg_create_multi_chat_search_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        fragment = this;
        activity = getActivity();
        context = getContext();
        checkedContacts = (List<ContactEntityAddress>) getArguments().getSerializable("ContactEntityAddressCheck");
        // allContacts is the list searched, and it may be null. filterContacts guards against
        // that.
        allContacts = (List<ContactEntityAddress>) getArguments().getSerializable("ContactEntityAddressAll");
        emptyView = (LinearLayout) findView(R.id.ll_no_result);
        searchResultView = (TextView) findView(R.id.tv_search_result);
        clearButton = (ImageView) findView(R.id.img_close);
        clearButton.setOnClickListener(this);
        searchInput = (EditText) findView(R.id.et_search);
        cancelView = (TextView) findView(R.id.cancel_action);
        cancelView.setOnClickListener(this);
        resultList = (MsgRecyclerView) findView(R.id.mrv_result);
        // Focus and the soft keyboard are requested 100 ms later, posted on the decor view, rather
        // than while the view is still being bound.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    searchInput.requestFocus();
                    imm.showSoftInput(searchInput, 0);
                }
            }
        }, 100);
        setupSearch();
    }

    private void setupSearch() {
        searchInput.addTextChangedListener(new TextWatcher() {
            // Text from before each edit, kept so onTextChanged can ignore events that leave the
            // text the same.
            String oldText = "";
            String newText = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                oldText = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                newText = charSequence.toString();
                if (!TextUtils.equals(oldText, newText)) {
                    keyword = searchInput.getText().toString();
                    // An empty keyword clears the results and hides both the list and the "no
                    // result" view, rather than listing every contact.
                    if (TextUtils.isEmpty(keyword)) {
                        clearButton.setVisibility(View.GONE);
                        matchedContacts.clear();
                        updateVisibility();
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                        filterContacts(keyword);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        layoutManager = new LinearLayoutManager(getContext());
        resultList.setLayoutManager(layoutManager);
        resultList.addItemDecoration(new CommonItemDecoration());
        // The adapter is given the matchedContacts object itself. filterContacts must therefore
        // clear and add to it rather than assign a new list, or the adapter would keep showing
        // stale data.
        adapter = new SearchResultAdapter(context, matchedContacts);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(itemClickListener);
    }

    private void filterContacts(String input) {
        matchedContacts.clear();
        // The keyword is converted from traditional to simplified Chinese, so traditional input
        // still matches names stored in simplified form.
        simplifiedKeyword = org.nlpcn.commons.lang.jianfan.JianFan.f2j(input);
        if (allContacts != null && allContacts.size() > 0) {
            for (ContactEntityAddress contact : allContacts) {
                if (multiChatFrg != null) {
                    // For the group-chat owner, a contact missing its name, English name or
                    // Chinese name is skipped entirely. A match on any one of the three names is
                    // enough to list it.
                    if (contact.getName() != null && !TextUtils.isEmpty(contact.getName())
                            && contact.getEnName() != null && !TextUtils.isEmpty(contact.getEnName())
                            && contact.getChineseName() != null && !TextUtils.isEmpty(contact.getChineseName())) {
                        // Only the English name is compared without regard to case. For example,
                        // "LI" matches the English name "Lily" because both become lower case,
                        // while the other names need an exact substring.
                        if (contact.getName().contains(simplifiedKeyword)
                                || contact.getEnName().toLowerCase().contains(simplifiedKeyword.toLowerCase())
                                || contact.getChineseName().contains(simplifiedKeyword)) {
                            matchedContacts.add(contact);
                        }
                    }
                } else if (callFriendsFrg != null) {
                    // The call-friends owner needs only a name and an English name, and it does
                    // not check the Chinese name.
                    if (contact.getName() != null && !TextUtils.isEmpty(contact.getName())
                            && contact.getEnName() != null && !TextUtils.isEmpty(contact.getEnName())) {
                        if (contact.getName().contains(simplifiedKeyword)
                                || contact.getEnName().toLowerCase().contains(simplifiedKeyword.toLowerCase())) {
                            matchedContacts.add(contact);
                        }
                    }
                }
            }
        }
        updateVisibility();
    }

    private void updateVisibility() {
        // There are three outcomes. Matches show the list. An empty keyword shows nothing. A
        // non-empty keyword with no matches shows the "no result" view.
        if (matchedContacts != null && matchedContacts.size() > 0) {
            emptyView.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            if (TextUtils.isEmpty(keyword)) {
                emptyView.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    @Override
    public void onSupportInvisible() {
        // The keyboard is hidden through two helpers before the screen loses visibility.
        ActivityHelper.hideKeyboard(getActivity());
        hideSoftInput();
        super.onSupportInvisible();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_action) {
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if (id == R.id.img_close) {
            // Clearing the text fires the watcher, which takes the empty-keyword path and resets
            // the results.
            searchInput.setText("");
        }
    }

    MsgRecyclerView.OnItemClickListener itemClickListener = new MsgRecyclerView.OnItemClickListener() {
        @Override
        public void onItemClick(app.chat.paging.HeaderFooterAdapter adapter, int position, View itemView) {
            // The click position is used directly as an index into matchedContacts.
            ContactEntityAddress entityAddress = matchedContacts.get(position);
            // Only an unselected contact ("0") reacts to a tap. A contact that is selected ("1"),
            // disabled ("2") or in any other state does nothing.
            if (entityAddress.getIsMultiMuc().equals("0")) {
                // The contact object is marked selected and its row redrawn. That same object is
                // then handed to the owner before this screen closes.
                matchedContacts.get(position).setIsMultiMuc("1");
                MsgCreateMultiChatSearchFrgment.this.adapter.notifyItemChanged(position);
                if (multiChatFrg != null) {
                    multiChatFrg.updateSelection(entityAddress, "add");
                } else if (callFriendsFrg != null) {
                    callFriendsFrg.updateSelection(entityAddress, "add");
                }
                KeyboardUtils.hideSoftInput(getActivity());
                pop();
            } else if (entityAddress.getIsMultiMuc().equals("1")) {

            }
        }
    };

    /**
     * Renders each matched contact with a state icon, a display name and an avatar.
     */
    private class SearchResultAdapter extends HeaderAndFooterAdapter<ContactEntityAddress> {
        private Context context;

        public SearchResultAdapter(Context context, List<ContactEntityAddress> datas) {
            super(datas);
            this.context = context;
        }

        @Override
        public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.msg_create_multi_chat_search_item_frg, parent, false);
            ViewHolder viewHolder = new ResultHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindItemViewHolder(ViewHolder holder, int position, ContactEntityAddress itemData, ContactEntityAddress lastSourceData) {
            if (holder instanceof ResultHolder) {
                ResultHolder rh = (ResultHolder) holder;
                // The isMultiMuc value picks the icon: "0" is unchecked, "1" is checked and "2" is
                // disabled.
                if (itemData.getIsMultiMuc().equals("0")) {
                    rh.checkView.setImageResource(R.drawable.circle_check_no);
                } else if (itemData.getIsMultiMuc().equals("1")) {
                    rh.checkView.setImageResource(R.drawable.circle_check_yes);
                } else if (itemData.getIsMultiMuc().equals("2")) {
                    rh.checkView.setImageResource(R.drawable.circle_disabled);
                }
                // The English name is added in parentheses only when it differs from the name. For
                // example, "Li Lei" with "Lei" shows as "Li Lei (Lei)".
                if (TextUtils.equals(itemData.getName(), itemData.getEnName())) {
                    rh.nicknameView.setText(itemData.getName());
                } else {
                    rh.nicknameView.setText(itemData.getName() + " (" + itemData.getEnName() + ")");
                }
                String userName;
                // Only the part before "@" is used. For example, "abc@host" becomes "abc", which
                // then names the avatar file in lower case.
                if (!itemData.getUser().contains("@")) {
                    userName = itemData.getUser();
                } else {
                    userName = itemData.getUser().substring(0, itemData.getUser().indexOf("@"));
                }
                // The avatar is read from the local avatar directory first. If no file decodes,
                // AvatarLoader loads it with the same Glide options.
                Bitmap mAvatar = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + userName.toLowerCase());
                if (mAvatar == null) {
                    LogUtil.debug("smack======mAvatar===========1");
                    AvatarLoader.loadAvatar(userName, rh.avatarView, glideOptions, context);
                } else {
                    LogUtil.debug("smack======mAvatar===========2");
                    Glide.with(context).load(mAvatar).apply(glideOptions).into(rh.avatarView);
                }
            }
        }

        private class ResultHolder extends ViewHolder {
            private ImageView avatarView;
            private ImageView checkView;
            private TextView nicknameView;

            public ResultHolder(View v) {
                super(v);
                avatarView = (ImageView) v.findViewById(R.id.iv_chat_avatar);
                checkView = (ImageView) v.findViewById(R.id.contact_check);
                nicknameView = (TextView) v.findViewById(R.id.chat_friend_nickname);
            }
        }
    }
}

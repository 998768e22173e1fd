/*
 * Searches the locally stored contacts on each keystroke and lets the user pick forward targets
 * from the matches. onBindView builds the views and adapter, loads every contact row once, then
 * reads the selected records and the select mode from the arguments. The text watcher filters all
 * contacts into matchedContacts, the same list the adapter renders, and updateResultView marks
 * already-selected matches and switches between the list and the no-result message. In select mode
 * "1" a tap toggles a contact's isMultiMuc flag and adds or removes a ChatRecord in
 * selectedRecords. In any other mode a tap hands the contact to the parent fragment and closes
 * this one.
 */
package com.zentaria.dallas_mo.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.ui.view.GridDividerItemDecoration;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.LanguageUtil;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.database.msgdatabase.MessageDatabase;
import com.zentaria.dallas_core.ui.helper.ActivityHelper;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The suppression covers the constructor that takes the parent fragment, which lint reports for
 * fragment classes.
 */
@SuppressLint("ValidFragment")
public class ForwardSearchFriendFragment extends DallasFragment implements View.OnClickListener {
    private EditText searchEdit;
    private ImageView closeImage;
    private Context context;

    private TextView cancelView;
    private RecyclerView resultList;
    private LinearLayout noResultLayout;
    private TextView searchResultText;
    private String language;

    /**
     * Shared by every avatar load in the list: the image is center-cropped first, then its corners
     * are rounded with radius 20.
     */
    private RequestOptions requestOptions = new RequestOptions()
            .transform(new Transformation[]{new CenterCrop(), new RoundedCorners(20)});
    /**
     * The adapter holds this exact instance, so searches clear and refill it in place and then
     * notify; reassigning the field would detach it from the adapter.
     */
    private List<ContactEntityAddress> matchedContacts = new ArrayList<>();
    /**
     * Raw text of the search box; an empty value hides both the list and the no-result message.
     */
    private String keyword = "";

    private SearchFriendAdapter adapter;
    private static String friendType = "FREIND", recordType = "RECORE", groupType = "GROUP";
    private ProgressDialog progressDialog;
    /**
     * Receives the tapped contact when the fragment is not in select mode "1".
     */
    private ForwardSelectFriendFrgment selectFriendFragment;
    private LinearLayoutManager layoutManager;
    private List<ContactEntityAddress> allContacts;
    private Activity activity;
    private ForwardSearchFriendFragment fragment;
    /**
     * Replaced in onBindView by the "SelectList" argument when that is present; taps add and
     * remove records here, and updateResultView reads it to mark matches as selected.
     */
    private List<ChatRecord> selectedRecords = new ArrayList<>();
    /**
     * Read from the "isMore" argument; only the value "1" enables checkboxes and toggling.
     */
    private String selectMode;
    /**
     * Result of JianFan.f2j on the keyword, used both for matching and for highlighting; it stays
     * null until the first non-empty search.
     */
    private String simplifiedKeyword;

    @SuppressLint("ValidFragment")
    public ForwardSearchFriendFragment(ForwardSelectFriendFrgment forwardSelectFriendFrgment) {
        selectFriendFragment = forwardSelectFriendFrgment;
    }

    @Override
    public Object getLayoutId() {
        return R.layout.forward_search_friend_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        // Views and the adapter are created before the arguments are read, and the contacts are
        // loaded only here, so later database changes are not seen while this fragment lives. The
        // arguments bundle must be set, because it is dereferenced without a check.
        context = getContext();
        activity = getActivity();
        fragment = this;
        language = LanguageUtil.getLanguage(context);
        initViews();
        initRecyclerView();
        loadContacts();
        selectedRecords = (List<ChatRecord>) getArguments().getSerializable("SelectList");
        selectMode = getArguments().getString("isMore");
        if (selectedRecords == null) selectedRecords = new ArrayList<>();
        // A non-empty keyword restored into an empty box differs from the previous text, so the
        // watcher runs the search again; an empty keyword fires no search.
        searchEdit.setText(keyword);
    }

    private void initViews() {
        progressDialog = new ProgressDialog(context);
        noResultLayout = (LinearLayout) findView(R.id.ll_no_result);
        resultList = (RecyclerView) findView(R.id.mrv_result);
        cancelView = (TextView) findView(R.id.cancel_action);
        cancelView.setOnClickListener(this);
        searchEdit = (EditText) findView(R.id.et_search);
        searchResultText = (TextView) findView(R.id.tv_search_result);
        closeImage = (ImageView) findView(R.id.img_close);
        closeImage.setOnClickListener(this);
        // Each change is compared as whole before and after strings, so events that leave the text
        // the same are ignored. Non-empty text runs a search, and empty text clears the matches
        // and hides the clear button.
        searchEdit.addTextChangedListener(new TextWatcher() {
            String tempString = "";
            String realText = "";

            @Override
            public void beforeTextChanged(final CharSequence s,
                                          final int start,
                                          final int count,
                                          final int after) {
                tempString = s.toString();
            }

            @Override
            public void onTextChanged(final CharSequence s,
                                      final int start,
                                      final int before,
                                      final int count) {
                realText = s.toString();
                if (!TextUtils.equals(tempString, realText)) {
                    keyword = searchEdit.getText().toString();
                    if (!TextUtils.isEmpty(keyword)) {
                        closeImage.setVisibility(View.VISIBLE);
                        searchContacts(keyword);
                    } else {
                        closeImage.setVisibility(View.GONE);
                        matchedContacts.clear();
                        updateResultView();
                    }

                }

            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(context);
        resultList.setLayoutManager(layoutManager);
        resultList.addItemDecoration(new GridDividerItemDecoration(1, context.getResources().getColor(R.color.gray_item_bg)));
        adapter = new SearchFriendAdapter(matchedContacts);
        resultList.setAdapter(adapter);
    }

    private void loadContacts() {
        // Every stored contact row; a null or empty result makes every search find nothing.
        allContacts = MessageDatabase.getInstance().getDao().queryAll(ContactEntityAddress.class);
    }


    /**
     * Renders the contacts it was given, which is the shared matchedContacts list, and handles
     * taps on them.
     */
    private class SearchFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ContactEntityAddress> friends;

        public SearchFriendAdapter(List<ContactEntityAddress> freindListItem) {
            friends = freindListItem;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new FriendViewHolder(LayoutInflater.from(context).inflate(R.layout.forward_search_item_friend, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            String username;
            Bitmap bitmap;
            if (holder instanceof FriendViewHolder) {
                final ContactEntityAddress address = friends.get(position);
                if (TextUtils.equals(selectMode, "1")) {
                    ((FriendViewHolder) holder).checkView.setVisibility(View.VISIBLE);
                    if (TextUtils.equals(address.getIsMultiMuc(), "0"))
                        ((FriendViewHolder) holder).checkView.setImageResource(R.drawable.circle_check_no);
                    else if (TextUtils.equals(address.getIsMultiMuc(), "1"))
                        ((FriendViewHolder) holder).checkView.setImageResource(R.drawable.circle_check_yes);
                } else ((FriendViewHolder) holder).checkView.setVisibility(View.GONE);
                if (address.getUser().contains("@"))
                    username = address.getUser().substring(0, address.getUser().indexOf("@"));
                else username = address.getUser();
                if (TextUtils.equals(username, "xxt001"))
                    Glide.with(context).load(R.mipmap.logo).apply(requestOptions).into(((FriendViewHolder) holder).avatarView);
                else {
                    // Prefer the locally cached avatar file, otherwise load it remotely
                    bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + username.toLowerCase());
                    if (bitmap == null)
                        AvatarLoader.loadAvatar(username, ((FriendViewHolder) holder).avatarView, requestOptions, context);
                    else
                        Glide.with(context).load(bitmap).apply(requestOptions).into(((FriendViewHolder) holder).avatarView);
                }

                ((FriendViewHolder) holder).nicknameView.setText(address.getName() + " (" + address.getEnName() + ")");
                // Shown as "name (enName)". The first case-insensitive occurrence of
                // simplifiedKeyword is colored. A contact matched only through its Chinese name
                // may not contain the keyword in this text, and keyStart is then null and nothing
                // is highlighted.
                SpannableStringBuilder style = new SpannableStringBuilder(((FriendViewHolder) holder).nicknameView.getText().toString());
                Integer keyStart = indexOfIgnoreCase(((FriendViewHolder) holder).nicknameView.getText().toString(), simplifiedKeyword);
                // The span exists only to recolor the matched characters without an underline; its
                // click does nothing.
                if (keyStart != null) style.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);
                    }
                }, keyStart, keyStart + simplifiedKeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((FriendViewHolder) holder).nicknameView.setText(style);
                ((FriendViewHolder) holder).nicknameView.setMovementMethod(LinkMovementMethod.getInstance());
                ((FriendViewHolder) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    // position is captured at bind time, and matchedContacts.get(position) is the
                    // same object as address. Every tap also changes the cancel button's text to
                    // group_setting_03.
                    @Override
                    public void onClick(View v) {
                        cancelView.setText(getResources().getString(R.string.group_setting_03));
                        if (TextUtils.equals(selectMode, "1")) {
                            // Toggle: "0" becomes "1" and appends a record, and "1" becomes "0"
                            // and removes the matching record, so the check icon and
                            // selectedRecords change together.
                            if (TextUtils.equals(address.getIsMultiMuc(), "0")) {
                                matchedContacts.get(position).setIsMultiMuc("1");
                                adapter.notifyItemChanged(position);
                                ChatRecord record = new ChatRecord();
                                // The record's username is built like recordUsername: the part
                                // before '@', lowercased, or the whole user unchanged when there
                                // is no '@'.
                                record.setFriendUsername(address.getUser().contains("@") ? address.getUser().substring(0, address.getUser().indexOf("@")).toLowerCase() : address.getUser());
                                record.setMulti(false);
                                record.setFriendNickname(address.getName());
                                selectedRecords.add(record);
                            } else {
                                if (TextUtils.equals(address.getIsMultiMuc(), "1")) {
                                    matchedContacts.get(position).setIsMultiMuc("0");
                                    adapter.notifyItemChanged(position);
                                    for (int j = 0; j < selectedRecords.size(); j++) {
                                        // The first record whose username matches this contact's
                                        // user is removed, and the return then leaves the click
                                        // handler. At most one record is dropped per click.
                                        if (recordUsername(address.getUser()).equalsIgnoreCase(selectedRecords.get(j).getFriendUsername())) {
                                            selectedRecords.remove(j);
                                            return;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Single-pick mode: the parent fragment receives the contact, then
                            // this fragment closes.
                            selectFriendFragment.onContactSelected(address);
                            pop();
                        }
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return friends.size();
        }


        public class FriendViewHolder extends RecyclerView.ViewHolder {
            LinearLayout parentLayout;
            ImageView avatarView, checkView;
            TextView nicknameView;
            TextView messageView;
            View itemRoot;

            public FriendViewHolder(View view) {
                super(view);
                itemRoot = view;
                parentLayout = view.findViewById(R.id.ly_parent);
                avatarView = view.findViewById(R.id.iv_chat_avatar);
                nicknameView = view.findViewById(R.id.chat_friend_nickname);
                messageView = view.findViewById(R.id.chat_message);
                checkView = view.findViewById(R.id.contact_check);
            }
        }
    }

    /**
     * A contact is considered only when name, English name and Chinese name are all non-empty.
     * Name and Chinese name are matched case-sensitively, and the English name is matched
     * case-insensitively, so "li" matches an English name of "Li Lei". Each call starts from an
     * empty result list.
     */
    private void searchContacts(String keyword) {
        matchedContacts.clear();
        simplifiedKeyword = org.nlpcn.commons.lang.jianfan.JianFan.f2j(keyword);
        if (allContacts != null && allContacts.size() > 0) {
            for (ContactEntityAddress contactEntityAddress : allContacts) {
                if (contactEntityAddress.getName() != null && !TextUtils.isEmpty(contactEntityAddress.getName()) && contactEntityAddress.getEnName() != null && contactEntityAddress.getChineseName() != null && !TextUtils.isEmpty(contactEntityAddress.getEnName()) && !TextUtils.isEmpty(contactEntityAddress.getChineseName()))
                    if (contactEntityAddress.getName().contains(simplifiedKeyword) || contactEntityAddress.getEnName().toLowerCase().contains(simplifiedKeyword.toLowerCase()) || contactEntityAddress.getChineseName().contains(simplifiedKeyword))
                        matchedContacts.add(contactEntityAddress);
            }
        }
        updateResultView();
    }

    /**
     * Matches whose username equals a selected record's username, ignoring case, are set to "1".
     * Flags are never reset to "0" here, so they stay on the shared contact objects across
     * searches until a tap clears them.
     */
    private void updateResultView() {
        if (matchedContacts != null && matchedContacts.size() > 0) {
            // Mark contacts that are already selected
            for (int j = 0; j < selectedRecords.size(); j++) {
                for (int k = 0; k < matchedContacts.size(); k++) {
                    if (recordUsername(matchedContacts.get(k).getUser()).equalsIgnoreCase(selectedRecords.get(j).getFriendUsername())) {
                        matchedContacts.get(k).setIsMultiMuc("1");
                    }
                }
            }
            noResultLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            // An empty keyword shows neither the list nor the no-result message.
            if (TextUtils.isEmpty(keyword)) {
                noResultLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
            } else {
                noResultLayout.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
                // The message is built as prefix, keyword in curly quotes, then suffix.
                String textFormat = getResources().getString(R.string.search_no_result) + "“" + keyword + "”" + getResources().getString(R.string.search_no_chat_result);
                searchResultText.setText(textFormat);
                // Offset of the quoted keyword in the localized message
                int nickNameStart = 5;
                if (TextUtils.equals(LanguageUtil.getLanguage(context), "English")) nickNameStart = 3;
                SpannableStringBuilder style = new SpannableStringBuilder(textFormat);
                style.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);
                    }
                }, nickNameStart, nickNameStart + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchResultText.setText(style);
                searchResultText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Both strings are lowercased, and the search string is quoted so regex characters match
     * literally; the start of the first match is returned, or null when there is none. For example
     * "Zhang San" with "san" returns 6. A null searchStr throws.
     */
    public static Integer indexOfIgnoreCase(final String str, final String searchStr) {
        Pattern p = Pattern.compile(Pattern.quote(searchStr.toLowerCase()));
        Matcher m = p.matcher(str.toLowerCase());
        if (m.find()) return m.start();
        else return null;
    }

    /**
     * Gives the username used for comparisons: "Bob@host" gives "bob", and a value without '@' is
     * returned unchanged with its case kept, which is why callers compare with equalsIgnoreCase.
     */
    private static String recordUsername(String user) {
        return user.contains("@") ? user.substring(0, user.indexOf("@")).toLowerCase() : user;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    @Override
    public void onSupportInvisible() {
        // The keyboard is hidden by two separate helpers whenever the fragment stops being
        // visible.
        ActivityHelper.hideSoftKeyboard(getActivity());
        hideSoftInput();
        super.onSupportInvisible();
    }

    @Override
    public void onClick(View v) {
        // Cancel hides the keyboard and closes the fragment. The close icon empties the box, which
        // the watcher turns into cleared results.
        int id = v.getId();
        if (id == R.id.cancel_action) {
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if (id == R.id.img_close) {
            searchEdit.setText("");
        }
    }
}

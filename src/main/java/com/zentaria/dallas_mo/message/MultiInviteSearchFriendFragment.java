/*
 * A contact search screen for a multi-invite flow: typing filters a contact pool passed in through
 * the arguments, and tapping a match ticks or unticks it in a shared selection list. onBindView
 * reads the "SelectList" and "SearchList" arguments, and a TextWatcher on the input either clears
 * the results or calls filterContacts. filterContacts refills searchResults in place and calls
 * refreshResultView, which marks already-selected contacts with flag "1" and shows the list, a
 * highlighted "no result" message or neither. The adapter holds the same searchResults object and
 * reads the keyword field to highlight matches, and row taps flip the flag between "0" and "1"
 * while adding to or removing from selectedList.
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
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.ui.helper.ActivityHelper;
import com.zentaria.dallas_core.ui.view.GridDividerItemDecoration;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.LanguageUtil;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The lint check is suppressed because the class has a non-default constructor that takes the
 * inviting fragment.
 */
@SuppressLint("ValidFragment")
public class MultiInviteSearchFriendFragment extends DallasFragment implements View.OnClickListener{

    private EditText searchInput;
    private RecyclerView resultList;
    private TextView cancelAction;
    private ImageView closeButton;
    private LinearLayout noResultLayout;
    private TextView searchResultText;

    private LinearLayoutManager layoutManager;
    private Context context;
    private Activity activity;

    /**
     * Shared Glide options for every avatar load in the adapter: center-crop first, then round the
     * corners with radius 20.
     */
    private RequestOptions glideRequestOptions = new RequestOptions()
            .transforms(new Transformation[]{
                    new CenterCrop(),
                    new RoundedCorners(20)});

    /**
     * The adapter is built on this exact list object, so it is cleared and refilled in place and
     * never reassigned; otherwise the adapter would keep showing a stale list.
     */
    private List<ContactEntityAddress> searchResults = new ArrayList<>();

    /**
     * Set only by filterContacts to the converted search text; the adapter highlights it, so rows
     * are bound after a filter has run.
     */
    private String keyword;
    private MultiInviteSearchFriendFragment thisFragment;
    private SearchFriendAdapter adapter;
    /**
     * Replaced in onBindView by the "SelectList" argument, or by a new empty list when that
     * argument is null; row taps add and remove entries here.
     */
    private List<ContactEntityAddress> selectedList = new ArrayList<>();
    private MultiInviteFriendFrgment inviteFragment;
    /**
     * The latest input text, written by the TextWatcher and written back into the input by
     * onBindView.
     */
    private String searchText="";
    /**
     * The pool that filterContacts scans, from the "SearchList" argument; when it is null or
     * empty, every search ends with no results.
     */
    private List<ContactEntityAddress> searchList;


    public MultiInviteSearchFriendFragment(){
    }

    @SuppressLint("ValidFragment")
    public MultiInviteSearchFriendFragment(MultiInviteFriendFrgment mrimf){
        inviteFragment=mrimf;
    }

    @Override
    public Object setLayout() {
        return R.layout.multi_invite_search_friend_frg;
    }

    /**
     * The order matters: views and the adapter exist before the arguments are read, and setText
     * comes last because it can fire the TextWatcher, which needs the adapter, searchList and
     * selectedList. The arguments must be set, since getArguments() is dereferenced directly.
     */
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {

        context = getContext();
        activity = getActivity();
        thisFragment=this;

        initViews();
        initRecyclerView();

        // Unchecked casts from the argument bundle; only a null selection list is replaced, and
        // searchList may stay null.
        selectedList = (List<ContactEntityAddress>) getArguments().getSerializable("SelectList");
        searchList= (List<ContactEntityAddress>) getArguments().getSerializable("SearchList");

        if (selectedList == null){
            selectedList =new ArrayList<>();
        }
        // If searchText is still empty, the text before and after setText is equal, so the watcher
        // does nothing; a non-empty value reruns the filter.
        searchInput.setText(searchText);
    }

    private void initViews() {
        noResultLayout = (LinearLayout) findView(R.id.ll_no_result);
        resultList = (RecyclerView) findView(R.id.mrv_result);
        cancelAction = (TextView) findView(R.id.cancel_action);
        cancelAction.setOnClickListener(this);
        searchInput = (EditText) findView(R.id.et_search);
        searchResultText = (TextView) findView(R.id.tv_search_result);
        closeButton = (ImageView) findView(R.id.img_close);
        closeButton.setOnClickListener(this);
        // The watcher snapshots the text before and after each edit and reacts only when the
        // string content really changed.
        searchInput.addTextChangedListener(new TextWatcher() {

            String previousText = "";
            String currentText = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentText = s.toString();
                if (!TextUtils.equals(previousText, currentText)) {
                    searchText = searchInput.getText().toString();
                    // An empty input hides the clear button and empties the results, and
                    // refreshResultView then hides both the list and the no-result message.
                    if (TextUtils.isEmpty(searchText)) {
                        closeButton.setVisibility(View.GONE);
                        searchResults.clear();
                        refreshResultView();
                    } else {
                        closeButton.setVisibility(View.VISIBLE);
                        filterContacts(searchText);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initRecyclerView() {

        layoutManager = new LinearLayoutManager(context);
        resultList.setLayoutManager(layoutManager);
        resultList.addItemDecoration(
                new GridDividerItemDecoration(
                        1,
                        this.context.getResources().getColor(R.color.gray_item_bg)));
        adapter=new SearchFriendAdapter(searchResults);
        resultList.setAdapter(adapter);
    }

    /**
     * A contact matches when its name contains the keyword (case-sensitive), when its English name
     * contains it ignoring case, or when its Chinese name contains it. For example, the keyword
     * "an" misses the name "Anna" but matches the English name "anna" after lowercasing.
     */
    private void filterContacts(String searchText) {

        searchResults.clear();

        this.keyword = org.nlpcn.commons.lang.jianfan.JianFan.f2j(searchText);//简繁转换
        if (searchList != null && searchList.size() > 0) {
            for (ContactEntityAddress contactEntity : searchList) {
                // A contact is skipped unless its name is non-empty; an empty English or Chinese
                // name is simply not compared, so the other fields can still match.
                if (contactEntity.getName() != null && !TextUtils.isEmpty(contactEntity.getName())) {
                    if (contactEntity.getName().contains(keyword)||
                            (!TextUtils.isEmpty(contactEntity.getEnName()) && contactEntity.getEnName().toLowerCase().contains(keyword.toLowerCase()))||
                            (!TextUtils.isEmpty(contactEntity.getChineseName()) && contactEntity.getChineseName().contains(keyword))) {

                        searchResults.add(contactEntity);
                    }
                }
            }
        }
        // This runs even when nothing was scanned, so a non-empty search with a null pool still
        // shows the no-result message.
        refreshResultView();
    }

    /**
     * There are three outcomes: matches show the list, an empty search hides everything, and a
     * non-empty search with no matches shows a message with the quoted search text highlighted.
     */
    private void refreshResultView() {
        if (searchResults != null && searchResults.size() > 0) {

            //已勾选
            for (int j=0;j<selectedList.size();j++){
                for (int i=0;i<searchResults.size();i++){
                    if (TextUtils.equals(searchResults.get(i).getUser(), selectedList.get(j).getUser())){
                        searchResults.get(i).setIsMultiMuc("1");

                    }
                }
            }


            this.noResultLayout.setVisibility(View.GONE);
            this.resultList.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            // An empty search is kept apart from a failed search so that clearing the input shows
            // no error text.
            if (TextUtils.isEmpty(searchText)) {
                this.noResultLayout.setVisibility(View.GONE);
                this.resultList.setVisibility(View.GONE);
            } else {
                this.noResultLayout.setVisibility(View.VISIBLE);
                this.resultList.setVisibility(View.GONE);

                // The message is the prefix resource, the search text in curly quotes, then the
                // suffix resource.
                String searchResultContent = getResources().getString(R.string.search_no_result) + "“" + searchText + "”"+ getResources().getString(R.string.search_no_chat_result);


                searchResultText.setText(searchResultContent);
                // The highlight start is a fixed offset rather than the measured prefix length, so
                // it covers the quoted text only while the prefix plus the opening quote is 3
                // characters in English or 5 otherwise; for "Bob" in English the span covers
                // indices 3 to 6.
                int startIndex;
                if (TextUtils.equals(LanguageUtil.getLanguage(context), "English")) {
                    startIndex = 3;
                } else {
                    startIndex = 5;
                }
                SpannableStringBuilder style = new SpannableStringBuilder(searchResultContent);
                // The span only recolors the text and removes the underline; its click handler is
                // empty.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);
                    }
                };
                style.setSpan(clickableSpan, startIndex, searchText.length() + startIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchResultText.setText(style);
                searchResultText.setMovementMethod(LinkMovementMethod.getInstance());//不写此行点击事件不会起作用

            }
        }
    }

    /*获取首个字符索引*/
    public static Integer indexOfIgnoreCase(String allMessage, String searchText) {
        Matcher matcher = Pattern.compile(Pattern.quote(searchText.toLowerCase())).matcher(allMessage.toLowerCase());
        Integer index = null;
        if (matcher.find()) {
            index = matcher.start();
        }
        return index;
    }


    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    /**
     * The soft keyboard is hidden through both helpers before the fragment becomes invisible.
     */
    @Override
    public void onSupportInvisible() {
        ActivityHelper.hideSoftKeyboard(getActivity());
        hideSoftInput();
        super.onSupportInvisible();
    }

    /**
     * Cancel hides the keyboard and pops this fragment. The close icon clears the input, and the
     * watcher's empty branch then resets the results.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_action) {
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if (id == R.id.img_close) {
            searchInput.setText("");
        }
    }

    /**
     * The contacts field is the fragment's searchResults object, so its size and contents follow
     * every in-place refill.
     */
    private class SearchFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private List<ContactEntityAddress> contacts;

        public SearchFriendAdapter(List<ContactEntityAddress> friendListItem) {
            contacts = friendListItem;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View resultView = LayoutInflater.from(context).inflate(R.layout.forward_search_item_friend, viewGroup, false);
            return new FriendViewHolder(resultView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int i) {

            if (viewHolder instanceof FriendViewHolder) {
                // This local shadows the contacts list field and holds the row's contact; the
                // click listener below captures it together with the position i.
                final ContactEntityAddress contacts = this.contacts.get(i);

                ((FriendViewHolder) viewHolder).checkIcon.setVisibility(View.VISIBLE);
                if (TextUtils.equals(contacts.getIsMultiMuc(),"0")) {
                    ((FriendViewHolder) viewHolder).checkIcon.setImageResource(R.drawable.circle_check_no);
                }else if (TextUtils.equals(contacts.getIsMultiMuc(),"1")){
                    ((FriendViewHolder) viewHolder).checkIcon.setImageResource(R.drawable.circle_check_yes);
                }else if (TextUtils.equals(contacts.getIsMultiMuc(),"2")){
                    ((FriendViewHolder) viewHolder).checkIcon.setImageResource(R.drawable.circle_disabled);
                }


                // The avatar key is the user id up to its first "@", so "alice@host" gives
                // "alice"; an id without "@" is used whole.
                String user="";
                if (contacts.getUser().contains("@")){
                    user=contacts.getUser().substring(0,contacts.getUser().indexOf("@"));
                }else {
                    user=contacts.getUser();
                }
                // This one user id gets the bundled logo instead of a fetched avatar.
                if (TextUtils.equals(user, "xxt001")) {
                    Glide.with(context)
                            .load(Integer.valueOf(R.mipmap.logo))
                            .apply(glideRequestOptions)
                            .into(((FriendViewHolder) viewHolder).avatarImage);
                } else {
                    // A cached avatar file named by the lowercased key is tried first; if decoding
                    // gives null (for example, no file), AvatarLoader loads it instead.
                    Bitmap bitmap= BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" +user.toLowerCase());
                    if (bitmap==null){
                        AvatarLoader.loadAvatar(user, ((FriendViewHolder) viewHolder).avatarImage,glideRequestOptions,context);
                    }else {
                        Glide.with(context)
                                .load(bitmap)
                                .apply(glideRequestOptions)
                                .into(((FriendViewHolder) viewHolder).avatarImage);
                    }

                }
                // When the name and English name differ, both are shown as "Name (EnName)";
                // otherwise the name is shown once.
                if (!TextUtils.equals(contacts.getName(), contacts.getEnName())) {
                    ((FriendViewHolder) viewHolder).nicknameText.setText(contacts.getName() + " (" + contacts.getEnName() + ")");
                } else {
                    ((FriendViewHolder) viewHolder).nicknameText.setText(contacts.getName());
                }

                //搜索结果中好友昵称关键字高亮
                SpannableStringBuilder style = null;
                // The highlight is computed on the displayed text, so a match in either the name
                // or the bracketed English name is colored. Only its first occurrence is
                // highlighted, and a keyword that matched only the Chinese name gets no span.
                style = new SpannableStringBuilder(((FriendViewHolder) viewHolder).nicknameText.getText().toString());
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);
                    }
                };
                Integer keywordIndex = indexOfIgnoreCase(((FriendViewHolder) viewHolder).nicknameText.getText().toString(), keyword);
                if (keywordIndex != null) {
                    style.setSpan(clickableSpan,
                            keywordIndex,
                            keywordIndex + keyword.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ((FriendViewHolder) viewHolder).nicknameText.setText(style);
                ((FriendViewHolder) viewHolder).nicknameText.setMovementMethod(LinkMovementMethod.getInstance());//不写此行点击事件不会起作用
                // Taps on the name text are forwarded to the row layout, so tapping the
                // highlighted name toggles the row too.
                final LinearLayout rowLayout = ((FriendViewHolder) viewHolder).parentLayout;
                ((FriendViewHolder) viewHolder).nicknameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rowLayout.performClick();
                    }
                });
                ((FriendViewHolder) viewHolder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any row tap relabels the cancel button with the group_setting_03 string.
                        cancelAction.setText(getResources().getString(R.string.group_setting_03));
                        // Flag "0" becomes "1" and the contact is added to selectedList; "1"
                        // becomes "0" and its entry is removed; "2" rows ignore the tap apart from
                        // the relabel. notifyItemChanged rebinds the row so the check icon follows
                        // the flag.
                        if (TextUtils.equals(contacts.getIsMultiMuc(),"0")){
                            //默认情况下
                            searchResults.get(i).setIsMultiMuc("1");
                            adapter.notifyItemChanged(i);
                            selectedList.add(searchResults.get(i));

                        }else if (TextUtils.equals(contacts.getIsMultiMuc(),"1")){
                            //打勾的情况
                            searchResults.get(i).setIsMultiMuc("0");
                            adapter.notifyItemChanged(i);
                            // Only the first selected entry whose user equals this row's
                            // user is removed; the loop breaks so that removing shifts no index
                            // mid-scan.
                            for (int k=0;k<selectedList.size();k++){
                                if (TextUtils.equals(contacts.getUser(), selectedList.get(k).getUser())){
                                    selectedList.remove(k);
                                    break;
                                }
                            }
                        }
                    }
                });
            }
        }

        /**
         * The count is the size of the shared results list.
         */
        @Override
        public int getItemCount() {
            return contacts.size();
        }

        /**
         * Each holder finds its row's subviews once when the row is created, so binding does no
         * view lookups.
         */
        public class FriendViewHolder extends RecyclerView.ViewHolder {

            View itemView;
            LinearLayout parentLayout;
            ImageView avatarImage;
            TextView nicknameText;
            TextView messageText;
            ImageView checkIcon;

            public FriendViewHolder(View itemView) {
                super(itemView);

                this.itemView = itemView;
                parentLayout = itemView.findViewById(R.id.ly_parent);
                avatarImage = itemView.findViewById(R.id.iv_chat_avatar);
                nicknameText = itemView.findViewById(R.id.chat_friend_nickname);
                messageText = itemView.findViewById(R.id.chat_message);
                checkIcon=itemView.findViewById(R.id.contact_check);
            }
        }
    }

}

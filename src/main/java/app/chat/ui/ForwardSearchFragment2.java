/*
 * Searches the locally stored contacts as the user types, then either hands one picked contact to
 * the callback or, in multi-select mode, toggles contacts in and out of a shared selection list.
 * onBindView sets the context, builds the views and an adapter over filteredContacts, loads every
 * contact from the chat database and reads the selection and mode from the arguments. Each real
 * text change calls filterContacts, which refills filteredContacts in place and calls
 * updateSearchResultView to mark already-selected contacts and to switch between the list, nothing
 * shown and a no-result message. Adapter rows read keyword and isMore and edit selectedList
 * directly.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;

import app.chat.image.DividerDecoration;
import app.chat.service.ChatServices;
import app.util.ActivityUtil;
import org.nlpcn.commons.lang.jianfan.JianFan;
import app.common2.AppUtils;
import app.config.HorizontalAnimFragment;
import app.image.cache.ImageMemoryCache;
import app.util.file.FileUtils2;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ValidFragment")
public class ForwardSearchFragment2 extends HorizontalAnimFragment implements View.OnClickListener {
    /**
     * Receives the chosen contact in single-select mode before this fragment pops itself.
     */
    public ForwardSelectFriendFragment callback;
    public TextView searchResultText;
    public ImageView closeView;
    public EditText searchEdit;
    public LinearLayout noResultLayout;
    public RecyclerView resultList;
    public LinearLayoutManager layoutManager;
    /**
     * Stays null until loadContacts runs; while null, every search gives the no-result view.
     */
    public List<ContactEntityAddress> allContacts;
    /**
     * The adapter holds this exact list instance, so it is always cleared and refilled, never
     * replaced; a new list would leave the adapter showing the old one.
     */
    public List<ContactEntityAddress> filteredContacts = new ArrayList<>();
    public ContactAdapter adapter;
    /**
     * The search text after JianFan.f2j, used both to match contacts and to highlight rows; rows
     * exist only after filterContacts has set it.
     */
    public String keyword;
    public TextView cancelView;
    public Context appContext;
    public Activity activity;
    /**
     * Every avatar load is center-cropped and given corners of radius 20 pixels.
     */
    public RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(),
            new RoundedCorners(20));
    /**
     * Starts empty, so the setText in onBindView triggers no filtering on a fresh fragment.
     */
    public String searchText = "";
    /**
     * Replaced in onBindView by the "SelectList" argument; row taps add and remove records here,
     * and updateSearchResultView reads it to pre-check contacts.
     */
    public List<ChatRecord> selectedList = new ArrayList<>();
    /**
     * "1" turns on multi-select; any other value, null included, means a tap picks one contact and
     * closes.
     */
    public String isMore;

    @SuppressLint("ValidFragment")
    public ForwardSearchFragment2(ForwardSelectFriendFragment callback) {
        this.callback = callback;
    }

    /**
     * Must run before initRecyclerView, which uses resultList; it also registers this fragment as
     * click listener for the cancel and close views.
     */
    public final void initViews() {
        new ProgressDialog(appContext);
        noResultLayout = (LinearLayout) this.findView(R.id.ll_no_result);
        resultList = (RecyclerView) this.findView(R.id.mrv_result);
        cancelView = (TextView) this.findView(R.id.cancel_action);
        cancelView.setOnClickListener(this);
        searchEdit = (EditText) this.findView(R.id.et_search);
        searchResultText = (TextView) this.findView(R.id.tv_search_result);
        closeView = (ImageView) this.findView(R.id.img_close);
        closeView.setOnClickListener(this);


        searchEdit.addTextChangedListener(new TextWatcher() {
            // Holds the text from before each edit so onTextChanged can tell whether anything
            // changed.
            String previousText = "";
            String currentText = "";

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.currentText = s.toString();
                // Filtering runs only when the text really changed. A setText with the current
                // text, as in onBindView, does nothing here.
                if (!TextUtils.equals(previousText, currentText)) {
                    searchText = searchEdit.getText().toString();
                    // Clearing the field hides the close button and empties the results;
                    // updateSearchResultView then hides both the list and the no-result layout
                    // because searchText is empty.
                    if (TextUtils.isEmpty(searchText)) {
                        closeView.setVisibility(View.GONE);
                        filteredContacts.clear();
                        updateSearchResultView();
                    } else {
                        closeView.setVisibility(View.VISIBLE);
                        // Each keystroke filters all contacts again, not just the previous
                        // results.
                        filterContacts(searchText);
                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Picks one of three states: results show the list, an empty query shows neither list nor
     * message, and a non-empty query without results shows a message with the query colored.
     */
    public final void updateSearchResultView() {
        if (filteredContacts != null && filteredContacts.size() > 0) {

            // Any filtered contact whose user, or its part before "@", equals a selected username
            // (ignoring case) is marked "1". This loop only sets "1" and never resets to "0".
            for (int i = 0; i < selectedList.size(); i++) {
                for (int j = 0; j < filteredContacts.size(); j++) {
                    if (isSameUser(filteredContacts.get(j).getUser(), selectedList.get(i).getFriendUsername())) {
                        filteredContacts.get(j).setIsMultiMuc("1");
                    }
                }
            }
            noResultLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            if (TextUtils.isEmpty(searchText)) {
                noResultLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
            } else {
                noResultLayout.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
                // Message is the no-result string, the query in curly quotes, then the suffix
                // string.
                String format = getResources().getString(R.string.search_no_result) + "“" + searchText + "”" + getResources().getString(R.string.search_no_chat_result);
                searchResultText.setText(format);
                // The colored span runs from start for searchText.length() characters; for
                // example, query "ab" in English colors indices 3 to 5.
                int start = 3;
                if (TextUtils.equals(AppUtils.getAppLanguage(appContext), "English")) {
                    start = 3;
                } else {
                    start = 5;
                }
                // 创建 SpannableStringBuilder 并设置样式
                SpannableStringBuilder ssb = new SpannableStringBuilder(format);

                // 创建 ClickableSpan
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {

                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);

                        ds.setColor(getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false); // 不添加下划线
                    }
                };

                // 应用 ClickableSpan 到指定的文本部分
                ssb.setSpan(clickableSpan, start, start + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Replaces the plain text set above with the same text carrying the span.
                searchResultText.setText(ssb);
                searchResultText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }


    /**
     * Example: contactUser "Bob@host" and username "bob" match through the part before "@"; a
     * contactUser without "@" is compared whole, ignoring case.
     */
    private static boolean isSameUser(String contactUser, String username) {
        int at = contactUser.indexOf("@");
        String prefix = at >= 0 ? contactUser.substring(0, at) : contactUser;
        return contactUser.equalsIgnoreCase(username) || prefix.equalsIgnoreCase(username);
    }

    // Case-insensitive position of the first occurrence of search in text, or null if absent.
    public static Integer indexOfMatch(String text, String search) {
        // Pattern.quote makes the search literal, so characters such as "." or "(" match only
        // themselves.
        search = search.toLowerCase();
        text = text.toLowerCase();
        Matcher matcher = Pattern.compile(Pattern.quote(search)).matcher(text);
        return matcher.find() ? matcher.start() : null;
    }

    /**
     * Needs appContext and resultList, so onBindView calls it after initViews.
     */
    public final void initRecyclerView() {
        layoutManager = new LinearLayoutManager(appContext);
        resultList.setLayoutManager(layoutManager);
        resultList.addItemDecoration(new DividerDecoration(1, appContext.getResources().getColor(R.color.gray_item_bg)));
        // The adapter shares filteredContacts by reference, so later refills need only
        // notifyDataSetChanged.
        adapter = new ContactAdapter(filteredContacts);
        resultList.setAdapter(adapter);
    }

    /**
     * Reads every ContactEntityAddress row once; all searching afterwards happens in memory.
     */
    public final void loadContacts() {
        List<ContactEntityAddress> listAllFriend = ChatServices.getInstance().getChatDatabase().queryAll(ContactEntityAddress.class);
        allContacts = listAllFriend;
    }

    /**
     * A contact is kept only when name, enName and chineseName are all non-empty and one of them
     * contains keyword; name and chineseName match case-sensitively, enName ignoring case, so "li"
     * matches enName "Lily".
     */
    public final void filterContacts(String searchText) {
        filteredContacts.clear();
        keyword = JianFan.f2j(searchText);
        if (allContacts != null && allContacts.size() > 0)
            for (ContactEntityAddress contact : allContacts) {
                if (contact.getName() != null && !TextUtils.isEmpty(contact.getName()) && contact.getEnName() != null && contact.getChineseName() != null && !TextUtils.isEmpty(contact.getEnName()) && !TextUtils.isEmpty(contact.getChineseName()) &&
                        (contact.getName().contains(keyword)
                                || contact.getEnName().toLowerCase().contains(keyword.toLowerCase())
                                || contact.getChineseName().contains(keyword)
                        )) {
                    filteredContacts.add(contact);
                }
            }


        // Runs even when allContacts is null or empty, which then gives the no-result message for
        // a non-empty query.
        updateSearchResultView();
    }


    @Override
    public void onClick(View view) {
        // Cancel hides the keyboard and pops; close empties the field, and the text watcher then
        // hides the close button and clears the results.
        int id = view.getId();
        if (id == R.id.cancel_action) {
            KeyboardUtils.hideSoftInput(getActivity());
            this.pop();
        } else if (id == R.id.img_close) {
            searchEdit.setText("");
        }

    }

    @Override
    public void onSupportVisible() {
        // Hides the keyboard whenever this fragment becomes visible again.
        ActivityUtil.release(this.getActivity());
        hideSoftInput();
        super.onSupportVisible();
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        // Order matters: appContext must be set before the views and adapter use it, and the views
        // must exist before the adapter is attached.
        appContext = this.getContext();
        activity = this.getActivity();
        AppUtils.getAppLanguage(appContext);
        initViews();
        initRecyclerView();
        loadContacts();
        // The fragment must be created with arguments, since getArguments() is used without a null
        // check; a missing "SelectList" becomes an empty list below.
        selectedList = (List<ChatRecord>) getArguments().getSerializable("SelectList");
        isMore = getArguments().getString("isMore");
        if (selectedList == null) {
            selectedList = new ArrayList<>();
        }
        // When the view is rebuilt while searchText holds a query, the new field goes from empty
        // to that text, so the watcher filters again and restores the results.
        searchEdit.setText(searchText);
        // The 100 ms delay lets the view attach before the field takes focus and the keyboard is
        // requested.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    // 获取焦点并弹出软键盘
                    searchEdit.requestFocus();
                    inputMethodManager.showSoftInput(searchEdit, 0);
                }
            }
        }, 100L);
    }

    @Override
    public void onSupportInvisible() {
        // Hides the keyboard when another fragment covers this one.
        hideSoftInput();
        super.onSupportInvisible();
    }

    @Override
    public Object setLayout() {
        return R.layout.forward_search_friend_frg;
    }

    /**
     * Renders filteredContacts; every row reads isMore, keyword and selectedList from the
     * enclosing fragment.
     */
    public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<ContactEntityAddress> contacts;

        public ContactAdapter(List<ContactEntityAddress> contacts) {
            this.contacts = contacts;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(appContext).inflate(R.layout.forward_search_item_friend, parent, false);
            return new ContactViewHolder(view);
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ContactViewHolder) {
                ContactEntityAddress model = contacts.get(position);
                // The check icon appears only in multi-select mode, empty for "0" and checked for
                // "1".
                if (TextUtils.equals(isMore, "1")) {
                    ((ContactViewHolder) holder).checkView.setVisibility(View.VISIBLE);
                    if (TextUtils.equals(model.getIsMultiMuc(), "0")) {
                        ((ContactViewHolder) holder).checkView.setImageResource(R.drawable.circle_check_no);
                    } else if (TextUtils.equals(model.getIsMultiMuc(), "1")) {
                        ((ContactViewHolder) holder).checkView.setImageResource(R.drawable.circle_check_yes);
                    }
                } else {
                    ((ContactViewHolder) holder).checkView.setVisibility(View.GONE);
                }

                // Avatars are looked up by the part of the user before the first "@"; two fixed
                // users get bundled icons and all others load from the avatar base path plus the
                // lowercased user.
                String user = "";
                if (model.getUser().contains("@")) {
                    user = model.getUser().substring(0, model.getUser().indexOf("@"));
                } else {
                    user = model.getUser();
                }
                if (TextUtils.equals(user, "xxt001")) {
                    com.bumptech.glide.Glide.with(appContext).load(R.mipmap.logo).apply(requestOptions).into(((ContactViewHolder) holder).avatarView);
                } else if (TextUtils.equals(user, "warn")) {
                    com.bumptech.glide.Glide.with(appContext).load(R.mipmap.warn_icon).apply(requestOptions).into(((ContactViewHolder) holder).avatarView);
                } else {
                    ImageMemoryCache.getInstance(appContext.getApplicationContext()).displayWithLowercasePath(FileUtils2.getAvatarBasePath() + "/" + user.toLowerCase(), ((ContactViewHolder) holder).avatarView, requestOptions, user);
                }
                ((ContactViewHolder) holder).nicknameView.setText(model.getName() + " (" + model.getEnName() + ")");

                // Display text is "name (enName)"; for example "Li Lei (Lily)" with keyword "lil"
                // gives a match at 8, so indices 8 to 11 are colored.
                SpannableStringBuilder ssb = new SpannableStringBuilder(((ContactViewHolder) holder).nicknameView.getText().toString());

                ClickableSpan clickableSpan = new ClickableSpan() {

                    @Override
                    public void onClick(@NonNull View widget) {

                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);

                        ds.setColor(appContext.getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false); // 不添加下划线
                    }
                };

                // 应用 ClickableSpan 到指定的文本部分
                Integer matchStart = indexOfMatch(((ContactViewHolder) holder).nicknameView.getText().toString(), keyword);
                // No span when keyword matched only chineseName and so is absent from the display
                // text.
                if (matchStart != null) {
                    ssb.setSpan(clickableSpan, matchStart,
                            matchStart.intValue() + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                ((ContactViewHolder) holder).nicknameView.setText(ssb);
                ((ContactViewHolder) holder).nicknameView.setMovementMethod(LinkMovementMethod.getInstance());

                // 设置点击事件
                ((ContactViewHolder) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any row tap changes the cancel text to the group_setting_03 string.
                        cancelView.setText(getResources().getString(R.string.group_setting_03));
                        if (TextUtils.equals(isMore, "1")) {
                            // An unchecked contact becomes checked and gets a ChatRecord whose
                            // username is the part before "@" in lower case, or the whole user
                            // unchanged when there is no "@".
                            if (TextUtils.equals(model.getIsMultiMuc(), "0")) {
                                filteredContacts.get(position).setIsMultiMuc("1");
                                adapter.notifyItemChanged(position);
                                ChatRecord chatRecord = new ChatRecord();
                                String user = "";
                                if (model.getUser().contains("@")) {
                                    user = model.getUser().substring(0, model.getUser().indexOf("@")).toLowerCase();
                                } else {
                                    user = model.getUser();
                                }
                                chatRecord.setFriendUsername(user);
                                chatRecord.setMulti(false);
                                chatRecord.setFriendNickname(model.getName());
                                selectedList.add(chatRecord);
                            } else if (TextUtils.equals(model.getIsMultiMuc(), "1")) {
                                // A checked contact becomes unchecked, and the loop below removes
                                // its record.
                                filteredContacts.get(position).setIsMultiMuc("0");
                                adapter.notifyItemChanged(position);

                                // Removes only the first selected record whose username matches
                                // this contact's user, using the same rule as the marking loop
                                // above.
                                for (int i = 0; i < selectedList.size(); i++) {
                                    if (isSameUser(model.getUser(), selectedList.get(i).getFriendUsername())) {
                                        selectedList.remove(i);
                                        break;
                                    }
                                }
                            }
                        } else {
                            // In single-select mode the tapped contact goes straight to the
                            // callback and the search closes.
                            callback.onContactSelected(model);
                            pop();
                        }

                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }

        /**
         * Holds the row views that onBindViewHolder fills; parentLayout takes the row's tap
         * handler.
         */
        public class ContactViewHolder extends RecyclerView.ViewHolder {

            public View rootView;
            public LinearLayout parentLayout;
            public ImageView avatarView;
            public TextView nicknameView;
            public ImageView checkView;

            public ContactViewHolder(@NonNull View itemView) {
                super(itemView);
                rootView = itemView;
                parentLayout = itemView.findViewById(R.id.ly_parent);
                avatarView = itemView.findViewById(R.id.iv_chat_avatar);
                nicknameView = itemView.findViewById(R.id.chat_friend_nickname);
                TextView messageView = itemView.findViewById(R.id.chat_message);
                checkView = itemView.findViewById(R.id.contact_check);
            }
        }
    }
}

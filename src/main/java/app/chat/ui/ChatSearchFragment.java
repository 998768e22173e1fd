/*
 * Searches one conversation's recent messages for a literal keyword and lists the matches with the
 * keyword colored. onBindView reads the "ChatUser" argument, binds the views, then calls
 * setupResults, which loads the messages once into allMessages and resolves the display name
 * before attaching an adapter over matchedMessages. Pressing the keyboard search action calls
 * searchMessages, which refills matchedMessages and either hands it to the adapter or shows a
 * no-result hint. Tapping a result stores its time in a static field of another fragment and
 * reopens the chat, so bindViews must run before setupResults, and setupResults before any search.
 */
package app.chat.ui;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.GroupBean;

import app.chat.service.ChatQueries;
import app.chat.service.ChatServices;
import app.config.HorizontalAnimFragment;
import app.util.ActivityUtil;
import app.chat.paging.FixedViewHolder;
import app.chat.paging.HeaderFooterAdapter;
import app.ui.recycler.decor.DividerDecoration;
import app.util2.DateUtils;
import app.util.file.FileUtils2;
import app.image.cache.ImageMemoryCache;
import app.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天记录查询页面
 */
public class ChatSearchFragment extends HorizontalAnimFragment implements View.OnClickListener
{

    public Context context;
    /**
     * Self reference so that itemClickListener, an anonymous class, can pass this fragment to
     * ChatLauncher.
     */
    public ChatSearchFragment fragment;

    public EditText searchInput;

    public TextView cancelButton;
    public ImageView clearButton;

    public LinearLayout noResultLayout;
    public TextView resultHint;

    public RecyclerView resultList;

    public LinearLayoutManager layoutManager;
    public SearchResultAdapter adapter;

    public ChatUser chatUser;
    /**
     * Last submitted query, null until the first search; searchMessages sets it before the adapter
     * binds rows, because each row reads its length to size the highlight.
     */
    @Nullable
    public String keyword;

    /**
     * Looked up only for one-to-one chats; stays null for group chats and when no contact row
     * matches.
     */
    public ContactEntityAddress contact;
    /**
     * Set only for group chats; it is shown as the nickname on rows whose username is empty or
     * whose message is a group message.
     */
    public String displayName;

    /**
     * Loaded once in setupResults and never reassigned, so every search filters this in-memory
     * list and does not see messages that arrive later.
     */
    public List<ChatMessage> allMessages = null;
    /**
     * The adapter holds this same list instance, and searchMessages clears and refills it for each
     * query.
     */
    public List<ChatMessage> matchedMessages = new ArrayList<>();

    public List<GroupBean> groups = new ArrayList<>();

    /**
     * Center-crop followed by corners of radius 20, shared by every avatar load in the result
     * rows.
     */
    public RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));

    @Override
    public Object setLayout() {
        return R.layout.data_search_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View frgView)
    {
        this.context = getContext();
        getActivity();
        this.fragment = this;
        new ProgressDialog(this.context);
        // The "ChatUser" parcelable is required, because setupResults dereferences chatUser right
        // away.
        this.chatUser = this.getArguments().getParcelable("ChatUser");
        // bindViews must come first, because setupResults shows the keyboard on searchInput and
        // attaches the adapter to resultList.
        this.bindViews();
        this.setupResults();
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.cancel_action)
        {
            KeyboardUtils.hideSoftInput(this.getActivity());
            this.pop();
        }
        else if (id == R.id.img_clear_content)
        {
            // Emptying the field fires the text watcher, which hides this clear button again.
            this.searchInput.setText("");
        }
    }

    /**
     * Renders one matched message per row: an avatar, a nickname, the content with its first
     * keyword occurrence colored, and a short time.
     */
    public class SearchResultAdapter extends HeaderFooterAdapter<ChatMessage> {
        public class ResultViewHolder extends FixedViewHolder
        {
            public ImageView avatar;
            public TextView nickname;
            public TextView message;
            public LinearLayout parent;
            public TextView time;

            public ResultViewHolder(View itemView)
            {
                super(itemView);
                avatar = itemView.findViewById(R.id.iv_chat_avatar);
                nickname = itemView.findViewById(R.id.chat_friend_nickname);
                message = itemView.findViewById(R.id.chat_message);
                parent = itemView.findViewById(R.id.ly_parent);
                time = itemView.findViewById(R.id.chat_time);
            }
        }
        
        public Context context;

        public SearchResultAdapter(Context context, List<ChatMessage> items)
        {
            super(items);
            this.context = context;
        }

        @Override
        public FixedViewHolder createItemViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            View view = inflater.inflate(R.layout.data_search_frg_item, parent, false);
            return new ResultViewHolder(view);
        }

        @Override
        public void bindItem(FixedViewHolder holder, int position, ChatMessage item1, ChatMessage item2)
        {
            if (holder instanceof ResultViewHolder)
            {
                ResultViewHolder resultHolder = (ResultViewHolder) holder;
                String username = item1.getFriendUsername();
                if(TextUtils.isEmpty(username) || item1.isMulti())
                {
                    // A null username becomes an empty path segment, so toLowerCase is never
                    // called on null.
                    ImageMemoryCache.getInstance(this.context.getApplicationContext()).display(FileUtils2.getAvatarPath() + "/" + (username == null ? "" : username.toLowerCase()), resultHolder.avatar, requestOptions,username);
                    resultHolder.nickname.setText(displayName);
                } else {
                    if(TextUtils.equals(username,"xxt001"))
                    {
                        Glide.with(context).load(R.mipmap.logo).apply(requestOptions).into(resultHolder.avatar);
                    }
                    else if (TextUtils.equals(username,"warn"))
                    {
                        Glide.with(context).load(R.mipmap.warn_icon).apply(requestOptions).into(resultHolder.avatar);
                    }else
                    {
                        ImageMemoryCache.getInstance(ChatSearchFragment.this.context.getApplicationContext()).displayWithLowercasePath(FileUtils2.getAvatarPath()+"/"+username,resultHolder.avatar,requestOptions,username);
                    }
                    // The nickname is set here only when a contact with a non-empty name was
                    // found.
                    if(contact!=null && !TextUtils.isEmpty(contact.getName())) {
                        if (TextUtils.equals(contact.getName(),contact.getEnName()))
                        {
                            resultHolder.nickname.setText(contact.getName());
                        }
                        else {
                            resultHolder.nickname.setText(contact.getName() + " (" + contact.getEnName() +")");
                        }
                    }
                }
                resultHolder.message.setText(item1.getContent());
                // The builder is made from the plain string just set, so the span goes onto fresh
                // text.
                SpannableStringBuilder builder = new SpannableStringBuilder(resultHolder.message.getText().toString());
                // This span is used only for how it draws, with the key color and no underline;
                // its click does nothing.
                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                    }
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);
                    }
                };
                // The span covers the first literal match. For content "see you soon" and keyword
                // "you", the index is 4 and the span runs 4..7; rows come from searchMessages,
                // whose contains check ensures a match exists.
                builder.setSpan(clickSpan, indexOfKeyword(item1.getContent(), keyword), indexOfKeyword(item1.getContent(), keyword)+keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                resultHolder.message.setText(builder);
                // LinkMovementMethod lets the span receive touches, and it takes over taps on the
                // text, so the listener below forwards them to the row's parent.
                resultHolder.message.setMovementMethod(LinkMovementMethod.getInstance());
                resultHolder.message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The message view is tagged as well; the parent click that follows then
                        // runs itemClickListener with the parent's own tag.
                        view.setTag(item1);
                        resultHolder.parent.performClick();
                    }
                });
                resultHolder.time.setText(DateUtils.formatShortTimeString(this.context,item1.getDatetime()));
                // itemClickListener reads this tag to know which message was tapped.
                resultHolder.parent.setTag(item1);
                resultHolder.parent.setOnClickListener(itemClickListener);
            }

        }
    }

    /**
     * Hides the keyboard, writes the tapped message's datetime into HISTORY_DATE, a static field
     * of another fragment, then opens the chat for this fragment's chatUser.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            KeyboardUtils.hideSoftInput(getActivity());
            ChatMessage msg = (ChatMessage)view.getTag();
            com.zentaria.dallas_mo.message.GroupCalendarFragment.HISTORY_DATE = msg.getDatetime();
            ChatLauncher.openChat(fragment,chatUser,null);
        }
    };


    /**
     * Start of the first literal occurrence of the keyword in the text, or null if absent.
     */
    public static Integer indexOfKeyword(String title, String keyword) {
        // Pattern.quote makes regex metacharacters literal, so the keyword "a.b" matches only
        // "a.b" and not "axb".
        Pattern pattern = Pattern.compile(Pattern.quote(keyword));
        Matcher matcher = pattern.matcher(title);
        if (matcher.find()){
            return matcher.start();
        }
        return null;
    }

    /**
     * Parses the group list stored as JSON in preferences, drops null entries, and replaces groups
     * only when something remains; an empty preference leaves groups as it was.
     */
    public final void loadGroups()
    {
        String group = AppPrefs.getGroupData();
        if (!TextUtils.isEmpty(group))
        {
            List<GroupBean>  list = JSON.parseArray(group,GroupBean.class);
            // removeAll with a singleton set holding null removes every null element, not only the
            // first one.
            Set<GroupBean> set = Collections.singleton(null);
            list.removeAll(set);
            if (list.size()>0 && list != null)
            {
                groups.clear();
                groups.addAll(list);
            }
        }
    }

    /**
     * The soft keyboard is hidden before the superclass call, here and in onSupportInvisible.
     */
    @Override
    public void onSupportVisible() {
        ActivityUtil.update(getActivity());
        hideSoftInput();
        super.onSupportVisible();
    }

    @Override
    public void onSupportInvisible() {
        hideSoftInput();
        super.onSupportInvisible();
    }

    /**
     * Reloads groups on each call, then returns the localized name of the first group whose name
     * equals code; the language preference chooses which field is returned. When the list is empty
     * or nothing matches, code is returned unchanged.
     */
    public final String localizeGroupName(@Nullable String code)
    {
        loadGroups();
        if (groups != null && groups.size() > 0)
        {
            for (int i=0; i<groups.size(); i++)
            {
                if (groups.get(i) != null)
                {
                    if (TextUtils.equals(groups.get(i).getName(),code))
                    {
                        String languageString;
                        if (AppPrefs.getLanguageType().equals("English"))
                        {
                            return groups.get(i).getNaturalname();
                        }
                        else if (AppPrefs.getLanguageType().equals("TraditionalChinese"))
                        {
                            return groups.get(i).getTraditionalName();
                        }
                        else if (AppPrefs.getLanguageType().equals("SimplifiedChinese"))
                        {
                            return groups.get(i).getChineseName();
                        }
                        else if (AppPrefs.getLanguageType().equals("FollowSystem"))
                        {
                            // Language and country are joined with nothing between them, so zh
                            // plus TW gives "zhTW", which selects the traditional name; any other
                            // pair, such as "frFR", falls back to the Chinese name.
                            languageString = context.getResources().getConfiguration().locale.getLanguage() + context.getResources().getConfiguration().locale.getCountry();
                            if (TextUtils.equals(languageString,"zhCN"))
                            {
                                return groups.get(i).getChineseName();
                            }
                            else if (TextUtils.equals(languageString,"zhTW"))
                            {
                                return groups.get(i).getTraditionalName();
                            }
                            else if (TextUtils.equals(languageString,"enUS"))
                            {
                                return groups.get(i).getNaturalname();
                            }
                            else
                            {
                                return groups.get(i).getChineseName();
                            }
                        }
                        else
                        {
                            // For an unknown language setting the raw name is returned, and it
                            // equals code.
                            return groups.get(i).getName();
                        }
                    }
                    else
                    {
                        // A mismatch on the last element returns code, the same result as falling
                        // through the loop.
                        if (i == (groups.size()-1))
                        {
                            return code;
                        }
                        continue;
                    }
                }
            }
        }
        return code;
    }

    public final void setupResults()
    {
        allMessages = ChatQueries.listRecentMessages(this.chatUser);
        if (this.chatUser.isMulti())
        {
            displayName = localizeGroupName(this.chatUser.getFriendUsername());
        }
        else {
            // Finds the contact row whose user column is the friend username plus a fixed domain
            // suffix, taking the first row in default order.
            this.contact = ChatServices.getInstance().getChatDatabase().queryFirstOrdered(ContactEntityAddress.class, "user=?", new String[]{this.chatUser.getFriendUsername() + "@chat.example"}, null, null);
        }
        // The keyboard opens on the search field so the user can type right away.
        KeyboardUtils.showSoftInput(this.searchInput);

        this.layoutManager = new LinearLayoutManager(this.getContext());
        this.resultList.setLayoutManager(this.layoutManager);
        DividerDecoration itemDecoration = new DividerDecoration();
        this.resultList.addItemDecoration(itemDecoration);
        // The adapter shares matchedMessages, which stays empty until the first search.
        this.adapter = new SearchResultAdapter(this.context, this.matchedMessages);
        this.resultList.setAdapter(this.adapter);
    }

    public final void bindViews()
    {
        this.noResultLayout = (LinearLayout) this.findView(R.id.ll_no_result);
        this.resultList = (RecyclerView) this.findView(R.id.mrv_result);
        this.cancelButton = (TextView) this.findView(R.id.cancel_action);
        this.resultHint = (TextView) this.findView(R.id.tv_show_result);
        this.cancelButton.setOnClickListener(this);
        this.clearButton = (ImageView) this.findView(R.id.img_clear_content);
        this.clearButton.setOnClickListener(this);
        this.searchInput = (EditText) this.findView(R.id.et_search);
        // The clear button starts hidden, and the text watcher below toggles it as text changes.
        this.clearButton.setVisibility(View.GONE);
        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the search action is handled and consumed by returning true; other actions
                // return false so the default handling still runs.
                if (i == EditorInfo.IME_ACTION_SEARCH)
                {
                    // This check does not trim, so whitespace-only text is still searched; only a
                    // truly empty field shows the toast.
                    if (!TextUtils.isEmpty(searchInput.getText().toString()))
                    {
                        searchMessages(searchInput.getText().toString());
                        KeyboardUtils.hideSoftInput(getActivity());
                    }
                    else {
                        Toast.makeText(context,"请输入搜索内容!",Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Here the text is trimmed, so whitespace-only input keeps the clear button
                // hidden.
                if (TextUtils.isEmpty(charSequence.toString().trim()))
                {
                    clearButton.setVisibility(View.GONE);
                }else{
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Keeps messages of type 0 whose content contains the keyword, using the case-sensitive
     * String.contains. keyword is assigned first because the adapter's rows read it while binding.
     */
    public final void searchMessages(String content)
    {
        this.keyword = content;
        this.matchedMessages.clear();
        if ((this.allMessages != null)&&(this.allMessages.size() > 0))
        {
            for(int i=0; i<this.allMessages.size(); i++)
            {
                // Messages of any type other than 0 are skipped, whatever their content.
                if ((this.allMessages.get(i).getMessageType() == 0)&&(this.allMessages.get(i).getContent().contains(this.keyword)))
                {
                    this.matchedMessages.add(this.allMessages.get(i));
                }
            }
        }
        if ((this.matchedMessages != null)&&(this.matchedMessages.size() > 0))
        {
            this.noResultLayout.setVisibility(View.GONE);
            this.resultList.setVisibility(View.VISIBLE);
            // The list passed to the adapter is the same instance it already holds; setItems makes
            // it redraw.
            this.adapter.setItems(this.matchedMessages);
        }
        else {
            this.noResultLayout.setVisibility(View.VISIBLE);
            this.resultList.setVisibility(View.GONE);
            // The prefix before the keyword is five characters long, quote mark included, so the
            // keyword starts at index 5.
            String content1 = "没有找到“" + this.keyword + "”相关聊天记录";
            this.resultHint.setText(content1);
            SpannableStringBuilder builder = new SpannableStringBuilder(content1);
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                }
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.data_search_content_key));
                    ds.setUnderlineText(false);
                }
            };
            // For keyword "abc" the span runs from 5 to 8, coloring just the keyword inside the
            // quotes.
            builder.setSpan(clickSpan, 5, 5+this.keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.resultHint.setText(builder);
            this.resultHint.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}

/*
 * Searches one chat's stored text messages for a keyword and lists the matches under a header that
 * shows the chat partner or group. onViewCreated loads the cached group data, binds the header
 * from the "RECORD" argument and builds the list. It then puts the "KEYWORD" argument into the
 * search box, whose watcher runs queryMessages on every real text change. queryMessages refills
 * the shared messages list from the database, and updateResultView switches between the list, an
 * empty state and a no-result notice. Each row loads an avatar and looks up a VCard off the main
 * thread for the sender name, and tapping a row or the header opens the chat.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupBean;

import app.config.HorizontalAnimFragment;
import app.common2.BitmapUtils;
import app.prefs.AppPrefs;
import app.common2.AppUtils;
import app.chat.service.ChatQueries;
import app.chat.invite.XmppManager;
import app.image.cache.ImageMemoryCache;
import app.util.file.FileUtils2;
import app.util2.DateUtils;
import app.chat.image.DividerDecoration;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class SearchRecordFragment2 extends HorizontalAnimFragment implements View.OnClickListener {
    private Context context;
    private LinearLayout noResultLayout;
    private RecyclerView resultList;
    private TextView cancelAction;
    private EditText searchInput;

    private RelativeLayout parentLayout;
    private ImageView headIcon;
    private TextView nameView;
    private ImageView closeIcon;
    private TextView numView;
    private TextView keyView;
    private TextView searchResultView;
    private LinearLayoutManager layoutManager;

    private SearchRecordFragment2 searchFragment;
    private String keyword;
    private SearchRecordAdapter adapter;
    private ChatRecord record;
    /**
     * The header and every row use these options: a center crop, then corners rounded with radius
     * 20.
     */
    private RequestOptions imageOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));

    /**
     * There is only one list instance, and the adapter holds it too. queryMessages clears and
     * refills it rather than replacing it, so the adapter always reads the current results.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    /**
     * Holds the parsed group entries that localizeName reads. It stays null while no group data is
     * stored.
     */
    private List<GroupBean> groupList;

    @Override
    public Object setLayout() {
        return R.layout.home_search_record_item_frg;
    }

    @Override
    public void onViewCreated(@Nullable Bundle arguments, View v) {
        context = getContext();
        getActivity();
        searchFragment = this;

        //初始化分组数据
        String grList = AppPrefs.getGroupData();
        // The groups must be loaded before initViews, because localizeName uses them for group
        // headers. Null entries in the JSON array are removed so that later getName calls never
        // reach them.
        if (!TextUtils.isEmpty(grList)) {
            groupList = JSON.parseArray(grList, GroupBean.class);
            groupList.removeAll(Collections.singleton(null));
        }

        // The order matters here. initViews attaches the text watcher and setupRecyclerView
        // creates the adapter that updateResultView notifies, so both must run before setText
        // below starts the first search.
        initViews();
        setupRecyclerView();
        onInitData();

        keyword = getArguments().getString("KEYWORD");
        // Setting the text fires the watcher, so a non-empty keyword is searched at once. An empty
        // keyword leaves before and after equal, and no query runs.
        searchInput.setText(keyword);
    }


    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(context);
        resultList.setLayoutManager(layoutManager);
        resultList.addItemDecoration(new DividerDecoration(1, context.getResources().getColor(R.color.gray_item_bg)));
        adapter = new SearchRecordAdapter(messages);
        resultList.setAdapter(adapter);
    }

    private void onInitData() {
    }

    private void initViews() {
        new ProgressDialog(context);
        noResultLayout = findView(R.id.ll_no_result);
        resultList = findView(R.id.mrv_result);
        cancelAction = findView(R.id.cancel_action);
        cancelAction.setOnClickListener(this);
        searchInput = findView(R.id.et_search);
        parentLayout = findView(R.id.rl_parent);
        parentLayout.setOnClickListener(this);
        headIcon = findView(R.id.img_head_icon);
        nameView = findView(R.id.tv_name);
        closeIcon = findView(R.id.img_close);
        closeIcon.setOnClickListener(this);
        numView = findView(R.id.tv_num);
        keyView = findView(R.id.tv_key);
        searchResultView = findView(R.id.tv_search_result);

        // This is the chat being searched. Both the header below and every row click depend on it.
        record = getArguments().getParcelable("RECORD");

        // Single chats with a username: "xxt001" and "warn" get bundled icons. Any other user gets
        // the file in the avatar directory named by the lowercased username, or
        // BitmapUtils.loadImage when no such file decodes.
        if (!TextUtils.isEmpty(record.getFriendUsername()) && !record.isMulti()) {
            if (TextUtils.equals(record.getFriendUsername(), "xxt001")) {
                Glide.with(context)
                        .load(R.mipmap.logo)
                        .apply(imageOptions)
                        .into(headIcon);
            } else if (TextUtils.equals(record.getFriendUsername(), "warn")) {
                Glide.with(context)
                        .load(R.mipmap.warn_icon)
                        .apply(imageOptions)
                        .into(headIcon);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(FileUtils2.getAvatarDir() + "/" + record.getFriendUsername().toLowerCase());
                if (bitmap == null) {
                    BitmapUtils.loadImage(record.getFriendUsername(), headIcon, imageOptions, context);
                } else {
                    Glide.with(context)
                            .load(bitmap)
                            .apply(imageOptions)
                            .into(headIcon);
                }
            }

            // The name is shown once when the Chinese and English names are equal. Otherwise, for
            // example, "Wang" and "Tom" give "Wang (Tom)".
            String nickname = TextUtils.equals(record.getFriendChName(), record.getFriendEnName()) ? record.getFriendChName() : record.getFriendChName() + " (" + record.getFriendEnName() + ")";
            nameView.setText(nickname);
            keyView.setText(record.getFriendNickname());
        } else {
            // Group or unnamed chats: the file name is not lowercased here, and the default group
            // drawable is the fallback.
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtils2.getAvatarDir() + "/" + record.getFriendUsername());
            if (bitmap != null) {
                Glide.with(context)
                        .load(bitmap)
                        .apply(imageOptions)
                        .into(headIcon);
            } else {
                Glide.with(context)
                        .load(R.drawable.friends_group_list)
                        .apply(imageOptions)
                        .into(headIcon);
            }

            // For groups, both the name line and the key line show the localized group name.
            nameView.setText(localizeName(record.getFriendUsername()));
            keyView.setText(localizeName(record.getFriendUsername()));
        }

        searchInput.addTextChangedListener(new TextWatcher() {
            public String before = "";
            public String after = "";

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                after = arg0.toString();
                // before is captured in beforeTextChanged, so an edit that leaves the text
                // unchanged, such as replacing a character with the same one, runs no query.
                if (!TextUtils.equals(before, after)) {
                    keyword = searchInput.getText().toString();
                    // When the box is emptied, the results are cleared and the close icon is
                    // hidden. updateResultView then hides both the list and the notice, because
                    // keyword is empty.
                    if (TextUtils.isEmpty(keyword)) {
                        closeIcon.setVisibility(View.GONE);
                        messages.clear();
                        updateResultView();

                    } else {
                        closeIcon.setVisibility(View.VISIBLE);
                        // Each changed text runs a fresh query that replaces the whole result
                        // list.
                        queryMessages(keyword);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                before = arg0.toString();
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

    }

    /**
     * There are three states. Matches show the count and the list. No matches with an empty
     * keyword hide both views. No matches with a keyword show the notice with the keyword
     * highlighted.
     */
    private void updateResultView() {
        if (messages != null && messages.size() > 0) {
            // The text is the match count followed by a fixed suffix.
            numView.setText(messages.size() + "条相关聊天记录");
            noResultLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            numView.setText("0条相关聊天记录");
            if (TextUtils.isEmpty(keyword)) {
                noResultLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
            } else {
                noResultLayout.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
                String result = getResources().getString(R.string.search_no_result) + "“" + keyword + "”" + getResources().getString(R.string.search_no_chat_message);
                searchResultView.setText(result);

                // The span must start where the keyword begins inside result, which is after the
                // search_no_result text and the opening quote: 3 in English and 5 otherwise. For
                // example, the keyword "cat" in English colours offsets 3 to 6.
                int locate = 0;
                if (TextUtils.equals(AppUtils.getAppLanguage(context), "English")) {
                    locate = 3;
                } else {
                    locate = 5;
                }
                SpannableStringBuilder textBuilder = new SpannableStringBuilder(result);
                // The span only recolours the keyword and removes the underline; its click handler
                // does nothing.
                textBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);
                    }
                }, locate, locate + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchResultView.setText(textBuilder);
                searchResultView.setMovementMethod(LinkMovementMethod.getInstance());
            }

        }
    }

    private void queryMessages(String content) {

        //初始化分组数据
        String grList = AppPrefs.getGroupData();
        if (!TextUtils.isEmpty(grList)) {
            groupList = JSON.parseArray(grList, GroupBean.class);
            groupList.removeAll(Collections.singleton(null));
        }

        // This matches rows of this owner and partner whose message contains the text and whose
        // messageType is 0, oldest first. In the format string %% yields a literal %, so the
        // content "hi" becomes LIKE '%hi%'.
        String getAllMessageSql = "SELECT * FROM ChatMessage WHERE meUserName='%s' and friendUserName='%s' and message LIKE '%%%s%%' and messageType=0 ORDER BY mDatetime ASC";
        // quotes in the values are doubled so they stay inside the SQL literals
        String sql = String.format(getAllMessageSql, escapeQuotes(record.getMeUsername()), escapeQuotes(record.getFriendUsername()), escapeQuotes(content));
        List<ChatMessage> temp = ChatQueries.queryMessageListByName(sql);
        // The list is cleared and refilled in place, so the adapter's reference stays valid.
        messages.clear();
        for (int i = 0; i < temp.size(); i++) {
            messages.add(temp.get(i));
        }
        updateResultView();
    }

    private static String escapeQuotes(String value) {
        // For example, it's becomes it''s. A null value passes through as null, which
        // String.format then writes as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns the name matching the app language: English gives the natural name,
     * TraditionalChinese the traditional name, SimplifiedChinese the Chinese name, FollowSystem
     * goes by the device locale, and any other setting gives the raw getName. A name with no
     * matching group, or any name when no groups are loaded, comes back unchanged.
     */
    private String localizeName(String name) {
        if (groupList != null && groupList.size() > 0) {
            for (int i = 0; i < groupList.size(); i++) {
                if (groupList.get(i).getName().equals(name)) {
                    if (AppPrefs.getLanguageType().equals("English")) {
                        return groupList.get(i).getNaturalname();
                    } else if (AppPrefs.getLanguageType().equals("TraditionalChinese")) {
                        return groupList.get(i).getTraditionalName();
                    } else if (AppPrefs.getLanguageType().equals("SimplifiedChinese")) {
                        return groupList.get(i).getChineseName();
                    } else if (AppPrefs.getLanguageType().equals("FollowSystem")) {
                        // Language and country are joined, so zh with TW gives "zhTW" and the
                        // traditional name. Any locale other than zhCN, zhTW or enUS falls back to
                        // the Chinese name.
                        String lang = context.getResources().getConfiguration().locale.getLanguage() + context.getResources().getConfiguration().locale.getCountry();
                        if (TextUtils.equals(lang, "zhCN")) {
                            return groupList.get(i).getChineseName();
                        } else if (TextUtils.equals(lang, "zhTW")) {
                            return groupList.get(i).getTraditionalName();
                        } else if (TextUtils.equals(lang, "enUS")) {
                            return groupList.get(i).getNaturalname();
                        } else {
                            return groupList.get(i).getChineseName();
                        }
                    } else {
                        return groupList.get(i).getName();
                    }
                } else {
                    // This return fires only after the last entry fails to match, so it gives the
                    // same result as the final return below.
                    if (i == groupList.size() - 1) {
                        return name;
                    }
                }
            }
        }
        return name;

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel hides the keyboard before popping. The header opens the chat. Close empties the
        // text, which through the watcher hides the icon and clears the results.
        if (id == R.id.cancel_action) {
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if (id == R.id.rl_parent) {
            ChatLauncher.openChat(searchFragment, record, null);
        } else if (id == R.id.img_close) {
            searchInput.setText("");
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
    }

    /**
     * getItemCount reads the fragment's messages field and onBindViewHolder reads this field. Both
     * refer to the same list object, because the constructor is given that field.
     */
    public class SearchRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ChatMessage> messages;

        SearchRecordAdapter(List<ChatMessage> messages) {
            this.messages = messages;
        }

        @Override
        public int getItemCount() {
            return SearchRecordFragment2.this.messages.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecordViewHolder(LayoutInflater.from(context).inflate(R.layout.home_search_item_record, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof RecordViewHolder) {
                ChatMessage message = messages.get(position);
                // Holders are recycled, so the lookup left by the previous binding is cancelled.
                // Otherwise its late result could overwrite this row's name.
                if (((RecordViewHolder) holder).vCardSubscription != null) {
                    ((RecordViewHolder) holder).vCardSubscription.unsubscribe();
                    ((RecordViewHolder) holder).vCardSubscription = null;
                }
                // moreMsg is split on commas. parts[0] is the username used for the avatar file
                // and the VCard lookup, and parts[1] is the fallback name. With fewer than two
                // parts, neither the avatar nor the name is set.
                final String[] parts = message.getMoreMsg().split(",");

                if (parts.length > 1) {

                    // Single chats follow the header's special-user rules, but other avatars load
                    // through ImageMemoryCache using the lowercased path and the username.
                    if (!TextUtils.isEmpty(message.getFriendUsername()) && !message.isMulti()) {
                        if (TextUtils.equals(message.getFriendUsername(), "xxt001")) {
                            Glide.with(context)
                                    .load(R.mipmap.logo)
                                    .apply(imageOptions)
                                    .into(((RecordViewHolder) holder).avatar);
                        } else if (TextUtils.equals(message.getFriendUsername(), "warn")) {
                            Glide.with(context)
                                    .load(R.mipmap.warn_icon)
                                    .apply(imageOptions)
                                    .into(((RecordViewHolder) holder).avatar);
                        } else {
                            ImageMemoryCache.getInstance(context.getApplicationContext()).displayWithLowercasePath(FileUtils2.getAvatarDir() + "/" + parts[0].toLowerCase(),
                                    ((RecordViewHolder) holder).avatar, imageOptions, parts[0]);
                        }

                        // The VCard is fetched on the IO scheduler and applied on the main thread.
                        // The name from moreMsg is shown until then, and stays when no VCard is found.
                        ((RecordViewHolder) holder).nicknameView.setText(parts[1]);
                        ((RecordViewHolder) holder).vCardSubscription = Observable.create(new Observable.OnSubscribe<VCard>() {
                            @Override
                            public void call(Subscriber<? super VCard> subscriber) {
                                VCard vCard = XmppManager.getInstance().getVCard(parts[0]);
                                if (vCard == null) {
                                    return;
                                }
                                subscriber.onNext(vCard);
                                subscriber.onCompleted();
                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<VCard>() {
                                    @Override
                                    public void call(VCard vCard) {
                                        // When the VCard has an English name the row shows
                                        // "Chinese (English)"; otherwise the name from moreMsg
                                        // stays.
                                        if (vCard == null || TextUtils.isEmpty(SmackExt.getEnname(vCard))) {
                                            ((RecordViewHolder) holder).nicknameView.setText(parts[1]);
                                        } else {
                                            String chName = SmackExt.getChinesename(vCard);
                                            ((RecordViewHolder) holder).nicknameView.setText(chName + " (" + SmackExt.getEnname(vCard) + ")");
                                        }
                                    }
                                });


                    } else {
                        // Group messages load the avatar from the lowercased file, or clear the
                        // view so a recycled row does not keep an earlier image.
                        Bitmap bitmap = BitmapFactory.decodeFile(FileUtils2.getAvatarDir() + "/" + parts[0].toLowerCase());
                        if (bitmap != null) {
                            Glide.with(context)
                                    .load(bitmap)
                                    .apply(imageOptions)
                                    .into(((RecordViewHolder) holder).avatar);
                        } else {
                            Glide.with(context).clear(((RecordViewHolder) holder).avatar);
                        }
                        ((RecordViewHolder) holder).nicknameView.setText(parts[1]);
                    }

                }

                ((RecordViewHolder) holder).timeView.setText(DateUtils.formatShortTimeString(context, message.getDatetime()));
                ((RecordViewHolder) holder).messageView.setText(message.getContent());
                ((RecordViewHolder) holder).messageView.setMovementMethod(LinkMovementMethod.getInstance());

                ((RecordViewHolder) holder).messageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before opening the chat, this stores the message time in
                        // GroupCalendarFragment.HISTORY_DATE. The chat opened is the searched
                        // record's chat, not one derived from the row.
                        KeyboardUtils.hideSoftInput(getActivity());
                        com.zentaria.dallas_mo.message.GroupCalendarFragment.HISTORY_DATE = message.getDatetime();
                        ChatLauncher.openChat(searchFragment, record, null);
                    }
                });

                ((RecordViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole row does the same as tapping the message text, which has a
                        // link movement method and so gets its own listener above.
                        KeyboardUtils.hideSoftInput(getActivity());
                        com.zentaria.dallas_mo.message.GroupCalendarFragment.HISTORY_DATE = message.getDatetime();
                        ChatLauncher.openChat(searchFragment, record, null);
                    }
                });

            }
        }

        public class RecordViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            ImageView avatar;
            TextView nicknameView;
            TextView messageView;
            TextView timeView;
            /**
             * Keeps the VCard lookup of the current binding, so the next bind can cancel it.
             */
            Subscription vCardSubscription;

            RecordViewHolder(View view) {
                super(view);
                rootView = view;
                LinearLayout parentLayout = view.findViewById(R.id.ly_parent);
                avatar = view.findViewById(R.id.iv_chat_avatar);
                nicknameView = view.findViewById(R.id.chat_friend_nickname);
                messageView = view.findViewById(R.id.chat_message);
                timeView = view.findViewById(R.id.chat_time);
            }
        }
    }


}

/*
 * Searches the stored chat history with one ChatUser for messages that contain a typed keyword,
 * and lists the matches with the keyword colored. onViewCreated reads the ChatUser from the
 * arguments. initViews then wires the search box and the clear and cancel buttons, and initList
 * attaches SearchResultAdapter to the shared messages list. The keyboard's search action runs
 * search, which reloads that user's messages through ChatMessageDao, filters them locally and
 * either refreshes the list or shows a no-result tip. Each result row loads an avatar and, for
 * one-to-one messages, a vCard on the io scheduler. Tapping a row stores the message time in
 * GroupCalendarFragment.HISTORY_DATE and opens the chat.
 */
package com.zentaria.dallas_mo.message;

import app.chat.ui.ChatLauncher;

import com.zentaria.dallas_core.smack.SmackExt;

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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.database.msgdatabase.ChatMessageDao;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.ui.helper.ActivityHelper;
import com.zentaria.dallas_core.ui.view.decoration.CommonItemDecoration;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.HeaderAndFooterAdapter;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.ViewHolder;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.util.msgutil.MessageTimeUtil;
import com.zentaria.dallas_core.xmpp.CardManager;
import com.zentaria.dallas_mo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DataSearchFragment extends DallasFragment implements View.OnClickListener {

    private Context context;
    private Activity activity;
    private RecyclerView resultList;
    private TextView cancelButton;
    private ImageView clearButton;
    private TextView resultTip;
    private LinearLayout noResultLayout;
    /**
     * Holds every message loaded by the last search, before filtering. Each search replaces it.
     */
    private List<ChatMessage> matchedMessages = null;
    /**
     * The same list object is passed to the adapter in initList and to setItems after each search.
     * search clears and refills it in place.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    /**
     * Lets the anonymous item click listener pass the fragment itself to ChatLauncher.openChat.
     */
    private DataSearchFragment self;
    /**
     * The last searched text. The adapter reads it to place the highlight, so it is set before the
     * list is refreshed.
     */
    private String keyword;
    private SearchResultAdapter adapter;
    private ChatUser chatUser;
    private LinearLayoutManager layoutManager;
    private ProgressDialog progressDialog;
    private EditText searchInput;
    private RequestOptions glideOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(20));


    @Override
    public Object getLayoutId() {
        return R.layout.data_search_frg;
    }

    @Override
    public void onViewCreated(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        context = getContext();
        activity = getActivity();
        self = this;
        progressDialog = new ProgressDialog(context);
        // The fragment must be created with arguments that carry a ChatUser parcelable under this
        // key. search queries messages for that user.
        chatUser = getArguments().getParcelable("ChatUser");
        initViews();
        initList();
    }

    private void initViews() {
        noResultLayout = findView(R.id.ll_no_result);
        resultList = findView(R.id.mrv_result);
        cancelButton = findView(R.id.cancel_action);
        resultTip = findView(R.id.tv_show_result);
        cancelButton.setOnClickListener(this);
        clearButton = findView(R.id.img_clear_content);
        clearButton.setOnClickListener(this);
        searchInput = findView(R.id.et_search);
        // Starts hidden because the input is empty. The text watcher toggles it from then on.
        clearButton.setVisibility(View.GONE);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search IME action is consumed by returning true. Other actions return
                // false so their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // This check uses the untrimmed text, so a query of only spaces is searched.
                    // The clear button's watcher, by contrast, trims and treats such text as
                    // empty.
                    if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                        search(searchInput.getText().toString());
                        KeyboardUtils.hideSoftInput(getActivity());
                    } else {
                        // Empty input shows a short toast, and no search runs.
                        Toast.makeText(context, "请输入搜索内容!", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initList() {
        // Opens the keyboard on the search box as soon as the list is set up.
        KeyboardUtils.showSoftInput(searchInput);
        layoutManager = new LinearLayoutManager(getContext());
        resultList.setLayoutManager(layoutManager);
        resultList.addItemDecoration(new CommonItemDecoration());
        adapter = new SearchResultAdapter(context, messages);
        resultList.setAdapter(adapter);
    }

    /**
     * Runs on the calling thread, which is the UI thread when started from the editor action. It
     * matches with case-sensitive String.contains, so the keyword "abc" matches "xabcx" but not
     * "ABC".
     */
    private void search(String value) {
        keyword = value;
        messages.clear();
        matchedMessages = ChatMessageDao.getMessages(chatUser);
        if (matchedMessages != null && matchedMessages.size() > 0) {
            for (int i = 0; i < matchedMessages.size(); i++) {
                //本地对数据筛选
                if (matchedMessages.get(i).getContent().contains(keyword)) {
                    messages.add(matchedMessages.get(i));
                }
            }
        }
        // When there are matches, the list is shown. Otherwise the list is hidden and the tip
        // names the keyword.
        if (messages != null && messages.size() > 0) {
            noResultLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            adapter.setItems(messages);
        } else {
            noResultLayout.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);

            String tip = "没有找到“" + keyword + "”相关聊天记录";
            resultTip.setText(tip);
            SpannableStringBuilder keyBuilder = new SpannableStringBuilder(tip);
            // The span's onClick does nothing; it only colors the keyword and removes the
            // underline.
            ClickableSpan keySpan = new ClickableSpan() {
                @Override
                public void onClick(View tv) {

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.data_search_content_key));
                    ds.setUnderlineText(false);
                }
            };
            // Highlight the keyword, which starts after the 5-character prefix of the tip
            keyBuilder.setSpan(keySpan, 5, keyword.length() + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            resultTip.setText(keyBuilder);
            // LinkMovementMethod lets the TextView handle touches on the ClickableSpan.
            resultTip.setMovementMethod(LinkMovementMethod.getInstance());
        }


    }

    @Override
    public void onPause() {
        // Hides the keyboard whenever the fragment leaves the foreground.
        hideSoftInput();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The keyboard is hidden on resume as well, for example after coming back from an opened
        // chat.
        ActivityHelper.hideSoftInput(getActivity());
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_action) {
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if (id == R.id.img_clear_content) {
            // Setting empty text fires onTextChanged, which hides the clear button again.
            searchInput.setText("");
        }
    }

    /**
     * Renders one ChatMessage per row from data_search_frg_item, with the keyword highlighted in
     * the content.
     */
    private class SearchResultAdapter extends HeaderAndFooterAdapter<ChatMessage> {
        private Context context;

        public SearchResultAdapter(Context context, List<ChatMessage> items) {
            super(items);
            this.context = context;
        }

        @Override
        public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.data_search_frg_item, parent, false);
            return new ResultViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(ViewHolder holder, int position, final ChatMessage chatMessage, final ChatMessage prevChatMessage) {
            if (holder instanceof ResultViewHolder) {
                ResultViewHolder resultViewHolder = (ResultViewHolder) holder;
                // One-to-one messages with a friend username get a cached or remote avatar plus a
                // vCard lookup for the English name. Group messages, or messages with an empty
                // friend username, take the else branch.
                if (!TextUtils.isEmpty(chatMessage.getFriendUsername()) && !chatMessage.isMulti()) {
                    // This one username shows the bundled logo instead of a user avatar.
                    if(TextUtils.equals(chatMessage.getFriendUsername(), "xxt001")){
                        Glide.with(context)
                                .load(R.mipmap.logo)
                                .apply(glideOptions)
                                .into(resultViewHolder.avatarView);
                    }else{
                        Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + chatMessage.getFriendUsername().toLowerCase());
                        if (bitmap == null) {
                            AvatarLoader.load(chatMessage.getFriendUsername(), resultViewHolder.avatarView, glideOptions, context);
                        } else {
                            Glide.with(context)
                                    .load(bitmap)
                                    .apply(glideOptions)
                                    .into(resultViewHolder.avatarView);
                        }
                    }
                    // The vCard is fetched on the io scheduler on every bind. If getVCard returns
                    // null, nothing is emitted and the nickname is not set during this bind.
                    Observable.create(new Observable.OnSubscribe() {
                        @Override
                        public void call(Object subscriber) {
                            loadVCard((Subscriber<VCard>) subscriber);
                        }

                        public void loadVCard(Subscriber<? super VCard> emitter) {
                            VCard vCard = CardManager.getInstance().getVCard(chatMessage.getFriendUsername());
                            if (vCard != null) {
                                emitter.onNext(vCard);
                                emitter.onCompleted();
                            }
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                        @Override
                        public void call(Object object) {
                            bindVCard((VCard) object);
                        }

                        public void bindVCard(VCard currentVCard) {
                            // The row may have been recycled for another message while the lookup
                            // ran. The tag is set at the end of this bind, before the main-thread
                            // callback can run, and must still be this message or the result is
                            // dropped.
                            if (resultViewHolder.parentLayout.getTag() != chatMessage) {
                                return;
                            }
                            if (currentVCard != null && !TextUtils.isEmpty(SmackExt.getEnname(currentVCard))) {
                                // The nickname is the second comma-separated field of moreMsg,
                                // used only when there are at least three fields: "a,B,c" gives
                                // "B", or "B (En)" when the vCard has an English name. With fewer
                                // fields the name part is empty.
                                resultViewHolder.nicknameView.setText((chatMessage.getMoreMsg().split(",").length > 2 ? chatMessage.getMoreMsg().split(",")[1] : "") + " (" + SmackExt.getEnname(currentVCard) + ")");
                            } else {
                                resultViewHolder.nicknameView.setText(chatMessage.getMoreMsg().split(",").length > 2 ? chatMessage.getMoreMsg().split(",")[1] : "");
                            }

                        }
                    });
                } else {
                    // Unlike the one-to-one branch, this path does not lower-case the file name
                    // and has no remote fallback. An uncached avatar clears the recycled row's image.
                    Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + chatMessage.getFriendUsername());
                    if (bitmap != null) {
                        Glide.with(context)
                                .load(bitmap)
                                .apply(glideOptions)
                                .into(resultViewHolder.avatarView);
                    } else {
                        Glide.with(context).clear(resultViewHolder.avatarView);
                    }
                    // Rows on this branch show the friend username itself as the nickname.
                    resultViewHolder.nicknameView.setText(chatMessage.getFriendUsername());
                }
                resultViewHolder.messageView.setText(chatMessage.getContent());
                // Rebuilt from the plain content just set, so the color span can be laid over it.
                SpannableStringBuilder keyBuilder = new SpannableStringBuilder(resultViewHolder.messageView.getText().toString());
                ClickableSpan keySpan = new ClickableSpan() {
                    @Override
                    public void onClick(View tv) {

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);
                    }
                };
                // The span starts at the first regex match of the quoted keyword. Pattern.quote
                // makes characters such as the dot match literally, so content "say hi." with
                // keyword "hi." gives a span from 4 to 7.
                keyBuilder.setSpan(keySpan, indexOfPattern(chatMessage.getContent(), Pattern.quote(keyword)), indexOfPattern(chatMessage.getContent(), Pattern.quote(keyword)) + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                resultViewHolder.messageView.setText(keyBuilder);
                resultViewHolder.messageView.setMovementMethod(LinkMovementMethod.getInstance());
                resultViewHolder.timeView.setText(MessageTimeUtil.formatTime(context, chatMessage.getDatetime()));
                // The tag links the row to its message for the click listener and for the vCard
                // staleness check above.
                resultViewHolder.parentLayout.setTag(chatMessage);
                resultViewHolder.parentLayout.setOnClickListener(itemClickListener);
            }
        }

        private class ResultViewHolder extends ViewHolder {
            private TextView nicknameView;
            private ImageView avatarView;
            private TextView messageView;
            private TextView timeView;
            private LinearLayout parentLayout;

            public ResultViewHolder(View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.iv_chat_avatar);
                nicknameView = itemView.findViewById(R.id.chat_friend_nickname);
                messageView = itemView.findViewById(R.id.chat_message);
                parentLayout = itemView.findViewById(R.id.ly_parent);
                timeView = itemView.findViewById(R.id.chat_time);
            }
        }
    }

    /**
     * Returns the start offset of the first regex match in matched, or null when nothing matches;
     * pattern "b" in "abcb" gives 1.
     */
    public static Integer indexOfPattern(String matched, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(matched);
        return matcher.find() ? matcher.start() : null;
    }

    /**
     * A single listener is shared by every row. The clicked row's tag supplies the message.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyboardUtils.hideSoftInput(getActivity());
            // Stores the tapped message's datetime in a static field of GroupCalendarFragment,
            // then opens the chat for the whole chatUser with null as the third argument.
            GroupCalendarFragment.HISTORY_DATE = ((ChatMessage)v.getTag()).getDatetime();
            ChatLauncher.openChat(self, chatUser, null);
        }
    };

}

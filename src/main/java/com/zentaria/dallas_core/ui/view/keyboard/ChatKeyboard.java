/*
 * Builds the chat input panel, which is a toolbox bar with emotion, more-function and quick-reply
 * popup panels above it. initView inflates the layout and finds the views. initKeyboard then calls
 * initListeners, which needs those views and wires every button, panel and adapter. Check-state
 * changes that the base layout reports through onCheckedChange switch panels, close the
 * quick-reply popup and size the content container to the soft keyboard height. Choosing fast
 * reply in the more-function panel opens the popup and loads the list from the server. Later add
 * or edit events arriving over EventBus reload it, and tapping a row inserts its text at the
 * cursor.
 */
package com.zentaria.dallas_core.ui.view.keyboard;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.activites.replay.AddReplayActivity;
import com.zentaria.dallas_core.activites.replay.EditReplayActivity;
import com.zentaria.dallas_core.bean.MessageEvent;
import com.zentaria.dallas_core.bean.ReplayBean;
import com.zentaria.dallas_core.ui.view.decoration.LinearLayoutManagerWrapper;
import com.zentaria.dallas_core.ui.view.keyboard.emotion.KeyBoardEmotionView;
import com.zentaria.dallas_core.util.msgutil.KeyBoardMoreFunType;
import com.zentaria.dallas_core.voice.RecordingVoiceView;

import app.adapter.ItemListAdapter;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.voice.VoiceRecorder.RecordCallback;
import app.common2.AppUtils;
import app.crypto.AesCipher;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;

import com.google.gson.Gson;
import androidx.core.content.ContextCompat;
import com.zentaria.dallas_core.ui.view.GridDividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Implements OnFunTypeSelectedListener because initListeners registers this view with moreFunView,
 * so item picks in that panel arrive in onFunTypeSelected.
 */
public class ChatKeyboard extends BaseKeyboardLayout implements KeyBoardMoreFunView.OnFunTypeSelectedListener {

    /**
     * Created in initListeners, so it is null until initKeyboard has run; it always displays the
     * replyList instance below.
     */
    public ReplyAdapter replyAdapter;
    /**
     * This one ArrayList instance is shared with replyAdapter and sent to EditReplayActivity.
     * requestReplyList clears and refills it in place rather than replacing it, so the adapter
     * keeps pointing at live data.
     */
    public List<ReplayBean.ListBean> replyList = new ArrayList<ReplayBean.ListBean>();
    /**
     * Its height is set to getSoftKeyboardHeight() whenever the emotion or more-function panel
     * opens, so a panel takes the space the soft keyboard used.
     */
    public View keyboardContentContainer;
    public KeyBoardToolBoxView toolBoxView;
    public KeyBoardEmotionView emotionView;
    public KeyBoardMoreFunView moreFunView;
    /**
     * Quick-reply popup; it is made VISIBLE together with moreFunShowing = true and hidden each
     * time that flag is cleared.
     */
    public RelativeLayout popupLayout;
    /**
     * May be null; every call through it in this class is null-checked.
     */
    public KeyboardOperateListener operateListener;
    public RecyclerView recyclerView;
    public LinearLayout addReplayLayout;
    public LinearLayout editReplayLayout;


    public ChatKeyboard(Context context) {
        super(context);
    }

    public ChatKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Created lazily by getRecordingVoiceView, not in initView.
     */
    public RecordingVoiceView recordingVoiceView;

    /**
     * On first call it builds a square overlay half the screen wide, centred, and adds it to the
     * root view; later calls return the same instance. Example: with a screen width of 1080 px the
     * overlay is 540 x 540 px.
     */
    private RecordingVoiceView getRecordingVoiceView() {
        if (recordingVoiceView == null) {
            int screenWidth = AppUtils.getScreenSizes().get(0);
            recordingVoiceView = new RecordingVoiceView(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            recordingVoiceView.setLayoutParams(params);
            ViewGroup viewGroup = (ViewGroup) getRootView();
            viewGroup.addView(recordingVoiceView);
        }
        return recordingVoiceView;
    }

    /**
     * Installed on the toolbox in initListeners; it turns recorder events into overlay state
     * changes and listener calls.
     */
    public class RecordFinishCallback extends RecordCallback {

        @Override
        public void onSaved(File savedFile) {
            if (savedFile != null) {
                // The saved file is not kept, so it is removed from disk here.
                savedFile.delete();
            }
            getRecordingVoiceView().hide();
        }

        /**
         * Passes the recorded file and its length to onVoiceSend, then hides the overlay.
         */
        @Override
        public void onProgress(File file, int length) {
            if (operateListener != null) {
                operateListener.onVoiceSend(file, length);
            }
            getRecordingVoiceView().hide();
        }

        /**
         * Notifies the listener with a null file and length 0 before showing the recording
         * overlay, so onVoiceSend implementations must accept a null file.
         */
        @Override
        public void onStart() {
            if (operateListener != null) {
                operateListener.onVoiceSend(null, 0);
            }
            getRecordingVoiceView().showRecordingVoice();
        }

        /**
         * Switches the overlay to its cancel state and leaves it on screen.
         */
        @Override
        public void onError() {
            getRecordingVoiceView().showCancelVoice();
        }
    }

    /**
     * Runs before initKeyboard; every view field is null until it has run. The isRegistered guard
     * matters because EventBus rejects a second register of the same subscriber, and
     * onAttachedToWindow registers too.
     */
    @Override
    public void initView(Context context) {
        inflate(context, R.layout.chat_keyboard_layout, this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        keyboardContentContainer = findViewById(R.id.keyboardContentContainer);
        toolBoxView = (KeyBoardToolBoxView) findViewById(R.id.keyboard_toolbox_view);
        moreFunView = (KeyBoardMoreFunView) findViewById(R.id.keyboard_more_fun_view);
        emotionView = (KeyBoardEmotionView) findViewById(R.id.keyboard_emotion_view);
        popupLayout = (RelativeLayout) findViewById(R.id.rel_popu);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        //recyclerview方向设置 竖直方向滑动
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(context, LinearLayoutManager.VERTICAL, false));
        // Draws a 1 dp light-gray divider between quick-reply rows.
        recyclerView.addItemDecoration(new GridDividerItemDecoration(getResources().getDimensionPixelSize(R.dimen.dp1),
                ContextCompat.getColor(context, R.color.light_gray)));
        addReplayLayout = findViewById(R.id.lin_add);
        editReplayLayout = findViewById(R.id.lin_edit);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void initKeyboard(Context context, View rootView) {
        super.initKeyboard(context, rootView);
        initListeners();
    }


    @Override
    public void onCheckedChange(View view, int buttonId) {
        super.onCheckedChange(view, buttonId);

        if (view instanceof CheckBox) {
            if (((CheckBox) view).isChecked()) {
                switch (buttonId) {
                    // Opening emotions closes any quick-reply popup and restores the more icon. It
                    // sizes the container and unchecks voice and more-function so that only one
                    // panel stays checked.
                    case 16:
                        //显示表情面板
                        moreFunShowing = false;
                        toolBoxView.getMoreFunButton().setBackgroundResource(R.drawable.lt_icon_more);
                        popupLayout.setVisibility(View.GONE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) keyboardContentContainer.getLayoutParams();
                        layoutParams.height = getSoftKeyboardHeight();
                        keyboardContentContainer.setLayoutParams(layoutParams);
                        toolBoxView.uncheckVoiceAndMoreFun();
                        break;
                    case 17:
                        //显示更多功能面板
                        if (moreFunShowing) {
                            moreFunShowing = false;
                            toolBoxView.getMoreFunButton().setBackgroundResource(R.drawable.lt_icon_more);
                            popupLayout.setVisibility(View.GONE);
                        } else {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) keyboardContentContainer.getLayoutParams();
                            params.height = getSoftKeyboardHeight();
                            keyboardContentContainer.setLayoutParams(params);
                            toolBoxView.uncheckVoiceAndEmotion();
                        }
                        break;
                    case 18:
                        toolBoxView.showNormalLayout();
                        break;
                    // Calls super.hideKeyboard directly, so resetToolbox in this class's override
                    // is skipped here.
                    case 0:
                        toolBoxView.uncheckMoreFunAndEmotion();
                        super.hideKeyboard();
                        break;
                }
            } else {
                // An open popup takes priority: unchecking any button while it shows only closes
                // the popup. For example, unchecking id 0 then does not bring up text input or the
                // soft keyboard.
                if (moreFunShowing) {
                    moreFunShowing = false;
                    toolBoxView.getMoreFunButton().setBackgroundResource(R.drawable.lt_icon_more);
                    popupLayout.setVisibility(View.GONE);
                } else if (buttonId == 0) {
                    toolBoxView.showTextInput();
                    showSoftKeyboard();
                } else if (buttonId == 18) {
                    toolBoxView.showTeamLayout();
                }
            }
        }
    }

    @Override
    public View getEvokeKeyBoardView() {
        return null;
    }

    public interface KeyboardOperateListener {
        void onMoreFunSelected(KeyBoardMoreFunType type);

        void onTextSend(String text);

        void onVoiceSend(File file, int second);

        void onVoiceCancel();

        void onEmotionSend(String emotion);
    }

    /**
     * toolBoxView must already exist, so call this only after initView. The emotion view gets the
     * listener read back from the toolbox, not the raw argument.
     */
    public void setKeyboardOperateListener(KeyboardOperateListener listener) {
        operateListener = listener;
        toolBoxView.setKeyboardOperateListener(listener);
        emotionView.setEmotionListener(toolBoxView.getKeyboardOperateListener());
    }

    public KeyBoardEmotionView getmEmotionView() {
        return emotionView;
    }

    public KeyBoardToolBoxView getmToolBoxView() {
        return toolBoxView;
    }

    public KeyBoardMoreFunView getmKeyBoardMoreView() {
        return moreFunView;
    }

    @Override
    public EditText getInputEditText() {
        return toolBoxView.getInputEditText();
    }

    @Override
    public View getKeyboradContentContainer() {
        return keyboardContentContainer;
    }

    @Override
    public void onFunTypeSelected(KeyBoardMoreFunType type) {
        if (operateListener != null) {
            operateListener.onMoreFunSelected(type);
        }
        switch (type) {
            case FUN_TYPE_FAST_REPLAY:
                //快捷回复
                moreFunShowing = true;
                toolBoxView.getMoreFunButton().setBackgroundResource(R.drawable.icon_fast_replay_cancel);
                popupLayout.setVisibility(View.VISIBLE);
                requestReplyList();
                break;
        }
    }

    @Override
    public void hideKeyboard() {
        super.hideKeyboard();
        toolBoxView.resetToolbox();
    }

    /**
     * Each panel is passed to registerPanel before its button is bound with bindToggleButton. The
     * team button is bound to the content container itself, not to a panel.
     */
    public final void initListeners() {
        toolBoxView.setRecordFinishListener(new RecordFinishCallback());
        moreFunView.setOnMoreFunItemClickListener(this);
        toolBoxView.getVoiceButton().setOnClickListener(this);
        toolBoxView.getmButtonTeam().setOnClickListener(this);

        toolBoxView.getMoreFunButton().setOnClickListener(this);
        registerPanel(moreFunView);
        bindToggleButton(toolBoxView.getMoreFunButton(), 17, moreFunView);

        toolBoxView.getEmotionButton().setOnClickListener(this);
        registerPanel(emotionView);
        bindToggleButton(toolBoxView.getEmotionButton(), 16, emotionView);
        bindToggleButton(toolBoxView.getmButtonTeam(), 18, keyboardContentContainer);

        // Emotions are written into the same EditText that the toolbox sends from.
        emotionView.setEditText(toolBoxView.getInputEditText());
        //添加快捷回复
        addReplayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AddReplayActivity.class);
                getContext().startActivity(intent);

            }
        });

        //编辑快捷回复
        editReplayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EditReplayActivity.class);
                // The cast to ArrayList works because replyList is created as an ArrayList and
                // never reassigned in this class.
                intent.putParcelableArrayListExtra("mlist", (ArrayList<? extends Parcelable>) replyList);
                getContext().startActivity(intent);

            }
        });
        replyAdapter = new ReplyAdapter(R.layout.item_fastrepaly, replyList);
        recyclerView.setAdapter(replyAdapter);
    }

    /**
     * Returns true only when it actually hid the keyboard, so a caller can tell whether anything
     * was dismissed.
     */
    public boolean dismissIfShowing() {
        if (isKeyboardShowing()) {
            hideKeyboard();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 刷新快捷回复列表
     */
    @Subscribe
    public void geteditpastereplay(MessageEvent messageEvent) {

        // Only the two finish markers trigger a reload; every other event is ignored.
        if (messageEvent == null) {
            return;
        }
        if (messageEvent.str.equals("editfinish") || messageEvent.str.equals("addfinish")) {
            requestReplyList();
        }
    }

    /**
     * 请求快捷回复内容列表
     */
    private void requestReplyList() {
        // The request carries the function name, the employee number and a language Type code.
        // English and any unrecognised language send E, TraditionalChinese sends F and
        // SimplifiedChinese sends J.
        WeakHashMap<String, Object> replyMap = new WeakHashMap<>();
        replyMap.put("Func", "聊天业务-Reply-getQuickReplyList");
        replyMap.put("EmpNo", AppPrefs.getEmpNo());

        if (TextUtils.equals(AppUtils.getAppLanguage(getContext()), "English")) {
            replyMap.put("Type", "E");
        } else if (TextUtils.equals(AppUtils.getAppLanguage(getContext()), "TraditionalChinese")) {
            replyMap.put("Type", "F");
        } else if (TextUtils.equals(AppUtils.getAppLanguage(getContext()), "SimplifiedChinese")) {
            replyMap.put("Type", "J");
        } else {
            replyMap.put("Type", "E");
        }

        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(replyMap);
        builder.setTag("YOUR_SERVICE_TAG");
        builder.setAppId("YOUR_APP_ID");

        // A null or empty response is ignored. Otherwise the decrypted JSON is parsed, and IsOK
        // equal to "1" replaces the list; any other value shows the server's message in a toast.
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {

                if (!StringUtils.isEmpty(response)) {
                    DebugLog.logErrorDefault("Reply-getQuickReplyList" + AesCipher.decryptResponse(response));
                    ReplayBean mReplayBean = new Gson().fromJson(AesCipher.decryptResponse(response), ReplayBean.class);

                    if (mReplayBean.getIsOK().equals("1")) {
                        // Clearing and notifying before the refill means an empty server list
                        // still empties the shown rows.
                        replyList.clear();
                        replyAdapter.notifyDataSetChanged();

                        //解析返回数据  填充列表
                        if (mReplayBean.getList() != null && mReplayBean.getList().size() > 0) {
                            List<ReplayBean.ListBean> mlist = mReplayBean.getList();
                            replyList.addAll(mReplayBean.getList());

                            // Hands the adapter the same shared list instance, so adapter and
                            // field stay one list.
                            replyAdapter.setNewData(replyList);
                            replyAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils.showLong(getContext(), mReplayBean.getMsg());
                    }
                }
            }
        });

        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                ToastUtils.showShort(getContext(), getResources().getString(R.string.server_error));

            }
        });
        //设置错误处理
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String message) {
                ToastUtils.showShort(getContext(), getResources().getString(R.string.server_error));
            }
        });

        builder.build().post();
    }


    /**
     * An inner class, so rows can reach toolBoxView to insert text into the input field.
     */
    public class ReplyAdapter extends ItemListAdapter<ReplayBean.ListBean> {

        public ReplyAdapter(@LayoutRes int layoutResId, @Nullable List<ReplayBean.ListBean> data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(BaseViewHolder helper, ReplayBean.ListBean item) {

            TextView tvContent = helper.getView(R.id.tv_content);
            LinearLayout relFastreplay = helper.getView(R.id.rel_fastrepaly);
            int screenWidth = AppUtils.getScreenSizes().get(0);
            TextView tvOpen = helper.getView(R.id.tv_open);

            if (null != item) {
                // Posting defers measurement until the TextView is laid out. Before layout
                // getWidth() returns 0, and every non-empty reply would then look too long.
                tvContent.post(new Runnable() {
                    @Override
                    public void run() {
                        tvContent.setText(item.getReplyContent());
                        TextPaint textPaint = tvContent.getPaint();
                        textPaint.setTextSize(tvContent.getTextSize());
                        // Compares the text's pixel width with the view width. Example: 900 px of
                        // text in a 600 px view collapses to one ellipsized line and shows the
                        // expand button; 400 px stays as it is with the button hidden.
                        int length = (int) textPaint.measureText(item.getReplyContent());

                        // 内容超出一行时折叠显示，并显示展开按钮
                        if (length > tvContent.getWidth()) {
                            tvOpen.setVisibility(View.VISIBLE);
                            tvContent.setEllipsize(TextUtils.TruncateAt.END);
                            tvContent.setSingleLine();
                        } else {
                            tvOpen.setVisibility(View.GONE);
                        }

                        // Expanding hides the button, removes the single-line limit and sets the
                        // text again so it wraps in full.
                        tvOpen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tvOpen.setVisibility(View.GONE);
                                tvContent.setMaxLines(Integer.MAX_VALUE);
                                tvContent.setSingleLine(false);
                                tvContent.setText(item.getReplyContent());
                            }
                        });
                    }
                });

                // 在光标处插入快捷回复内容
                tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Inserts the row text at the selection start and places the cursor right
                        // after it. Example: input "Hi there" with the cursor at 3 and reply "OK"
                        // gives "Hi OKthere" with the cursor at 5.
                        int index = toolBoxView.getInputEditText().getSelectionStart();
                        StringBuilder stringBuilder = new StringBuilder(toolBoxView.getInputEditText().getText().toString());
                        stringBuilder.insert(index, tvContent.getText().toString());
                        toolBoxView.getInputEditText().setText(stringBuilder);
                        toolBoxView.getInputEditText().setSelection(index + tvContent.getText().toString().length());

                    }
                });
            }
        }
    }
}

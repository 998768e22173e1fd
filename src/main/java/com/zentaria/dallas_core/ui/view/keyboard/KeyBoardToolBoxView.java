/*
 * Builds the chat input toolbar by inflating chat_keyboard_toolbox_layout into this RelativeLayout
 * and exposing its child views through public fields and getters, so a surrounding keyboard
 * controller can drive them. Every constructor funnels into initView. initView binds the views,
 * shows the translate and beautify icons according to AppPrefs, and wires the send button, the
 * text field and the hold-to-record button. Recording is driven by recordTouchListener together
 * with countdownHandler and countdownRunnable, which share recordSeconds to cap a recording at 60
 * seconds and report the outcome to recordFinishListener. The remaining methods switch which input
 * rows are shown and which check boxes are checked.
 */
package com.zentaria.dallas_core.ui.view.keyboard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zentaria.dallas_core.R;

import app.prefs.AppPrefs;
import app.voice.VoiceRecorder;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KeyBoardToolBoxView extends RelativeLayout {

    public LinearLayout    sendAndMoreFunLayout;
    public RelativeLayout  editLayout;
    public TextView        teamIdea;
    public CheckBox        teamButton;
    public View            teamLine;
    public LinearLayout    teamLayout;
    public CheckBox        emotionButton;
    public CheckBox        moreFunButton;
    public CheckBox        voiceButton;
    public Button          sendTextButton;
    public Button          recordVoiceButton;
    public MenuHidingEditText inputEditText;
    public TextView        txOtherContent;
    public RelativeLayout  rlOther;
    public ImageView       imgOtherCancel;
    public LinearLayout    llLabelEncryption;
    public TextView        tvEncryptLevel1;
    public TextView        tvEncryptLevel2;
    public TextView        tvEncryptLevel3;
    public ImageView       imgBeautify;
    public ImageView       imgTranslate;
    public VoiceRecorder   recorder;
    /**
     * Receives the typed text when the send button is clicked; while it is null, send clicks do
     * nothing at all.
     */
    public ChatKeyboard.KeyboardOperateListener keyboardOperateListener;
    /**
     * These three lists are filled in initView with localized labels: select and all here, copy
     * and shear in copyOptions, paster in pasteOptions.
     */
    public  List<String>                           selectOptions  = new ArrayList<>();
    public  List<String>                           copyOptions    = new ArrayList<>();
    public  List<String>                           pasteOptions   = new ArrayList<>();
    //录音监听
    public VoiceRecorder.RecordCallback recordFinishListener;
    /**
     * Set from the constructor context in initView and used as the Toast context during the last
     * seconds of the recording countdown.
     */
    public Activity mActivity;

    public ImageView getImg_beautify() {
        return imgBeautify;
    }

    public ConstraintLayout beautify_lout;
    public ConstraintLayout getBeautify_lout() {
        return beautify_lout;
    }
    public HorizontalScrollView horizontal_scrollview_beautify;
    public HorizontalScrollView getHorizontal_scrollview_beautify() {
        return horizontal_scrollview_beautify;
    }
    public TextView tv_beautify_result;
    public TextView getTv_beautify_result() {
        return tv_beautify_result;
    }
    public ImageView tv_beautify_arrow_right;
    public ImageView getTv_beautify_arrow_right() {
        return tv_beautify_arrow_right;
    }
    public TextView tv_beautify_use;
    public TextView getTv_beautify_use() {
        return tv_beautify_use;
    }

    public ImageView tv_beautify_arrow_close;

    public ImageView getTv_beautify_arrow_close() {
        return tv_beautify_arrow_close;
    }

    public ConstraintLayout clayout_muc_notify;
    public ConstraintLayout getClayout_muc_notify() {
        return clayout_muc_notify;
    }
    public ConstraintLayout translate_lout;
    public ConstraintLayout getTranslate_lout() {
        return translate_lout;
    }
    public TextView tv_muc_title;
    public TextView getTv_muc_title() {
        return tv_muc_title;
    }

    public ImageView getImg_translate() {
        return imgTranslate;
    }

    //团队卡片部分
    public LinearLayout mButtonTeamQuestion;
    public LinearLayout getmButtonTeamLayout() {
        return teamLayout;
    }

    public LinearLayout getmButtonTeamQuestion() {
        return mButtonTeamQuestion;
    }
    public TextView	   tv_muc_title_status;
    public TextView getTv_muc_title_status() {
        return tv_muc_title_status;
    }


    public HorizontalScrollView horizontal_scrollview;
    public HorizontalScrollView getHorizontal_scrollview() {
        return horizontal_scrollview;
    }
    public TextView tv_translate_language;
    public TextView getTv_translate_language() {
        return tv_translate_language;
    }
    public TextView tv_translate_result;
    public TextView getTv_translate_result() {
        return tv_translate_result;
    }
    public TextView tv_translate_use;
    public TextView getTv_translate_use() {
        return tv_translate_use;
    }
    public ImageView tv_translate_arrow_right;
    public ImageView getTv_translate_arrow_right() {
        return tv_translate_arrow_right;
    }
    public ImageView tv_translate_arrow_close;
    public ImageView getTv_translate_arrow_close() {
        return tv_translate_arrow_close;
    }


    public View		   view_muc_1;
    public View getView_muc_1() {
        return view_muc_1;
    }



    public Button getmButtonSendText() {
        return sendTextButton;
    }

    /**
     * getInputEditText and getmInputEditText both return the same inputEditText view.
     */
    public EditText getInputEditText() {
        return inputEditText;
    }

    public KeyBoardToolBoxView(Context context) {
        this(context, null);
    }

    public KeyBoardToolBoxView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public TextView getmTeamIdea() {
        return teamIdea;
    }

    /**
     * Each constructor ends here, so initView runs once per instance and the fields are bound
     * before any other method is called.
     */
    public KeyBoardToolBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new ArrayList<>();
        initView(context);
    }


    @SuppressLint("WrongViewCast")
    public final void initView(Context context) {
        // The cast requires the view to be created with an Activity context; any other Context
        // type throws ClassCastException here.
        mActivity = (Activity)context;
        // Inflation must come before the findViewById calls, because those look up the children
        // added by this inflate.
        inflate(context, R.layout.chat_keyboard_toolbox_layout, this);

        beautify_lout = findViewById( R.id.beautify_lout );
        horizontal_scrollview_beautify = findViewById( R.id.horizontal_scrollview_beautify );
        tv_beautify_result = findViewById( R.id.tv_beautify_result );
        tv_beautify_arrow_right = findViewById( R.id.tv_beautify_arrow_right );
        tv_beautify_use = findViewById( R.id.tv_beautify_use );
        tv_beautify_arrow_close = findViewById( R.id.tv_beautify_arrow_close );

        translate_lout = findViewById( R.id.translate_lout );
        tv_translate_language = findViewById( R.id.tv_translate_language );
        tv_translate_result = findViewById( R.id.tv_translate_result );
        horizontal_scrollview = findViewById( R.id.horizontal_scrollview );
        tv_translate_use = findViewById( R.id.tv_translate_use );
        tv_translate_arrow_right = findViewById( R.id.tv_translate_arrow_right );
        tv_translate_arrow_close = findViewById( R.id.tv_translate_arrow_close );
        emotionButton = findViewById(R.id.keyboard_emotion_button);
        editLayout = findViewById(R.id.rel_edit);
        moreFunButton = findViewById(R.id.keyboard_moreFun_button);
        voiceButton = findViewById(R.id.keyboard_voice_button);
        llLabelEncryption = findViewById(R.id.ll_label_encryption);
        tvEncryptLevel1 = findViewById(R.id.tv_encrypt_level1);
        tvEncryptLevel2 = findViewById(R.id.tv_encrypt_level2);
        tvEncryptLevel3 = findViewById(R.id.tv_encrypt_level3);
        imgBeautify = findViewById(R.id.img_beautify);
        imgTranslate = findViewById(R.id.img_translate);
        sendTextButton = findViewById(R.id.keyboard_sendText_button);
        inputEditText = findViewById(R.id.keyboard_input_editText);
        recordVoiceButton = findViewById(R.id.keyboard_record_voice_button);
        txOtherContent = findViewById(R.id.tx_other_content);
        rlOther = findViewById(R.id.rl_other);
        imgOtherCancel = findViewById(R.id.img_other_cancel);
        teamButton = findViewById(R.id.keyboard_team_button);
        teamLine = findViewById(R.id.keyboard_team_line);
        teamLayout = findViewById(R.id.keyboard_team_layout);
        mButtonTeamQuestion = findViewById(R.id.keyboard_team_question);
        teamIdea = findViewById(R.id.keyboard_team_idea);

        sendAndMoreFunLayout = findViewById(R.id.keyboard_send_and_moreFun_layout);
        // editLayout is assigned twice; this later lookup replaces the rel_edit view, so
        // showTeamLayout and showNormalLayout toggle rl_edit_layout.
        editLayout = findViewById(R.id.rl_edit_layout);

        clayout_muc_notify = findViewById( R.id.clayout_muc_notify );
        tv_muc_title = findViewById( R.id.tv_muc_title );
        tv_muc_title_status = findViewById( R.id.tv_muc_title_status );
        view_muc_1 = findViewById( R.id.view_muc_1 );

        // The translate icon is shown only when the stored preference is exactly the string "1";
        // any other value, including null, hides it. The check runs once at inflation, so a later
        // change to the preference shows only in a newly built view.
        if (TextUtils.equals( AppPrefs.getIsWriteAndTranslate(),"1" )) {
            imgTranslate.setVisibility( VISIBLE );
        } else {
            imgTranslate.setVisibility( GONE );
        }

        // Same rule as above, applied to the one-click beautify icon.
        if (TextUtils.equals( AppPrefs.getIsOneClickBeautify(),"1" )) {
            imgBeautify.setVisibility( VISIBLE );
        } else {
            imgBeautify.setVisibility( GONE );
        }
        //选中和全选
        selectOptions.add(getContext().getString(R.string.select));
        selectOptions.add(getContext().getString(R.string.all));

        //复制和剪切
        copyOptions.add(getContext().getString(R.string.copy));
        copyOptions.add(getContext().getString(R.string.shear));

        //粘贴
        pasteOptions.add(getContext().getString(R.string.paster));


        // Only levels 2 and 3 get click handlers here; level 1 is read in getTextEncryptFlag but
        // is never toggled by this view.
        tvEncryptLevel2.setOnClickListener(this::selectEncryptLevel2);

        tvEncryptLevel3.setOnClickListener(this::selectEncryptLevel3);

        sendTextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the click is ignored entirely, including the clearing below.
                // After handing off the text, the translation and beautify result texts are
                // cleared and the beautify panel is hidden; the input text itself is not cleared
                // here.
                if (keyboardOperateListener != null) {
                    keyboardOperateListener.onTextSend(inputEditText.getText().toString());
                    tv_translate_result.setText( "" );
                    tv_beautify_result.setText( "" );
                    beautify_lout.setVisibility( GONE );
                }
            }
        });

        inputEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                resetToolbox();
                // Returning false leaves the touch unconsumed, so the edit text still gets its
                // focus and cursor handling after the toolbox check boxes are reset.
                return false;
            }
        });

        // One recorder per view, shared by the touch listener and the countdown handler.
        recorder = new VoiceRecorder();

        recordVoiceButton.setOnTouchListener(recordTouchListener);
    }

    /**
     * Levels 2 and 3 act as an optional single choice. Tapping level 2 selects it and clears level
     * 3 if that was set, or deselects level 2 if it was the only one selected. When both are
     * already selected, no branch matches and nothing changes.
     */
    private void selectEncryptLevel2(View view){
        if (!tvEncryptLevel2.isSelected() && !tvEncryptLevel3.isSelected()){
            tvEncryptLevel2.setSelected(true);
        } else if (!tvEncryptLevel2.isSelected() && tvEncryptLevel3.isSelected()){
            tvEncryptLevel2.setSelected(true);
            tvEncryptLevel3.setSelected(false);
        } else if (tvEncryptLevel2.isSelected() && !tvEncryptLevel3.isSelected()){
            tvEncryptLevel2.setSelected(false);
        }
    }

    /**
     * Mirror of selectEncryptLevel2 with the roles swapped; for example, with level 2 selected,
     * tapping level 3 selects 3 and clears 2.
     */
    private void selectEncryptLevel3(View view){
        if (!tvEncryptLevel2.isSelected() && !tvEncryptLevel3.isSelected()){
            tvEncryptLevel3.setSelected(true);
        } else if (!tvEncryptLevel2.isSelected() && tvEncryptLevel3.isSelected()){
            tvEncryptLevel3.setSelected(false);
        } else if (tvEncryptLevel2.isSelected() && !tvEncryptLevel3.isSelected()){
            tvEncryptLevel2.setSelected(false);
            tvEncryptLevel3.setSelected(true);
        }
    }

    public View.OnTouchListener recordTouchListener = new View.OnTouchListener() {
        // Raw screen Y at ACTION_DOWN, compared with later events to detect a vertical slide of
        // more than 80 pixels.
        private float startY;
        private long touchStartTime = 0;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startY = event.getRawY(); // 保存开始触摸的Y坐标
                    //开始录音
                    recordSeconds = 60;
                    // Recording, onStart and the countdown happen only when this check returns 0.
                    // ACTION_UP or ACTION_CANCEL is what cancels the countdown. touchStartTime
                    // is set only here and is never reset, so it stays 0 only until the first
                    // recording has started.
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == 0) {
                        // The first tick runs one second after the press; countdownRunnable then
                        // reschedules itself every second.
                        countdownHandler.postDelayed(countdownRunnable, 1000);
                        if (recordFinishListener != null) {
                            recordFinishListener.onStart();
                        }
                        recorder.start();
                        touchStartTime = System.currentTimeMillis();
                    }
                    break;
                // A slide beyond 80 pixels reports onError on each move event past that point. The
                // recorder keeps running and the countdown stays scheduled until the finger lifts.
                case MotionEvent.ACTION_MOVE:
                    if (recordFinishListener != null) {
                        // 检测手指纵向移动是否超过80像素
                        if (Math.abs(event.getRawY() - startY) > 80) {
                            //取消录音
                            recordFinishListener.onError();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Cancel the pending tick first so the countdown cannot fire after release. A
                    // recordSeconds of 0 means the countdown already stopped the recorder and
                    // reported the 60-second result, so nothing more is done.
                    countdownHandler.removeCallbacks(countdownRunnable);
                    if (recordSeconds == 0)break;
                    recorder.stop();
                    File outputFile = recorder.getOutputFile();
                    int duration = recorder.getDurationSeconds();
                    // Outcome on release: a slide beyond 80 pixels reports onSaved with the file.
                    // Otherwise, a press that started recording and was held more than 1000 ms
                    // reports onProgress with the file and its duration. A shorter press, for
                    // example one released after 800 ms, reports onProgress(null, 0).
                    if (recordFinishListener != null) {
                        // 检测手指纵向移动是否超过80像素
                        if (Math.abs(event.getRawY() - startY) > 80) {
                            recordFinishListener.onSaved(outputFile);
                        } else {
                            if (touchStartTime !=0 && System.currentTimeMillis() - touchStartTime > 1000) {
                                recordFinishListener.onProgress(outputFile, duration);
                            } else {
                                recordFinishListener.onProgress(null, 0);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture stops the recorder and reports onProgress(null, 0)
                    // whatever the duration, so no file is handed on.
                    countdownHandler.removeCallbacks(countdownRunnable);
                    if (recordSeconds == 0)break;
                    recorder.stop();
                    if (recordFinishListener != null) {
                        recordFinishListener.onProgress(null, 0);
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Seconds left in the current recording. It is reset to 60 on each press, decremented by
     * countdownRunnable, and set to 0 by countdownHandler when the limit is reached. A value of 0
     * tells the UP and CANCEL branches that the recording is already finished.
     */
    public int recordSeconds = 60;
    public Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is sent only by countdownRunnable when the count runs out. It stops the
            // recorder and reports the file with a fixed 60-second duration.
            if (msg.what == 1) {
                recorder.stop();
                File outputFile = recorder.getOutputFile();
                recordFinishListener.onProgress(outputFile, 60);
                recordSeconds = 0;
            }
        }
    };
    public Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Traced from a press: ticks at 1 s through 56 s take the count from 59 down to 4
            // silently. Ticks at 57, 58 and 59 s show toasts for 3, 2 and 1. The tick at 60 s
            // takes it to 0 and sends message 1 instead of rescheduling.
            recordSeconds--;
            if (recordSeconds < 1) {
                countdownHandler.removeCallbacks(countdownRunnable);
                countdownHandler.sendMessage(countdownHandler.obtainMessage(1));
            }else {
                if (recordSeconds <= 3){
                    Toast.makeText(mActivity,"倒计时.."+recordSeconds,Toast.LENGTH_SHORT).show();
                }
                countdownHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * INVISIBLE rather than GONE keeps the label's space in the layout; the null check covers a
     * lookup that found no such view.
     */
    public void hideEncryptionLabel(){
        if (llLabelEncryption != null) {
            llLabelEncryption.setVisibility(INVISIBLE);
        }
    }

    /**
     * Team mode shows the team panel and hides the voice, emotion, send and edit rows.
     * showNormalLayout reverses exactly these settings; the team button and its line are visible
     * in both modes.
     */
    public void showTeamLayout(){
        teamButton.setVisibility(VISIBLE);
        teamLine.setVisibility(VISIBLE);
        teamLayout.setVisibility(VISIBLE);
        voiceButton.setVisibility(GONE);
        sendAndMoreFunLayout.setVisibility(GONE);
        emotionButton.setVisibility(GONE);
        editLayout.setVisibility(GONE);

    }

    public void showNormalLayout(){
        teamButton.setVisibility(VISIBLE);
        teamLine.setVisibility(VISIBLE);
        teamLayout.setVisibility(GONE);
        voiceButton.setVisibility(VISIBLE);
        sendAndMoreFunLayout.setVisibility(VISIBLE);
        emotionButton.setVisibility(VISIBLE);
        editLayout.setVisibility(VISIBLE);
    }

    /**
     * 语音的按钮，为了触摸监听
     */
    public Button getButtonRecordVoice() {
        // Replaces recordTouchListener on the button with one that does nothing and consumes
        // nothing. After this call, presses no longer start or stop recording until
        // recordTouchListener is set again.
        recordVoiceButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        return recordVoiceButton;
    }

    /**
     * 显示文本输入框，隐藏语音输入框
     */
    public void showTextInput() {
        inputEditText.setVisibility(VISIBLE);
        recordVoiceButton.setVisibility(GONE);
    }

    /**
     * 显示语音输入，隐藏文本输入框
     */
    public void showVoiceInput() {
        // The guards change visibility only from the expected state: an INVISIBLE text field is
        // left as it is, and an INVISIBLE record button is not shown.
        if (inputEditText.getVisibility() == VISIBLE) {
            inputEditText.setVisibility(GONE);
        }
        if (recordVoiceButton.getVisibility() == GONE) {
            recordVoiceButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Each uncheck method clears two of the voice, emotion and more-function check boxes. The two
     * that clear voice switch to text input, while uncheckMoreFunAndEmotion switches to voice
     * input.
     */
    public void uncheckVoiceAndMoreFun() {
        voiceButton.setChecked(false);
        moreFunButton.setChecked(false);
        showTextInput();
    }

    public void uncheckVoiceAndEmotion() {
        voiceButton.setChecked(false);
        emotionButton.setChecked(false);
        showTextInput();
    }

    public void uncheckMoreFunAndEmotion() {
        moreFunButton.setChecked(false);
        emotionButton.setChecked(false);
        showVoiceInput();
    }
    public void setKeyboardOperateListener(ChatKeyboard.KeyboardOperateListener keyboardOperateListener) {
        this.keyboardOperateListener = keyboardOperateListener;
    }

    public void setRecordFinishListener(VoiceRecorder.RecordCallback finishListener){
        this.recordFinishListener = finishListener;
    }

    public CheckBox getmButtonMoreFun() {
        return moreFunButton;
    }

    public CheckBox getmButtonVoice() {
        return voiceButton;
    }

    public EditText getmInputEditText() {
        return inputEditText;
    }
    public TextView getTxOtherContent() {
        return txOtherContent;
    }
    public RelativeLayout getRlOther() {
        return rlOther;
    }
    public ImageView getImgOtherCancel() {
        return imgOtherCancel;
    }
    public CheckBox getmButtonTeam() {
        return teamButton;
    }

    public ChatKeyboard.KeyboardOperateListener getKeyboardOperateListener() {
        return keyboardOperateListener;
    }

    /**
     * Maps the selected level view to a flag string: level 1 gives "0", level 2 gives "1", level 3
     * gives "2", and no selection falls back to "0". Level 1 is checked first, so it wins if
     * several are selected.
     */
    public String getTextEncryptFlag(){
        if (tvEncryptLevel1.isSelected()){
            return "0";
        } else if (tvEncryptLevel2.isSelected()){
            return "1";
        } else if (tvEncryptLevel3.isSelected()){
            return "2";
        } else {
            return "0";
        }
    }

    /**
     * 点击重置为非选择状态
     */
    public void resetToolbox() {
        // Clears all three check boxes without changing which input row is visible, and restores
        // the default more-function icon.
        voiceButton.setChecked(false);
        emotionButton.setChecked(false);
        moreFunButton.setChecked(false);
        moreFunButton.setBackgroundResource(R.drawable.lt_icon_more);
    }

    public View getVoiceButton() {
        return voiceButton;
    }

    public View getMoreFunButton() {
        return moreFunButton;
    }

    public View getEmotionButton() {
        return emotionButton;
    }
}

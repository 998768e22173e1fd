/*
 * Screen for adding or editing one quick-reply text. Intent extras can prefill the editor. A
 * length filter caps the input, and a live counter shows how long the text is. On save, the text
 * is posted to the server along with the employee number and reply id. The response is decrypted
 * and parsed from JSON; success closes the screen and publishes events on the EventBus, while any
 * other outcome re-enables the save button. Both back paths close the screen and post an
 * "editfinish" event.
 */
package com.zentaria.dallas_core.activites.replay;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.activites.PermissionCheckActivity;
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.bean.MessageEvent;
import com.zentaria.dallas_core.bean.ReplayEvent;
import com.google.gson.Gson;

import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.crypto.AesCipher;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.WeakHashMap;

import org.jivesoftware.smack.util.StringUtils;

public class AddReplayActivity extends PermissionCheckActivity implements View.OnClickListener {


    public ImageView imgBack;
    public TextView titleText;
    public TextView rightText;
    public TextView countText;
    public EditText contentEdit;
    /**
     * Text passed in through the "ReplyContent" extra; when it is non-empty, the editor starts
     * with it.
     */
    public String replyContent;
    /**
     * Only takes effect through setMaxLength, which initViews calls once; assigning the field
     * later does not change the filter.
     */
    public int maxLength = 200;
    /**
     * Replaced in initViews by the "replyId" extra, which Android returns as null when the extra
     * is absent.
     */
    public String replyId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_replay);
        initViews();
    }

    public final void initViews() {
        imgBack = findViewById(R.id.img_back);
        titleText = findViewById(R.id.title);
        rightText = findViewById(R.id.tv_right);
        TextView tv_apply = findViewById(R.id.tv_apply);
        contentEdit = findViewById(R.id.et_context);
        countText = findViewById(R.id.tv_shuliang);


        imgBack.setOnClickListener(this);
        rightText.setOnClickListener(this);

        titleText.setText(getResources().getString(R.string.fastreplay_add_content));
        rightText.setText(getResources().getString(R.string.fastreplay_save));

        replyId = getIntent().getStringExtra("replyId");
        replyContent = getIntent().getStringExtra("ReplyContent");

        // A prefilled text shows its length straight away in the theme color, matching what the
        // watcher shows for non-blank text.
        if (!StringUtils.isNullOrEmpty(replyContent)) {
            contentEdit.setText(replyContent);
            countText.setText("" + contentEdit.getText().toString().length());
            countText.setTextColor(getResources().getColor(R.color.theme));
        }

        // LengthFilter truncates typed or pasted text at the limit, so pasting 250 characters with
        // the default limit keeps 200.
        setMaxLength(maxLength);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Text of only whitespace shows "0" in the neutral color. Any other text shows its
                // untrimmed length, so " ab " shows 4.
                if (StringUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    countText.setTextColor(getResources().getColor(R.color.group_popup_tx));
                    countText.setText("0");
                } else {
                    countText.setText("" + contentEdit.getText().toString().length());
                    countText.setTextColor(getResources().getColor(R.color.theme));
                }
            }

        });

    }


    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        this.contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength)});
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
            KeyboardUtils.hideSoftInput(this);
            EventBus.getDefault().post(new MessageEvent("editfinish"));
        } else if (v.getId() == R.id.tv_right) {

            // The field is checked without trimming, so only a completely empty field stops the
            // submit.
            if (StringUtils.isEmpty(contentEdit.getText().toString())) {
                ToastUtils.showShort(this, "请输入内容");
                return;
            }
            // The save button is disabled before the request so repeated taps cannot send
            // duplicates. The result, error and complete callbacks turn it back on, and so does a
            // non-OK response.
            rightText.setClickable(false);
            rightText.setEnabled(false);
            submitReply();

        }
    }

    public final void submitReply() {

        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "聊天业务-Reply-addQuickReply");
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("ReplyId", replyId);
        params.put("ReplyContent", contentEdit.getText().toString());


        // The request carries the parameter map plus three handlers: one parses the response
        // string, one runs on completion and one on errors. post() sends it.
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        builder.setTag("YOUR_APP_ID");
        builder.setAppId("YOUR_APP_SECRET");
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                // An empty response only re-enables the button, with no message to the user.
                if (!StringUtils.isEmpty(response)) {
                    DebugLog.logErrorDefault("聊天业务-Reply-addQuickReply" + AesCipher.decryptResponse(response));
                    // The response is decrypted once for the log line and again here for Gson to
                    // parse into CommonResult.
                    CommonResult result = new Gson().fromJson(AesCipher.decryptResponse(response), CommonResult.class);

                    // An isOK value of "1" means success; any other value shows the server's msg
                    // as a long toast.
                    if (result.getIsOK().equals("1")) {

                        finish();
                        // Listeners get the saved text and reply id read from the editor and field
                        // at this moment, followed by an "addfinish" signal.
                        EventBus.getDefault().post(new ReplayEvent(getEditText(AddReplayActivity.this).getText().toString(), getReplyId(AddReplayActivity.this)));
                        EventBus.getDefault().post(new MessageEvent("addfinish"));
                        KeyboardUtils.hideSoftInput(AddReplayActivity.this);

                    } else {
                        ToastUtils.showLong(AddReplayActivity.this, result.getMsg());
                        rightText.setClickable(true);
                        rightText.setEnabled(true);
                    }
                } else {
                    rightText.setClickable(true);
                    rightText.setEnabled(true);
                }
            }
        });
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                ToastUtils.showShort(AddReplayActivity.this, getResources().getString(R.string.server_error));
                rightText.setClickable(true);
                rightText.setEnabled(true);
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showShort(AddReplayActivity.this, getResources().getString(R.string.server_error));
                rightText.setClickable(true);
                rightText.setEnabled(true);
            }
        });
        builder.build().post();

    }

    /**
     * Static accessors that let the anonymous callbacks read the editor and reply id of the given
     * instance.
     */
    public static EditText getEditText(AddReplayActivity addReplayActivity) {

        return addReplayActivity.contentEdit;
    }

    public static TextView getCountText(AddReplayActivity addReplayActivity) {
        return addReplayActivity.countText;
    }

    public static String getReplyId(AddReplayActivity addReplayActivity) {
        return addReplayActivity.replyId;
    }

    /**
     * Back press follows the same steps as the back icon: close, hide the keyboard and post
     * "editfinish".
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        KeyboardUtils.hideSoftInput(AddReplayActivity.this);
        EventBus.getDefault().post(new MessageEvent("editfinish"));
    }
}

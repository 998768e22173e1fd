/*
 * A bottom popup that uploads a chat image as Base64, receives a list of recognised words, and
 * shows each word as a toggleable chip in a wrapping layout. showWithProvider inflates the views,
 * configures the popup, reads the image file and posts it, so call it before showAtLocation.
 * handleResponse fills the shared words list and adds a chip for each entry. Each chip click and
 * the select-all toggle rebuild every chip from that list and enable or disable the forward and
 * copy actions. Showing the popup dims the host window to 0.6, and any dismissal restores it to 1.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.view.WarpLinearLayout;
import com.zentaria.dallas_core.view.WordBean;
import com.zentaria.dallas_core.view.WordItemBean;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;

import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;
import app.common2.ImageFiles;
import app.util.file.FileUtils2;
import app.util.DateUtils;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.chat.ui.ForwardChatFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.WeakHashMap;

public class WordSelectPopup extends PopupWindow implements View.OnClickListener,PopupWindow.OnDismissListener{
    private Activity activity;
    private WarpLinearLayout wordcontainer;
    private LinearLayout forwardLayout;
    private LinearLayout copyLayout;
    private LinearLayout selectAllLayout;
    private ImageView closeImage;
    private TextView selectAllText;
    private View contentView;
    private PhotoPreviewFragment photoPreviewFragment;
    private ChatMessage chatMessage;
    private ChatMessageProvider chatMessageProvider;
    /**
     * Shared by the response handler, the chip listeners and the action buttons. A chip's index is
     * its position in this list.
     */
    List<WordItemBean> words = new ArrayList<>();

    public WordSelectPopup(Activity context, PhotoPreviewFragment photoPreviewFragment) {
        this.activity = context;
        this.photoPreviewFragment = photoPreviewFragment;
        float scale = context.getResources().getDisplayMetrics().density;
    }

    @SuppressLint("InflateParams")
    private void initViews(Activity context) {
        contentView = context.getLayoutInflater().inflate(R.layout.bottom_word_dialog, null);
        selectAllLayout = (LinearLayout) contentView.findViewById(R.id.ly_select_all);
        forwardLayout = (LinearLayout) contentView.findViewById(R.id.ly_forward);
        copyLayout = (LinearLayout) contentView.findViewById(R.id.ly_copy);
        closeImage = (ImageView) contentView.findViewById(R.id.img_close);
        wordcontainer = (WarpLinearLayout) contentView.findViewById(R.id.ly_warp_linear_layout);
        selectAllText = (TextView) contentView.findViewById(R.id.tv_select_all);
        selectAllText.setText(context.getResources().getString(R.string.all));
        selectAllLayout.setOnClickListener(this);
        forwardLayout.setOnClickListener(this);
        copyLayout.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        // Forward and copy start disabled and faded to 0.1 until at least one word is selected.
        forwardLayout.setClickable(false);
        copyLayout.setClickable(false);
        forwardLayout.setAlpha(0.1f);
        copyLayout.setAlpha(0.1f);
        setContentView(contentView);
    }

    /*
    * 上传图片
    * */
    public void uploadPicture(String base64){
        // The request carries the employee number, a random UUID as the picture id, and the Base64
        // image data.
        WeakHashMap<String, String> paramsMap = new WeakHashMap<>();
        paramsMap.put("EmpNo", AppPrefs.getEmpNo());
        paramsMap.put("PicId", UUID.randomUUID().toString());
        paramsMap.put("PicBase64",base64);
        RequestBuilder requestBuilder = NetworkRequest.newBuilder();
        requestBuilder.setEncrypted(false);
        requestBuilder.buildInputString(paramsMap);
        requestBuilder.setTag("ffff-1742371165377-10000000000-5616");
        requestBuilder.setResponseHandler(this::handleResponse);
        // Error and failure results are only logged, so the popup stays open with no chips.
        requestBuilder.setCallback((errCode, err) -> {
            DebugLog.logDebugDefault("getBrazilLogin："+"error--" + errCode);
        });
        requestBuilder.setResultHandler(() -> {
            DebugLog.logDebugDefault("getBrazilLogin："+"failure");
        });
        requestBuilder.build().post();
    }

    private void handleResponse(String response) {
        try {
            DebugLog.logDebugDefault("getBrazilLogin："+response);
            WordBean bean = com.alibaba.fastjson.JSON.parseObject(response, WordBean.class);
            // A success flag of "1" with a non-empty data list fills the chips. Parse errors or
            // null fields are caught below and only logged.
            if (bean != null && bean.getIsOK().equals("1")) {
                if (bean.getData() != null && bean.getData().size() > 0) {
                    words.clear();
                    words.addAll(bean.getData());
                    for (int i = 0;i<words.size();i++){
                        // The index is passed along so that the chip's listener toggles the
                        // matching entry in words.
                        wordcontainer.addView(buildWordView(words.get(i), i));
                    }
                }

            }
        } catch (Exception e) {
            DebugLog.logErrorDefault(e.getMessage());
        }
    }

    /**
     * An alpha of exactly 1 clears the dim flag; any other value sets it, and this popup uses 0.6
     * while showing.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        if (alpha == 1f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    private void setupPopup() {
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A touch that lifts above the top of root_view, in the transparent area over the
                // content, dismisses the popup. Returning true consumes every touch on the content
                // view.
                int height = contentView.findViewById(R.id.root_view).getTop();


                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getY() < height) {
                        dismiss();
                    }
                }
                return true;

            }
        });
        this.setAnimationStyle(R.style.take_photo_anim);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        // The popup is its own dismiss listener, so every way of closing it restores the window
        // alpha.
        this.setOnDismissListener(this);
    }

    @Override
    public void onDismiss() {
        setWindowAlpha(1f);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The window is dimmed before the popup appears.
        setWindowAlpha(0.6f);
        super.showAtLocation(parent, gravity, x, y);
    }

    public void showWithProvider(ChatMessageProvider provider){
        this.chatMessageProvider = provider;
        // A null provider leaves the popup with no content view and sends no upload.
        if (chatMessageProvider != null) {
            chatMessage = chatMessageProvider.getChatMessage();
            initViews(this.activity);
            setupPopup();
            String base64="";
            // picBase is preferred. If it is null or empty, picCompressBase is used. If both are
            // empty, an empty string is still uploaded. The file path is the image directory
            // followed by the stored name.
            if(chatMessage.getPicBase()==null||"".equals(chatMessage.getPicBase())) {
                if(!StringUtils.isEmpty(chatMessage.getPicCompressBase())) {
                    base64= ImageFiles.readFileAsBase64(FileUtils2.getImageDir() + chatMessage.getPicCompressBase());
                }
            }else{
                base64= ImageFiles.readFileAsBase64(FileUtils2.getImageDir() + chatMessage.getPicBase());
            }
            uploadPicture(base64);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.ly_select_all){
            // The label text itself holds the state: showing R.string.all means "select all" is
            // the next action.
            if(selectAllText.getText().toString().equals(activity.getResources().getString(R.string.all))){
                selectAllText.setText(activity.getResources().getString(R.string.cancel_all));
                wordcontainer.removeAllViews();
                for (int i = 0;i<words.size();i++){
                    words.get(i).setSelected(true);
                    wordcontainer.addView(buildWordView(words.get(i), i));
                    // The button state is set inside the loop, so with an empty words list the
                    // buttons keep their previous state.
                    forwardLayout.setClickable(true);
                    copyLayout.setClickable(true);
                    forwardLayout.setAlpha(1f);
                    copyLayout.setAlpha(1f);
                }
            }else{
                selectAllText.setText(activity.getResources().getString(R.string.all));
                wordcontainer.removeAllViews();
                for (int i = 0;i<words.size();i++){
                    words.get(i).setSelected(false);
                    wordcontainer.addView(buildWordView(words.get(i), i));
                    forwardLayout.setClickable(false);
                    copyLayout.setClickable(false);
                    forwardLayout.setAlpha(0.1f);
                    copyLayout.setAlpha(0.1f);
                }
            }
        }else if (v.getId()==R.id.ly_forward){
            // Selected words are joined in list order with no separator, so "ab" and "cd" become
            // "abcd".
            String word = "";
            for (int i = 0;i<words.size();i++){
                if (words.get(i).isSelected()){
                    word+=words.get(i).getPicValue();
                }
            }

            MoreValueBean jsonMsg = new MoreValueBean();
            // An empty role id is replaced by a fixed default. moreMsg has the form
            // "empNo,empName,roleId,app".
            String roleId = TextUtils.isEmpty(AppPrefs.getRoleId())?"30567":AppPrefs.getRoleId();
            String moreMsg = AppPrefs.getEmpNo()+","+AppPrefs.getEmpName()+","+roleId+",app";
            String msgTime = DateUtils.utcNowIso();
            // The message is addressed to the current user on both sides, using the lower-cased
            // employee number as username.
            ChatMessage msg = new ChatMessage(0, true);
            msg.setFriendNickname(AppPrefs.getEmpName());
            msg.setFriendUsername(AppPrefs.getEmpNo().toLowerCase());
            msg.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
            msg.setMeNickname(AppPrefs.getEmpName());
            msg.setMoreMsg(moreMsg);
            msg.setmSendTime(msgTime);
            msg.setDatetime(DateUtils.formatIsoToLocal(msgTime));
            msg.setJsonMsg(jsonMsg.toString());
            msg.setContent(word);
            msg.setSendOk(true);
            msg.setMsgStatus("2");

            ArrayList<ChatMessage> list = new ArrayList<>();
            list.add(msg);
            ForwardChatFragment forwardChatFragment = new ForwardChatFragment();
            Bundle bun = new Bundle();
            // The forward screen receives a one-item list under "Photos", with "Position" set to
            // 0.
            bun.putSerializable("Photos", list);
            bun.putInt("Position", 0);
            forwardChatFragment.setArguments(bun);
            // The forward screen is started through the preview fragment's delegate, and then the
            // popup is dismissed, which restores the window alpha.
            photoPreviewFragment.getSupportDelegate().start(forwardChatFragment);
            dismiss();
        }else if (v.getId()==R.id.ly_copy){
            String word = "";
            for (int i = 0;i<words.size();i++){
                if (words.get(i).isSelected()){
                    word+=words.get(i).getPicValue();
                }
            }
            ClipboardManager cmb = (ClipboardManager) activity
                    .getSystemService(Activity.CLIPBOARD_SERVICE);
            // Copying puts the joined text on the clipboard and leaves the popup open.
            ClipData clip = ClipData.newPlainText("label", word);
            if (cmb != null) {
                cmb.setPrimaryClip(clip);
                ToastUtils.showShort(activity, "已复制到粘贴板");
            }else{
                ToastUtils.showShort(activity, "无法访问粘贴板");
            }
        }else if (v.getId()==R.id.img_close){
            dismiss();
        }

    }


    public interface ChatMessageProvider {
        ChatMessage getChatMessage();
    }

    /**
     * A new chip view is inflated on every rebuild, and its background shows whether the word is
     * selected.
     */
    private View buildWordView(WordItemBean bean, int index) {
        @SuppressLint("InflateParams") View View = activity.getLayoutInflater().inflate(R.layout.bottom_word_item_dialog, null);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        View.setLayoutParams(layoutParams);
        TextView txt = (TextView) View.findViewById(R.id.tx_content);
        txt.setText(bean.getPicValue());
        if(bean.isSelected()){
            txt.setBackgroundResource(R.drawable.word_item_select_bg);
        }else {
            txt.setBackgroundResource(R.drawable.word_item_bg);
        }
        View.setOnClickListener(new WordItemClickListener(bean,index));
        return View;
    }

    /**
     * Keeps only the index and reads words at click time, so the index must match the current
     * list.
     */
    public class WordItemClickListener implements View.OnClickListener {


        private int position;

        public WordItemClickListener(WordItemBean bean, int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The chosen word is toggled, then all chips are rebuilt. The final iteration sets the
            // actions: with three words and only the second selected, isSelect is true at i = 2,
            // so forward and copy become enabled.
            words.get(position).setSelected(!words.get(position).isSelected());
            wordcontainer.removeAllViews();
            boolean isSelect = false;
            for (int i = 0;i<words.size();i++){
                wordcontainer.addView(buildWordView(words.get(i), i));
                if (words.get(i).isSelected()){
                   isSelect = true;
                }
                if (i==words.size()-1){
                    if (isSelect){
                        forwardLayout.setClickable(true);
                        copyLayout.setClickable(true);
                        forwardLayout.setAlpha(1f);
                        copyLayout.setAlpha(1f);
                    }else{
                        forwardLayout.setClickable(false);
                        copyLayout.setClickable(false);
                        forwardLayout.setAlpha(0.1f);
                        copyLayout.setAlpha(0.1f);
                    }
                }

            }
        }
    }
}

/*
 * Lets the user compose a word chain, which is a titled list of entries preceded by an example
 * row, and posts it as an encrypted request. show3 must run first with a non-null listener: it
 * inflates and wires the views, seeds items with the example row and one entry holding the user's
 * name, and sets the popup style. The caller then shows the popup with showAtLocation, which dims
 * the activity window until onDismiss restores it. The popup and WordChainAdapter share items:
 * text watchers write each row's trimmed text into it, and the send click reads it to validate,
 * join and submit the entries. A successful reply goes to WordChainListener and closes the popup.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.WordChainInsResultBean;
import com.zentaria.dallas_mo.message.bean.WordChainItemInfoBean;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.net.callback.StringCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.CompleteCallback;
import app.util.file.FileUtils2;
import app.common2.BitmapUtils;
import app.prefs.AppPrefs;
import app.crypto.AesCipher;
import app.log.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class WordChainPopup extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    public Activity activity;
    public View rootView;
    public TextView tvCancel;
    public TextView tvSend;
    public EditText editTitle;
    public RecyclerView recyclerContent;
    public ImageView imgAddWord;
    public ImageView imgIcon;
    public TextView tvWordInfo;
    public EditText editAdditionalInfo;
    public WordChainAdapter adapter;
    /**
     * Once initView has run, row 0 is the example row and is never removed; rows from 1 on are the
     * chain entries, numbered by their position.
     */
    public List<WordChainItemInfoBean> items=new ArrayList<>();
    public WordChainListener listener;
    /**
     * 请求头像配置
     */
    public RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(),new RoundedCorners(20));
    /**
     * Only stores the activity; nothing is inflated until show3.
     */
    public WordChainPopup(Activity activity) {
        this.activity = activity;
    }
    @SuppressLint("InflateParams")
    public final void initView( Activity activity){
        rootView = activity.getLayoutInflater().inflate(R.layout.word_chain_popup_window, null);
        tvCancel = rootView.findViewById(R.id.tv_cancel);
        tvSend = rootView.findViewById(R.id.tv_send);
        editTitle = rootView.findViewById(R.id.edit_title);
        recyclerContent = rootView.findViewById(R.id.recycler_content);
        imgAddWord = rootView.findViewById(R.id.img_add_word);
        imgIcon = rootView.findViewById(R.id.img_icon_pepple);
        tvWordInfo = rootView.findViewById(R.id.tv_word_info);
        editAdditionalInfo = rootView.findViewById(R.id.edit_additional_information);
        // For both Chinese labels the count "0" sits between word_chain_05 and word_chain_06; for
        // any other label ".0" follows the name and word_chain_06 is not used.
        if(TextUtils.equals(getLanguage(), "Simplified")||TextUtils.equals(getLanguage(), "Traditional")) {
            tvWordInfo.setText(activity.getResources().getString(R.string.word_chain_04) + AppPrefs.getEmpName() +activity.getResources().getString(R.string.word_chain_05) + "0" + activity.getResources().getString(R.string.word_chain_06));
        }else{
            tvWordInfo.setText(activity.getResources().getString(R.string.word_chain_04) + AppPrefs.getEmpName() + ".0" +activity.getResources().getString(R.string.word_chain_05));
        }
        editTitle.setText(activity.getResources().getString(R.string.word_chain_08));
        tvSend.setTextColor(activity.getResources().getColor(R.color.white));
        // The send button starts in its enabled look because the seeded entry already holds the
        // user's name.
        tvSend.setBackground(activity.getResources().getDrawable(R.drawable.word_chain_send_button_bg));
        //验证路径是否存在
        Bitmap bitmap = BitmapFactory.decodeFile(FileUtils2.getImageCacheDir() + "/" + AppPrefs.getEmpNo().toLowerCase());
        if(bitmap==null){
            BitmapUtils.loadImage(AppPrefs.getEmpNo(), imgIcon, requestOptions,activity);
        }else{
            com.bumptech.glide.Glide.with(activity).load(bitmap).apply(requestOptions).into(imgIcon);
        }
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerContent.setLayoutManager(manager);
        WordChainItemInfoBean itemInfoBean1=new WordChainItemInfoBean();
        // The example row is marked by storing the word_chain_07 text as its EmpNo; onClick relies
        // on that marker to leave the row out of the duplicate check.
        itemInfoBean1.setEmpNo(activity.getResources().getString(R.string.word_chain_07));
        itemInfoBean1.setChainContent("");
        itemInfoBean1.setItemId("");
        items.add(itemInfoBean1);
        WordChainItemInfoBean itemInfoBean2=new WordChainItemInfoBean();
        itemInfoBean2.setEmpNo(AppPrefs.getEmpNo());
        itemInfoBean2.setChainContent(AppPrefs.getEmpName());
        itemInfoBean2.setItemId("");
        items.add(itemInfoBean2);
        adapter = new WordChainAdapter(items);
        recyclerContent.setAdapter(adapter);
        tvCancel.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        imgAddWord.setOnClickListener(this);
        // The content view is set last, after the adapter and all click listeners are attached.
        this.setContentView(rootView);
    }
    /**
     * Under "FollowSystem" the locale's language and country are joined and compared. Example: a
     * zh_HK locale gives "zhHK", which matches none of the three cases and falls back to
     * "Simplified". An explicit preference not listed here returns "".
     */
    public final String getLanguage() {
        if (TextUtils.equals(AppPrefs.getLanguageType(), "FollowSystem")) {
            if (TextUtils.equals((activity.getResources().getConfiguration().locale.getLanguage() + activity.getResources().getConfiguration().locale.getCountry()), "zhCN")) {
                return "Simplified";
            }else if (TextUtils.equals((activity.getResources().getConfiguration().locale.getLanguage() + activity.getResources().getConfiguration().locale.getCountry()), "zhTW")) {
                return "Traditional";
            }else if (TextUtils.equals((activity.getResources().getConfiguration().locale.getLanguage() + activity.getResources().getConfiguration().locale.getCountry()), "enUS")) {
                return "English";
            }
            return "Simplified";
        } else {
            if (TextUtils.equals(AppPrefs.getLanguageType(), "SimplifiedChinese")) {
                return "Simplified";
            } else if (TextUtils.equals(AppPrefs.getLanguageType(), "TraditionalChinese")) {
                return "Traditional";
            } else if (TextUtils.equals(AppPrefs.getLanguageType(), "English")) {
                return "English";
            }  else if (TextUtils.equals(AppPrefs.getLanguageType(), "Brazil")) {
                return "Portuguese";
            } else if (TextUtils.equals(AppPrefs.getLanguageType(), "India")) {
                return "Tamil";
            }
        }
        return "";
    }

    /**
     * Sends the title, row 0's text as the example, the trimmed remark and ChainContent, which is
     * the joined string built in onClick. The request is encrypted and posted, and the error and
     * completion callbacks do nothing.
     */
    public final void submitChain(String ChainContent) {
        WeakHashMap<String, Object> param = new WeakHashMap<>();
        param.put("Func", "聊天业务-Chain-insWordChain");
        param.put("EmpNo", AppPrefs.getEmpNo());
        param.put("EmpName", AppPrefs.getEmpName());
        param.put("ChainName", editTitle.getText().toString().trim());
        param.put("ChainExample",items.get(0).getChainContent());
        param.put("ChainRemark", editAdditionalInfo.getText().toString().trim());
        param.put("ChainContent", ChainContent);
        app.http.RequestBuilder builder = app.http.NetworkRequest.newBuilder();
        builder.setEncrypted(true);
        builder.setParams(param);
        builder.setTag("YOUR_APP_ID");
        builder.setResponseHandler(new StringCallback() {
            @SuppressLint("ShowToast")
            @Override
            public void onSuccess(String result) {
                try {
                    // The reply is decrypted before parsing; any decrypt or parse exception is
                    // printed and the user sees nothing.
                    String dencode = AesCipher.decryptResponse(result);
                    DebugLog.logDebugDefault("聊天业务-Chain-insWordChain===" + dencode);
                    WordChainInsResultBean resultBean= com.alibaba.fastjson.JSON.parseObject(dencode, WordChainInsResultBean.class);
                    // Success means IsOK equals "1", and the popup closes only when a listener is
                    // set; any other parsed reply shows the server's message in a toast.
                    if (resultBean != null&&TextUtils.equals(resultBean.getIsOK(),"1")) {
                        if(listener!=null){
                            resultBean.setChainId(resultBean.getChainId());
                            listener.onSuccess(resultBean);
                            dismiss();
                        }
                    } else if (resultBean != null) {
                        Toast.makeText(activity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {

            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
        app.http.NetworkRequest networkRequest=builder.build();
        networkRequest.post();
    }
    public class WordChainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        public List<WordChainItemInfoBean> items;
        public WordChainAdapter(List<WordChainItemInfoBean> items){
            this.items = items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.word_chain_item_popup_window, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            if (holder instanceof ItemViewHolder) {
                WordChainItemInfoBean model = items.get(position);
                // A recycled holder still carries the watcher of the row it showed before;
                // removing it first stops the setText below from writing old text into another
                // row's item, and keeps at most one watcher on each EditText.
                if (((ItemViewHolder) holder).watcher != null) {
                    ((ItemViewHolder) holder).edtContent.removeTextChangedListener(((ItemViewHolder) holder).watcher);
                }
                // Row 0 gets the header label, the hint and a watcher that only stores its trimmed
                // text; it never changes the send button.
                if (position == 0) {
                    ((ItemViewHolder) holder).tvNum.setText(activity.getResources().getString(R.string.word_chain_07));
                    ((ItemViewHolder) holder).edtContent.setHint(activity.getResources().getString(R.string.word_chain_09));
                    ((ItemViewHolder) holder).watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            String content = s.toString().trim();
                            // The row's current adapter position is used.
                            int pos = holder.getAdapterPosition();
                            if (pos != RecyclerView.NO_POSITION) {
                                items.get(pos).setChainContent(content);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    };
                    ((ItemViewHolder) holder).edtContent.addTextChangedListener(((ItemViewHolder) holder).watcher);
                } else {
                    ((ItemViewHolder) holder).tvNum.setText("" + position);
                    ((ItemViewHolder) holder).edtContent.setText(model.getChainContent());
                    ((ItemViewHolder) holder).edtContent.setOnFocusChangeListener((v, hasFocus) -> {
                        // Losing focus with an empty field deletes that row, and pos > 0 protects
                        // the example row. notifyItemRangeChanged rebinds the rows after it so
                        // their number labels follow the new positions. Example: with 5 items,
                        // removing pos 2 leaves 4 and rebinds positions 2 and 3, which now show
                        // "2" and "3".
                        if(!hasFocus&&TextUtils.isEmpty(((ItemViewHolder) holder).edtContent.getText().toString())){
                            // The position is read when the event fires, because the position
                            // given to the bind call goes stale once earlier rows are removed.
                            int pos = holder.getAdapterPosition();
                            if (pos > 0) {
                                items.remove(pos);
                                adapter.notifyItemRemoved(pos);
                                adapter.notifyItemRangeChanged(pos, items.size() - pos);
                            }
                        }
                    });
                    ((ItemViewHolder) holder).watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            String content = s.toString().trim();
                            int pos = holder.getAdapterPosition();
                            if (pos != RecyclerView.NO_POSITION) {
                                items.get(pos).setChainContent(content);
                            }
                            // Row 0 is left out of this check, so text in the example row alone
                            // does not enable sending. Example: entries "" and "tea" concatenate
                            // to "tea", so the button stays enabled.
                            if (TextUtils.isEmpty(content)) {
                                // Starts from the current empty text and appends every row from 1
                                // on, including this row's just-stored empty value.
                                String tempContent = content;
                                for (int i = 0; i < items.size(); i++) {
                                    if (i != 0) {
                                        tempContent += items.get(i).getChainContent();
                                    }
                                }
                                //当所有内容都为空的时候再置灰发送按钮 否则可发送
                                if (TextUtils.isEmpty(tempContent)) {
                                    tvSend.setTextColor(activity.getResources().getColor(R.color.dark_gray));
                                    tvSend.setBackground(activity.getResources().getDrawable(R.drawable.word_chain_send_button_default_bg));
                                    tvSend.setClickable(false);
                                } else {
                                    tvSend.setTextColor(activity.getResources().getColor(R.color.white));
                                    tvSend.setBackground(activity.getResources().getDrawable (R.drawable.word_chain_send_button_bg));
                                    tvSend.setClickable(true);
                                }
                            } else {
                                tvSend.setTextColor(activity.getResources().getColor(R.color.white));
                                tvSend.setBackground(activity.getResources().getDrawable(R.drawable.word_chain_send_button_bg));
                                tvSend.setClickable(true);
                            }
                        }
                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    };
                    ((ItemViewHolder) holder).edtContent.addTextChangedListener(((ItemViewHolder) holder).watcher);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The watcher is kept with the views so the next bind can remove it.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public TextView tvNum;
            public EditText edtContent;
            public TextWatcher watcher;
            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                this.itemView = itemView;
                tvNum = itemView.findViewById(R.id.tv_num);
                edtContent = itemView.findViewById(R.id.edit_content);
            }
        }
    }
    /**
     * Any value other than exactly 1 adds the dim-behind flag, and 1 clears it; the attributes
     * have to be set back on the window for the change to take effect.
     */
    public void setWindowAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Does nothing when listener is null. Otherwise it builds the views and the style but does not
     * show the popup, which is left to the caller's showAtLocation.
     */
    public void show3(WordChainListener listener) {
        this.listener=listener;
        if (listener != null) {
            initView(activity);
            // Posted 100 ms later on the decor view, so it runs after the current code, including
            // a following showAtLocation, has returned and the title field can take focus.
            activity.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); //调用系统输入法
                    if (inputMethodManager != null) {
                        editTitle.requestFocus();
                        // Places the cursor after the prefilled title.
                        editTitle.setSelection(editTitle.getText().toString().length());
                        inputMethodManager.showSoftInput(editTitle, 0);
                    }
                }
            }, 100);
            initPopupStyle();
        }
    }
    public final void initPopupStyle() {
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup's EditTexts take keyboard input and lets outside touches close
        // the popup; the background is fully transparent, so the visible dim comes from
        // setWindowAlpha.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.word_chain_anim);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Every dismiss path, whether an outside touch, the cancel text or a successful send, goes
        // through onDismiss and restores the window alpha.
        this.setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        // Sending needs a non-empty title and more than one row; with only the example row the
        // click does nothing.
        if(v.getId()==R.id.tv_send){
            if(TextUtils.isEmpty(editTitle.getText().toString().trim())){
                Toast.makeText(activity,activity.getResources().getString(R.string.word_chain_10), Toast.LENGTH_SHORT).show();
            }else if(items.size()>1){
                String content = "";
                boolean isTypedSomeWords = false;
                for (int i=0;i< items.size();i++) {
                    // Here the example row is identified by its EmpNo marker, while the joining
                    // below skips it by index.
                    if(!TextUtils.equals(items.get(i).getEmpNo(),activity.getResources().getString(R.string.word_chain_07))){
                        for(int j=i+1;j<items.size();j++){
                            if(TextUtils.equals(items.get(i).getChainContent(),items.get(j).getChainContent())){
                                isTypedSomeWords=true;
                            }
                        }
                    }
                    if (i != 0 && !TextUtils.isEmpty(items.get(i).getChainContent())) {
                        // '|' separates id from text and ';' separates entries, so both are
                        // replaced by ',' inside the text. Example: id "" and text "a;b" give
                        // "|a,b".
                        // Example: example row, "a", "b" gives "|a;|b".
                        if (!TextUtils.isEmpty(content)) {
                            content += ";";
                        }
                        content +=items.get(i).getItemId()+"|"+items.get(i).getChainContent().replace("|", ",").replace(";", ",");
                    }
                }
                // When no entry has text, content stays empty and nothing is sent, with no
                // message.
                if(isTypedSomeWords){
                    Toast.makeText(activity,activity.getResources().getString(R.string.word_chain_14), Toast.LENGTH_SHORT).show();
                }else{
                    if (!TextUtils.isEmpty(content)) {
                        submitChain(content);
                    }
                }
            }
        }else if(v.getId()==R.id.tv_cancel){
            this.dismiss();
        }else if(v.getId()==R.id.img_add_word){
            // The new entry is appended already holding the user's name, which is why the send
            // button is switched back on.
            WordChainItemInfoBean itemInfoBean3=new WordChainItemInfoBean();
            itemInfoBean3.setEmpNo(AppPrefs.getEmpNo());
            itemInfoBean3.setChainContent(AppPrefs.getEmpName());
            itemInfoBean3.setItemId("");
            items.add(itemInfoBean3);
            adapter.notifyItemInserted(items.size()-1);
            tvSend.setTextColor(activity.getResources().getColor(R.color.white));
            tvSend.setBackground(activity.getResources().getDrawable(R.drawable.word_chain_send_button_bg));
            tvSend.setClickable(true);
        }
    }
    @Override
    public void onDismiss() {
        setWindowAlpha( 1);
    }

    /**
     * Dims the activity to 0.6 alpha before the popup appears; onDismiss sets it back to 1.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        setWindowAlpha(0.6f);
        super.showAtLocation(parent, gravity, x, y);
    }
    /**
     * Called after the server accepts the chain, with the parsed reply.
     */
    public interface WordChainListener{
        void onSuccess(WordChainInsResultBean bean);
    }
}

/*
 * Shows one word chain full-screen with its header, its example, and its existing entries. It lets
 * the current user add and edit their own entries and then submits the changes. show2 takes the
 * chain id from the callback's getType, inflates the views, posts the detail request and sets
 * window attributes; the caller then shows it with showAtLocation. handleDetailResponse replaces
 * items with the server list and builds the adapter. The adapter's watchers store edited text per
 * row and toggle the send button. Pressing send packs changed or new rows into one string for
 * submitContent, whose reply goes to the callback.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.WordChainInsResultBean;
import com.zentaria.dallas_mo.message.bean.WordChainItemInfoBean;

import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.common2.BitmapUtils;
import app.crypto.AesCipher;
import app.util.file.FileUtils2;
import app.log.DebugLog;
import app.prefs.AppPrefs;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class WordChainDetailPopup extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    public Activity activity;
    public View contentView;
    public ImageView iconView,addWordView;
    public TextView cancelView;
    public TextView sendView,infoView;
    public RecyclerView recyclerView;
    public EditText titleEdit;
    public EditText remarkEdit;
    public WordChainCallback callback;
    /**
     * empNo is the current user's number, read in show2. chainType is the chain id from the
     * callback and is sent as ChainId in both requests.
     */
    public String empNo,chainType;
    /**
     * Each row keeps the server text in chainContent and the edited text in chainContent_s. An
     * empty itemId marks a row added locally, and an empNo equal to the word_chain_07 string marks
     * the read-only example row.
     */
    public List<WordChainItemInfoBean> items = new ArrayList<>();
    public WordChainAdapter adapter;
    /**
     * The avatar is center-cropped and then given 20 px rounded corners.
     */
    public RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(),new com.bumptech.glide.load.resource.bitmap.RoundedCorners(20));
    /**
     * startNumber offsets the displayed row numbers. It is 1 normally and 0 once an example row
     * occupies index 0, so the first real entry is numbered 1 either way. itemCount is the number
     * of server rows loaded, counted before any example row is inserted.
     */
    public int startNumber = 1,itemCount = 0;

    public WordChainDetailPopup(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("InflateParams")
    public final void initViews(Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        contentView = inflater.inflate(R.layout.word_chain_detail_popup_window, null);

        cancelView = contentView.findViewById(R.id.tv_cancel);
        sendView = contentView.findViewById(R.id.tv_send);
        titleEdit = contentView.findViewById(R.id.edit_title);
        remarkEdit = contentView.findViewById(R.id.edit_additional_information);
        recyclerView = contentView.findViewById(R.id.recycler_content);
        addWordView = contentView.findViewById(R.id.img_add_word);
        iconView = contentView.findViewById(R.id.img_icon_pepple);
        infoView = contentView.findViewById(R.id.tv_word_info);

        // Title and remark are display-only, and the remark stays hidden until the response
        // supplies one.
        titleEdit.setFocusableInTouchMode(false);
        titleEdit.setClickable(false);
        remarkEdit.setFocusableInTouchMode(false);
        remarkEdit.setClickable(false);
        remarkEdit.setVisibility(View.GONE);

        // Send starts grey and unclickable until a row is added or edited.
        sendView.setTextColor(activity.getResources().getColor(R.color.dark_gray));
        sendView.setBackground(activity.getResources().getDrawable(R.drawable.word_chain_send_button_default_bg));
        sendView.setClickable(false);

        // Entries are listed vertically; the adapter is attached later, once rows exist.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        cancelView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        addWordView.setOnClickListener(this);

        setContentView(contentView);
    }

    public final void setPopupAttributes() {
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.word_chain_anim);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(this);
    }

    /**
     * Setup needs a non-null callback because the chain id comes from it. initViews must run
     * before requestDetail, since the response handler writes into the views it creates.
     */
    public void show2(WordChainCallback callback) {
        empNo = AppPrefs.getEmpNo();
        this.callback = callback;
        if (this.callback != null) {
            chainType = this.callback.getType();
            initViews(activity);
            requestDetail(chainType);
            setPopupAttributes();
        }
    }

    @Override
    public void onClick(View v) {
        // Nothing happens on send with fewer than two rows. For each non-example row, its edited
        // text is compared with every later row, and any match sets contentIsRepeat.
        if (v.getId() == R.id.tv_send) {
            String sendContent = "";
            boolean contentIsRepeat = false;
            if (items.size() > 1) {
                for (int i = 0; i < items.size(); i++) {
                    if (!TextUtils.equals(items.get(i).getEmpNo(), activity.getResources().getString(R.string.word_chain_07))) {
                        for (int m = i + 1; m < items.size(); m++) {
                            if (TextUtils.equals(items.get(i).getChainContent_s(), items.get(m).getChainContent_s())) {
                                contentIsRepeat = true;
                            }
                        }
                    }
                    // 修改过或新增的条目按 itemId|内容; 拼接
                    if (!TextUtils.equals(items.get(i).getEmpNo(), activity.getResources().getString(R.string.word_chain_07))
                            && !TextUtils.isEmpty(items.get(i).getItemId())
                            && !TextUtils.equals(items.get(i).getChainContent(), items.get(i).getChainContent_s())) {
                        // An existing row is included only when its edited text differs from the
                        // server text. Pipes and semicolons in the text become commas so they
                        // cannot break the itemId|text; format. For example, itemId 12 edited to
                        // a;b adds 12|a,b; to the string.
                        sendContent = sendContent + items.get(i).getItemId() + "|" +
                                items.get(i).getChainContent_s().replace("|", ",")
                                        .replace(";", ",") + ";";
                    } else if (!TextUtils.equals(items.get(i).getEmpNo(), activity.getResources().getString(R.string.word_chain_07))
                            && TextUtils.isEmpty(items.get(i).getItemId()) && !TextUtils.isEmpty(items.get(i).getChainContent_s())) {
                        // Rows added with img_add_word have an empty itemId, so they are sent as
                        // |text; and are skipped when their text is empty.
                        sendContent = sendContent + items.get(i).getItemId() + "|" +
                                items.get(i).getChainContent_s().replace("|", ",")
                                        .replace(";", ",") + ";";
                    }
                }
                // A duplicate shows a toast and sends nothing. Otherwise the trailing semicolon is
                // cut, so 12|a,b;|c; becomes 12|a,b;|c. If no row changed, the string is empty and
                // no request is made.
                if (contentIsRepeat) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.word_chain_14), Toast.LENGTH_SHORT).show();
                } else {
                    if (!TextUtils.isEmpty(sendContent)) {
                        submitContent(sendContent.substring(0,sendContent.length()-1));
                    }
                }
            }
        } else if (v.getId() == R.id.tv_cancel) {
            dismiss();
        } else if (v.getId() == R.id.img_add_word) {
            // The new row belongs to the current user and is prefilled with their name as both
            // server and edited text, so it is already sendable. Send is enabled at once. The
            // adapter is created here if the detail reply has not yet built one.
            WordChainItemInfoBean bean = new WordChainItemInfoBean();
            bean.setEmpNo(empNo);
            bean.setChainContent(AppPrefs.getEmpName());
            bean.setChainContent_s(AppPrefs.getEmpName());
            bean.setItemId("");
            items.add(bean);
            if (adapter == null) {
                adapter = new WordChainAdapter(items);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyItemInserted(items.size() - 1);
            }
            sendView.setTextColor(activity.getResources().getColor(R.color.white));
            sendView.setBackground(activity.getResources().getDrawable(R.drawable.word_chain_send_button_bg));
            sendView.setClickable(true);
        }
    }

    /**
     * Maps the language setting to a label. FollowSystem joins the locale language and country, so
     * zh and CN give zhCN and Simplified, and any unlisted locale falls back to Simplified. An
     * explicit setting outside the list returns the empty string, which handleDetailResponse
     * formats like the non-Chinese case.
     */
    public final String getLanguageName() {
        String languageName = "";
        if (TextUtils.equals(AppPrefs.getLanguageType(), "FollowSystem")) {
            String languageNameLocale = activity.getResources().getConfiguration().locale.getLanguage() +
                    activity.getResources().getConfiguration().locale.getCountry();
            if (TextUtils.equals(languageNameLocale, "zhCN")) languageName = "Simplified";
            else if (TextUtils.equals(languageNameLocale, "zhTW")) languageName = "Traditional";
            else if (TextUtils.equals(languageNameLocale, "enUS")) languageName = "English";
            // 其他系统语言按简体处理
            else languageName = "Simplified";
        } else {
            if (TextUtils.equals(AppPrefs.getLanguageType(), "SimplifiedChinese")) languageName = "Simplified";
            else if (TextUtils.equals(AppPrefs.getLanguageType(), "TraditionalChinese")) languageName = "Traditional";
            else if (TextUtils.equals(AppPrefs.getLanguageType(), "English")) languageName = "English";
            else if (TextUtils.equals(AppPrefs.getLanguageType(), "Brazil")) languageName = "Portuguese";
            else if (TextUtils.equals(AppPrefs.getLanguageType(), "India")) languageName = "Tamil";
        }
        return languageName;
    }

    /**
     * Posts the encrypted detail request for the given chain id. Only the response handler does
     * work; the completion and error handlers are empty, so after a failure the list stays as it
     * was.
     */
    public final void requestDetail(String chainIdValue) {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "聊天业务-Chain-getWordChainDetail");
        params.put("EmpNo", empNo);
        params.put("ChainId", chainIdValue);

        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setEncrypted(true);
        builder.setParams(params);
        builder.setTag("ffff-1700118666884-10195227232-0959");
        builder.setResponseHandler(this::handleDetailResponse);
        builder.setResultHandler(() -> {});
        builder.setCallback((errorCode, errorMessage) -> {});
        builder.build().post();
    }

    /**
     * Posts the packed entries built in onClick, together with the user's number and name, for the
     * current chain.
     */
    public final void submitContent(String content) {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "聊天业务-Chain-insWordChainDetail");
        params.put("EmpNo", empNo);
        params.put("EmpName", AppPrefs.getEmpName());
        params.put("ChainId", chainType);
        params.put("ChainContent", content);

        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setEncrypted(true);
        builder.setParams(params);
        builder.setTag("ffff-1700116076496-10195227226-0862");
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    String decrypted = AesCipher.decryptResponse(json);
                    DebugLog.logDebugDefault("聊天业务-Chain-insWordChainDetail===" + decrypted);
                    WordChainInsResultBean response = com.alibaba.fastjson.JSON.parseObject(decrypted, WordChainInsResultBean.class);
                    // Only a reply with isOK equal to 1 is handled. If it lists no more entries
                    // than itemCount, msg is set to 5 before delivery; for example, 3 rows loaded
                    // and 3 returned. The chain id is attached, and the popup closes only when a
                    // callback is present.
                    if (response != null && TextUtils.equals(response.getIsOK(), "1")) {
                        if (itemCount >= response.getList().size()) {
                            response.setMsg("5");
                        }
                        if (callback != null) {
                            response.setChainId(chainType);
                            callback.onResult(response);
                            dismiss();
                        }
                    }
                } catch (Exception e) {
                    // Decrypt or parse failures are printed, and the popup stays open.
                    e.printStackTrace();
                }
            }
        });
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {}
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {}
        });
        builder.build().post();
    }

    /**
     * Decrypts and parses the detail reply. A reply with isOK other than 1 shows its msg as a
     * toast. A successful reply with an empty or null list changes nothing.
     */
    private void handleDetailResponse(String json) {
        try {
            String decrypted = AesCipher.decryptResponse(json);
            DebugLog.logDebugDefault("聊天业务-Chain-getWordChainDetail===" + decrypted);
            WordChainInsResultBean result = com.alibaba.fastjson.JSON.parseObject(decrypted, WordChainInsResultBean.class);
            if (result != null && TextUtils.equals(result.getIsOK(), "1")) {
                if (result.getList() != null && result.getList().size() > 0) {
                    // The server list replaces items, so all later edits, adds and sends work on
                    // it. itemCount takes its size before any example row is inserted.
                    items = result.getList();
                    itemCount = items.size();
                    if (result.getList2() != null && result.getList2().size() > 0) {
                        // The first list2 entry holds the chain header. Its avatar is decoded from
                        // a file in the avatar folder named by the lower-cased employee number;
                        // when that decode yields null, BitmapUtils.loadImage loads it instead.
                        String filePath = FileUtils2.getAvatarDir() + "/" +
                                result.getList2().get(0).getEmpNo().toLowerCase();
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        if (bitmap == null) {
                            BitmapUtils.loadImage(
                                    result.getList2().get(0).getEmpNo(),
                                    iconView,
                                    requestOptions,
                                    activity);
                        } else {
                            com.bumptech.glide.Glide.with(activity)
                                    .load(bitmap)
                                    .apply(requestOptions)
                                    .into(iconView);
                        }
                        // Chinese labels place the header's name and count between three string
                        // pieces. Other languages use the current user's name, a period and the
                        // count between two pieces.
                        if (TextUtils.equals(getLanguageName(), "Simplified")
                                || TextUtils.equals(getLanguageName(), "Traditional")) {
                            infoView.setText(activity.getResources().getString(R.string.word_chain_04) +
                                    result.getList2().get(0).getEmpName() +
                                    activity.getResources().getString(R.string.word_chain_05) +
                                    result.getList2().get(0).getEmpCount() +
                                    activity.getResources().getString(R.string.word_chain_06));
                        } else {
                            infoView.setText(activity.getResources().getString(R.string.word_chain_04) +
                                    AppPrefs.getEmpName() + "." +
                                    result.getList2().get(0).getEmpCount() +
                                    activity.getResources().getString(R.string.word_chain_05));
                        }
                        titleEdit.setText(result.getList2().get(0).getChainName());
                        if (TextUtils.isEmpty(result.getList2().get(0).getChainRemark())) {
                            remarkEdit.setVisibility(View.GONE);
                        } else {
                            remarkEdit.setVisibility(View.VISIBLE);
                            remarkEdit.setText(result.getList2().get(0).getChainRemark());
                        }
                        // A non-empty example is inserted at index 0 as a row whose empNo is the
                        // word_chain_07 string, which the adapter and send logic test for.
                        // startNumber drops to 0 so real entries are still numbered from 1.
                        if (!TextUtils.isEmpty(result.getList2().get(0).getChainExample())) {
                            startNumber = 0;
                            WordChainItemInfoBean bean = new WordChainItemInfoBean();
                            bean.setEmpNo(activity.getResources().getString(R.string.word_chain_07));
                            bean.setChainContent(result.getList2().get(0).getChainExample());
                            bean.setItemId("");
                            items.add(0, bean);
                        }
                    }
                    // A fresh adapter is built because items now refers to a different list than
                    // any adapter created earlier by img_add_word.
                    adapter = new WordChainAdapter(items);
                    recyclerView.setAdapter(adapter);
                }
            } else {
                Toast.makeText(activity, result.getMsg(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An alpha of 1.0 clears FLAG_DIM_BEHIND and any other value sets it; setAttributes applies
     * the params to the host window.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        if (alpha == 1.0f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(params);
    }

    @Override
    public void onDismiss() {
        setWindowAlpha(1f);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The host window is dimmed to 0.6 before the popup appears; onDismiss restores alpha 1.
        setWindowAlpha(0.6f);
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Binds three kinds of rows from the shared items list: the example row, rows owned by the
     * current user, and rows of others.
     */
    public class WordChainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public List<WordChainItemInfoBean> items;

        public WordChainAdapter(List<WordChainItemInfoBean> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.word_chain_item_popup_window, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            if (holder instanceof ItemViewHolder) {
                WordChainItemInfoBean item = items.get(position);
                // Views are recycled, so the watcher stored in the tag by an earlier bind is
                // removed first. Otherwise it would keep writing text into the item it was bound
                // to before.
                if (((ItemViewHolder) holder).contentEdit.getTag() instanceof TextWatcher) {
                    ((ItemViewHolder) holder).contentEdit.removeTextChangedListener((TextWatcher) ((ItemViewHolder) holder).contentEdit.getTag());
                }
                // The example row shows the word_chain_07 text and the example only as hints, and
                // it cannot be edited.
                if (TextUtils.equals(item.getEmpNo(), activity.getResources().getString(R.string.word_chain_07))) {
                    ((ItemViewHolder) holder).numberView.setHint(activity.getResources().getString(R.string.word_chain_07));
                    ((ItemViewHolder) holder).contentEdit.setHint(item.getChainContent());
                    ((ItemViewHolder) holder).contentEdit.setFocusableInTouchMode(false);
                    ((ItemViewHolder) holder).contentEdit.setClickable(false);
                } else {
                    // Rows whose owner matches empNo, ignoring case, are editable and show their
                    // edited text. The number is position plus startNumber, so with an example row
                    // present, position 2 shows 2.
                    if (empNo.equalsIgnoreCase(item.getEmpNo())) {
                        ((ItemViewHolder) holder).contentEdit.setFocusableInTouchMode(true);
                        ((ItemViewHolder) holder).contentEdit.setClickable(true);
                        ((ItemViewHolder) holder).numberView.setText("" + (position + startNumber));
                        ((ItemViewHolder) holder).contentEdit.setText(item.getChainContent_s());
                        ((ItemViewHolder) holder).contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // When an own row loses focus while empty, it is removed if it is
                                // a local row and not the last row; the last row is always kept.
                                if (!hasFocus) {
                                    int pos = holder.getAdapterPosition();
                                    if (pos != RecyclerView.NO_POSITION
                                            && TextUtils.isEmpty(((ItemViewHolder) holder).contentEdit.getText().toString())
                                            && TextUtils.isEmpty(items.get(pos).getItemId())
                                            && pos < items.size() - 1) {
                                            items.remove(pos);
                                            adapter.notifyItemRemoved(pos);
                                        }
                                    }
                                }
                            });
                        TextWatcher watcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // The trimmed text becomes the row's edited text on every
                                // keystroke, and the send logic reads that value.
                                String text = s.toString().trim();
                                item.setChainContent_s(text);
                                // If the text has returned to the server value, or a local row was
                                // emptied, send is recomputed across all rows. It is enabled at
                                // the first local row with text or the first own existing row
                                // whose text changed, and disabled only if the loop reaches the
                                // last row without finding one.
                                if (TextUtils.equals(text, item.getChainContent())
                                        || (TextUtils.isEmpty(item.getItemId()) && TextUtils.isEmpty(item.getChainContent_s()))) {
                                    for (int i = 0; i < items.size(); i++) {
                                        if (TextUtils.isEmpty(items.get(i).getItemId())
                                                && !TextUtils.isEmpty(items.get(i).getChainContent_s())) {
                                            sendView.setTextColor(activity.getResources().getColor(R.color.white));
                                            sendView.setBackground(activity.getResources().getDrawable(R.drawable.word_chain_send_button_bg));
                                            sendView.setClickable(true);
                                            break;
                                        } else if (!TextUtils.isEmpty(items.get(i).getItemId()) && TextUtils.equals(items.get(i).getEmpNo(), empNo)
                                                && !TextUtils.equals(items.get(i).getChainContent(), items.get(i).getChainContent_s())) {
                                            sendView.setTextColor(activity.getResources().getColor(R.color.white));
                                            sendView.setBackground(activity.getResources().getDrawable(R.drawable.word_chain_send_button_bg));
                                            sendView.setClickable(true);
                                            break;
                                        }
                                        if (i == items.size() - 1) {
                                            sendView.setTextColor(activity.getResources().getColor(R.color.dark_gray));
                                            sendView.setBackground(activity.getResources().getDrawable(R.drawable.word_chain_send_button_default_bg));
                                            sendView.setClickable(false);
                                        }
                                    }
                                } else {
                                    // Any other edit enables send, except when the only row is an
                                    // existing one that has been emptied.
                                    if (items.size() == 1 && !TextUtils.isEmpty(item.getItemId()) && TextUtils.isEmpty(item.getChainContent_s())) {
                                        sendView.setTextColor(activity.getResources().getColor(R.color.dark_gray));
                                        sendView.setBackground(activity.getResources().getDrawable(R.drawable.word_chain_send_button_default_bg));
                                        sendView.setClickable(false);
                                    } else {
                                        sendView.setTextColor(activity.getResources().getColor(R.color.white));
                                        sendView.setBackground(activity.getResources().getDrawable(R.drawable.word_chain_send_button_bg));
                                        sendView.setClickable(true);
                                    }
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {}
                        };
                        ((ItemViewHolder) holder).contentEdit.setTag(watcher);
                        ((ItemViewHolder) holder).contentEdit.addTextChangedListener(watcher);
                    } else {
                        ((ItemViewHolder) holder).contentEdit.setFocusableInTouchMode(false);
                        ((ItemViewHolder) holder).contentEdit.setClickable(false);
                        ((ItemViewHolder) holder).numberView.setHint(position + startNumber + "");
                        ((ItemViewHolder) holder).contentEdit.setHint(item.getChainContent());
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The edit field's tag holds the TextWatcher from the latest bind, so the next bind can
         * remove it.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public TextView numberView;
            public EditText contentEdit;
            public View itemView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                numberView = itemView.findViewById(R.id.tv_num);
                contentEdit = itemView.findViewById(R.id.edit_content);
            }
        }
    }

    /**
     * getType supplies the chain id before loading, and onResult receives the successful submit
     * reply.
     */
    public interface WordChainCallback {
        void onResult(WordChainInsResultBean result);
        String getType();
    }
}

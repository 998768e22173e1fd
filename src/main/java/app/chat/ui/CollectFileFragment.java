/*
 * Shows the user's collected files and lets them delete one. onBindView finds the views, attaches
 * FileAdapter and calls loadCollects. loadCollects fetches the collect list, keeps only content
 * type "1" entries in collectItems and refreshes the adapter. Each bound row fills its "from"
 * label either from nameFormatter (group rooms) or from a vCard fetched off the main thread. A
 * long press opens a one-item menu whose delete choice calls deleteCollect, which reloads the list
 * when the server reports success.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_core.ui.view.FunctionTipView;
import com.zentaria.dallas_core.ui.view.decoration.LinearLayoutManagerWrapper;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.CollectBean;
import com.zentaria.dallas_mo.message.bean.CollectItemBean;

import app.callback2.TextTransformer;
import app.chat.image.ImageItem2;
import app.chat.invite.XmppManager;
import app.config.HorizontalAnimFragment;
import app.crypto.AesCipher;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.login.LoginCallback;
import app.prefs.AppPrefs;
import app.util.DateUtils;
import com.alibaba.fastjson.JSON;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONObject;

/**
 * The collected files (collect content type "1"), opened from MessageCollectFragment's file entry:
 * one row per file (name, where it was collected from, date). A tap opens the file's URL, a long
 * press offers delete. Same list, requests and row layout as the sibling CollectLinkFragment.
 */
public class CollectFileFragment extends HorizontalAnimFragment implements View.OnClickListener {
    /**
     * Views looked up in onBindView; the response handler in loadCollects uses fileList, tipsView
     * and adapter, so they must be set before the first load.
     */
    public TextView titleView, tipsView;
    public RecyclerView fileList;
    public Button backButton;
    public Context context;
    public FileAdapter adapter;
    /**
     * The single list the adapter reads; loadCollects clears and refills it in place, so the
     * adapter never needs a new list reference.
     */
    public List<CollectItemBean> collectItems = new ArrayList<>();
    public LoginCallback callback;
    public ConstraintLayout parentLayout;
    /**
     * May stay null, in which case group-room rows show no "from" text.
     */
    public TextTransformer nameFormatter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set only when the host activity implements LoginCallback; otherwise callback stays null.
        if (activity instanceof LoginCallback) {
            callback = (LoginCallback) activity;
        }
    }

    public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Reuses the link row's view ids, since files share the link row layout.
         */
        public class FileViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView, fromView, dateView;

            public FileViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.tv_link_title);
                fromView = view.findViewById(R.id.tv_link_from);
                dateView = view.findViewById(R.id.tv_link_date);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_collect_msg_link_item, parent, false));
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final CollectItemBean item = collectItems.get(position);
            final FileViewHolder viewHolder = (FileViewHolder) holder;
            viewHolder.titleView.setText(item.getContentName());
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows without a URL ignore taps; a URL no installed app can open fails inside
                    // the try and is only logged.
                    if (!TextUtils.isEmpty(item.getContentUrl1())) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getContentUrl1())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            final String from = item.getFromJid() == null ? "" : (!item.getFromJid().contains("@") ? item.getFromJid() : item.getFromJid().substring(0, item.getFromJid().indexOf("@")));
            // Clearing the text and tagging the view with this item matter because views are
            // recycled: a vCard answer that arrives after the view was rebound to another item
            // fails the tag check and is dropped.
            viewHolder.fromView.setText("");
            viewHolder.fromView.setTag(item);
            // A JID containing "conference" is treated as a group room and named by nameFormatter
            // rather than by a vCard lookup.
            if (item.getFromJid() != null && item.getFromJid().contains("conference")) {
                if (nameFormatter != null) {
                    viewHolder.fromView.setText(context.getResources().getString(R.string.collect_msg_from) + " " + nameFormatter.transform(from));
                }
            } else {
                // The vCard lookup runs on an IO thread and the label is set on the main thread.
                // When no vCard is found nothing is emitted, so the label stays empty.
                Observable.create(new Observable.OnSubscribe<VCard>() {
                    @Override
                    public void call(Subscriber<? super VCard> subscriber) {
                        VCard vCard = XmppManager.getInstance().getVCard(from);
                        if (vCard == null)
                            return;
                        subscriber.onNext(vCard);
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(vCard -> {
                    // Writes only when the view still belongs to this item and the vCard has a
                    // non-empty user name.
                    if (vCard != null && viewHolder.fromView.getTag() == item && !TextUtils.isEmpty(SmackExt.getUsername(vCard))) {
                        viewHolder.fromView.setText(context.getResources().getString(R.string.collect_msg_from) + " " + SmackExt.getUsername(vCard));
                    }
                });
            }
            // The date is shown in the slash format produced from the item's add-date string.
            viewHolder.dateView.setText(DateUtils.formatSlashDateFromString(item.getAddDt()));
            // Y of the last touch-down, used to place the long-press menu
            final int[] y = {0};
            viewHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Stores Y relative to the row. Returning false leaves the event
                        // unconsumed, so click and long-press handling still run.
                        y[0] = (int) event.getY();
                    }
                    return false;
                }
            });
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int[] location = new int[2];
                    // Screen position of the row; showItemMenu adds the touch Y so the menu
                    // appears where the finger went down.
                    v.getLocationOnScreen(location);
                    showItemMenu(v, location, item, y[0]);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return collectItems.size();
        }
    }

    public final void showItemMenu(View view, int[] location, final CollectItemBean bean, int y) {
        List<ImageItem2> items = new ArrayList<>();
        items.add(new ImageItem2(context.getResources().getString(R.string.delete), BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_delete_message), context));
        // The menu is anchored at the row's horizontal centre and the touch height; a row at
        // screen (0, 800), width 1080, touched at y 40, gives (540, 840).
        FunctionTipView.Builder builder = new FunctionTipView.Builder(context, parentLayout, location[0] + view.getWidth() / 2, location[1] + y);
        builder.setItems(items);
        builder.setOnItemClickListener(new FunctionTipView.OnItemClickListener() {
            @Override
            public void onItemClick(String name, int position) {
                // The chosen entry is matched by its label text, the same string resource used to
                // build the item.
                if (TextUtils.equals(name, context.getResources().getString(R.string.delete))) {
                    // A delete goes to the server first; the row only disappears after the reload
                    // that follows success.
                    deleteCollect(bean.getCollectId());
                }
            }

            @Override
            public void dismiss() {
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            pop();
        }
    }

    public final void deleteCollect(final String collectId) {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "账号-Account-delCollectContent");
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("CollectId", collectId);
        // The request is posted with the account function name, the user's employee number and the
        // collect id as parameters.
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        builder.setAppId("YOUR_APP_ID");
        builder.setTag("YOUR_DELETE_API_ID");
        builder.setResponseHandler(response -> {
            try {
                // The response body is decrypted before it is parsed as JSON; a decrypt or parse
                // failure is only logged.
                JSONObject object = new JSONObject(AesCipher.decryptResponse(response));
                if ("1".equals(object.getString("IsOK"))) {
                    // On success the whole list is fetched again rather than one row removed
                    // locally.
                    loadCollects();
                }
                // The server's Msg is shown for success and failure alike.
                Toast.makeText(context, object.getString("Msg"), Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        // Transport failures and the completion hook are left empty, so a failed request gives the
        // user no feedback.
        builder.setCallback((statusCode, errorMessage) -> {
        });
        builder.setResultHandler(() -> {
        });
        builder.build().post();
    }

    public final void loadCollects() {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "账号-Account-getCollectList");
        params.put("EmpNo", AppPrefs.getEmpNo());
        // Asks the server for content type "1"; the handler filters on the same type again.
        params.put("ContentType", "1");
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        builder.setAppId("YOUR_APP_ID");
        builder.setTag("YOUR_LIST_API_ID");
        builder.setResponseHandler(response -> {
            try {
                CollectBean result = JSON.parseObject(AesCipher.decryptResponse(response), CollectBean.class);
                // A body that parses to null shows a data error toast and leaves the current list
                // unchanged.
                if (result == null) {
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.equals(result.getIsOK(), "1")) {
                    // The old list is cleared only on an IsOK of "1"; any other reply keeps what
                    // is shown.
                    collectItems.clear();
                    if (result.getList() != null) {
                        // only file entries (content type 1) are shown here
                        for (CollectItemBean item : result.getList()) {
                            if (TextUtils.equals(item.getContentType(), "1")) {
                                collectItems.add(item);
                            }
                        }
                    }
                    // An empty result hides the list and shows the tips text; otherwise the tips
                    // view is made invisible but keeps its space.
                    fileList.setVisibility(collectItems.size() > 0 ? View.VISIBLE : View.GONE);
                    tipsView.setVisibility(collectItems.size() > 0 ? View.INVISIBLE : View.VISIBLE);
                    adapter.notifyDataSetChanged();
                } else if (TextUtils.equals(result.getIsOK(), "0")) {
                    Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        builder.setCallback((statusCode, errorMessage) -> {
        });
        builder.setResultHandler(() -> {
        });
        builder.build().post();
    }

    @Override
    public Object setLayout() {
        return R.layout.msg_collect_msg_link_fragment;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        // Cached because the adapter and menu code use context outside fragment callbacks.
        context = getContext();
        titleView = findView(R.id.title);
        backButton = findView(R.id.btn_back);
        titleView.setText(getResources().getString(R.string.chat_file));
        fileList = findView(R.id.mrv_link);
        parentLayout = findView(R.id.collect_link_parent);
        tipsView = findView(R.id.tv_tips);
        backButton.setOnClickListener(this);
        fileList.setLayoutManager(new LinearLayoutManagerWrapper(context, RecyclerView.VERTICAL, false));
        adapter = new FileAdapter();
        fileList.setAdapter(adapter);
        // Called last, after the adapter is attached and every view the response handler needs is
        // assigned.
        loadCollects();
    }

    /** Turns a group room name into its display name (MessageCollectFragment's transform). */
    public void setNameFormatter(TextTransformer nameFormatter) {
        // Rows already bound keep their text until they are bound again.
        this.nameFormatter = nameFormatter;
    }
}

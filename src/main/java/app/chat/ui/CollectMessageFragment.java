/*
 * Shows the user's saved text messages in a vertical list and lets them forward or delete each
 * one. onBindView wires the views, creates the adapter and calls loadCollectList. loadCollectList
 * posts a request, decrypts the reply and fills the shared items list that CollectAdapter renders.
 * A long press on a row opens a tip anchored at the touch point. Its delete entry calls
 * requestDeleteCollect, which reloads the whole list when the server reports success; its forward
 * entry opens ForwardChatFragment.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.ui.view.FunctionTipView;
import com.zentaria.dallas_core.ui.view.decoration.LinearLayoutManagerWrapper;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.CollectBean;
import com.zentaria.dallas_mo.message.bean.CollectItemBean;

import app.config.HorizontalAnimFragment;
import app.chat.invite.XmppManager;
import app.chat.image.ImageItem2;
import app.prefs.AppPrefs;
import app.login.LoginCallback;
import app.callback2.TextTransformer;
import app.crypto.AesCipher;
import app.util.DateUtils;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONObject;

public class CollectMessageFragment extends HorizontalAnimFragment implements View.OnClickListener {

    /**
     * Assigned in onBindView; the adapter, the tip builder and both response handlers read it, so
     * they rely on onBindView having run first.
     */
    private Context context;
    private TextView titleView, tipsView;
    private Button backButton;
    private RecyclerView recyclerView;
    private CollectAdapter adapter;
    /**
     * Backing list shared by CollectAdapter and loadCollectList; only loadCollectList clears or
     * fills it, and only with entries whose content type is "0".
     */
    private List<CollectItemBean> items = new ArrayList<>();
    /**
     * Maps a group JID prefix to a display name for rows from a conference JID; while it is null
     * those rows get no sender text set.
     */
    private TextTransformer nameResolver;
    private ConstraintLayout contentLayout;
    /**
     * Stays null unless the hosting activity implements LoginCallback.
     */
    private LoginCallback listener;

    @SuppressLint("ResourceType")
    @Override
    public void onClick(View view) {
        // The back button is the only view registered with this listener, so any other id is
        // ignored.
        if (view.getId() == R.id.btn_back) {
            pop();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof LoginCallback) {
            listener = (LoginCallback) activity;
        }
    }

    /**
     * Binds each saved item to a text row; it reads the fragment's items list directly rather than
     * holding its own copy.
     */
    public class CollectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public class ItemHolder extends RecyclerView.ViewHolder {

            public TextView contentView, fromView, dateView;
            public ConstraintLayout itemLayout;

            public ItemHolder(@NonNull View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.collect_text_item);
                contentView = itemView.findViewById(R.id.tv_text_content);
                fromView = itemView.findViewById(R.id.tv_text_from);
                dateView = itemView.findViewById(R.id.tv_text_date);
            }
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position1) {
            // The bean is stored as the sender view's tag so the asynchronous vCard callback below
            // can check whether this holder still shows the same item after recycling.
            CollectItemBean bean = items.get(position1);
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.fromView.setTag(bean);
            // Y of the last touch-down inside the item, used to anchor the function tip
            final int[] y = {0};
            itemHolder.itemLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            y[0] = (int) motionEvent.getY();
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the long-click listener
                    // still fires after the touch-down has been recorded.
                    return false;
                }

            });
            itemHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {


                    // The item's top-left corner in screen coordinates; showFunctionTip adds the
                    // recorded touch Y to it to place the tip.
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    showFunctionTip(view, location,bean,y[0], position1);
                    return true;
                }
            });

            itemHolder.contentView.setText(bean.getContentBody());

            if (bean.getFromJid().contains("conference")) {
                if (null != nameResolver) {
                    itemHolder.fromView.setText(context.getResources().getString(R.string.collect_msg_from) + " " + nameResolver.transform(!bean.getFromJid().contains("@") ? bean.getFromJid() : bean.getFromJid().substring(0, bean.getFromJid().indexOf("@"))));
                }
            } else {
                // Cleared first so a recycled holder does not keep the previous row's sender while
                // the vCard loads.
                itemHolder.fromView.setText("");
                rx.Observable.create(new rx.Observable.OnSubscribe<VCard>() {
                    @Override
                    public void call(rx.Subscriber<? super VCard> objectSubscriber) {
                        // Runs on an IO thread. If the vCard is null, the subscriber receives
                        // neither onNext nor onCompleted, so the row keeps its empty sender text.
                        VCard vCard = XmppManager.getInstance().getVCard(!bean.getFromJid().contains("@") ? bean.getFromJid() : bean.getFromJid().substring(0, bean.getFromJid().indexOf("@")));
                        if (null == vCard)
                            return;
                        objectSubscriber.onNext(vCard);
                        objectSubscriber.onCompleted();
                    }
                }).subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new rx.functions.Action1<VCard>() {
                            @Override
                            public void call(VCard vCard) {
                                // Results arrive on the main thread. The tag identity check drops
                                // a result when the holder has since been rebound to another bean.
                                if (vCard != null && itemHolder.fromView.getTag() == bean) {
                                    String html = SmackExt.getUsername(vCard);
                                    if (!TextUtils.isEmpty(html)) {
                                        itemHolder.fromView.setText(context.getResources().getString(R.string.collect_msg_from) + " " +html);
                                    }
                                }
                            }
                        });

            }
            // addDt is passed as a string and formatted by DateUtils into the slash date form.
            itemHolder.dateView.setText(DateUtils.formatSlashDateFromString(bean.getAddDt()));

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.msg_collect_msg_text_item, viewGroup, false));
        }

    }

    /**
     * Anchors the tip horizontally at the item's centre and vertically at the touch point. For
     * example, location (0, 400), width 1080 and touch Y 50 place it at (540, 450) within
     * contentLayout.
     */
    private void showFunctionTip(View view,int[] location,CollectItemBean bean,int y,int position) {

        int x = location[0];
        int y0 = location[1];

        List<ImageItem2> imageItems = new ArrayList<>();
        imageItems.add(new ImageItem2(context.getResources().getString(R.string.forward), BitmapFactory.decodeResource(context.getResources(), R.mipmap.forward_icon), context));
        imageItems.add(new ImageItem2(context.getResources().getString(R.string.delete), BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_delete_message), context));
        FunctionTipView.Builder builder = new FunctionTipView.Builder(context, contentLayout, x+view.getWidth()/2, y0+y);
        builder.setItems(imageItems);
        builder.setOnItemClickListener(new FunctionTipView.OnItemClickListener() {
            @Override
            public void onItemClick(String s, int i) {

                // The clicked entry is identified by comparing its label with the localized
                // strings, so these labels must match the ones used to build the items above.
                if (TextUtils.equals(s, context.getResources().getString(R.string.forward))) {

                    // Forwarding wraps only the saved text body in a new text-type ChatMessage,
                    // passed as a one-element list with position 0.
                    ChatMessage msg = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                    msg.setContent(bean.getContentBody());

                    List<ChatMessage> messages = new ArrayList<>();
                    messages.add(msg);
                    ForwardChatFragment previewFragment = new ForwardChatFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Photos", (Serializable) messages);
                    bundle.putInt("Position", 0);
                    previewFragment.setArguments(bundle);
                    start(previewFragment);

                } else if (TextUtils.equals(s, context.getResources().getString(R.string.delete))) {

                    // The row is not removed locally; it disappears only when requestDeleteCollect
                    // reloads the list after a successful response.
                    requestDeleteCollect(bean.getCollectId());
                }
            }

            @Override
            public void dismiss() {

            }
        });
        builder.show();
    }


    @Override
    public Object setLayout() {
        return R.layout.msg_collect_msg_text_fragment;
    }

    /**
     * Posts a delete request for one collect id. On IsOK "1" it reloads the list and shows the
     * server's Msg; on any other value it shows Msg only.
     */
    private void requestDeleteCollect(String id) {
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "账号-Account-delCollectContent");
        map.put("EmpNo", AppPrefs.getEmpNo());
        map.put("CollectId", id);
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(map);
        builder.setAppId("APP_KEY_PLACEHOLDER");
        builder.setTag("DEL_COLLECT_API_ID_PLACEHOLDER");
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String s) {
                try {

                    // The response body is encrypted and is decrypted before JSON parsing. A
                    // decryption failure or a missing IsOK or Msg key lands in the catch and is
                    // only logged.
                    String json = AesCipher.decryptResponse(s);
                    JSONObject jsonObject = new JSONObject(json);
                    if ("1".equals(jsonObject.getString("IsOK"))) {
                        loadCollectList();
                        Toast.makeText(context, jsonObject.getString("Msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, jsonObject.getString("Msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Network errors and completion are not handled, so a failed delete shows nothing to the
        // user.
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int i, String s) {

            }
        });
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {

            }
        });
        builder.build().post();
    }


    /**
     * Empties the list and refreshes the adapter before sending the request, so the old rows
     * vanish immediately and a repeated load does not append to stale data.
     */
    private void loadCollectList() {
        items.clear();
        adapter.notifyDataSetChanged();
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "账号-Account-getCollectList");
        map.put("EmpNo", AppPrefs.getEmpNo());
        map.put("ContentType", "0");
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(map);
        builder.setAppId("APP_KEY_PLACEHOLDER");
        builder.setTag("GET_COLLECT_API_ID_PLACEHOLDER");
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String s) {

                try {

                    String json = AesCipher.decryptResponse(s);
                    // The decrypted JSON is parsed into CollectBean with fastjson.
                    CollectBean bean = com.alibaba.fastjson.JSON.parseObject(json, CollectBean.class);
                    if (null != bean) {
                        if(TextUtils.equals(bean.getIsOK(), "1")) {
                            if(null != bean.getList() && bean.getList().size() > 0) {
                                for(int i=0;i<bean.getList().size();i++) {
                                    // Only entries with content type "0" are kept, matching the
                                    // ContentType filter sent in the request.
                                    if(TextUtils.equals(bean.getList().get(i).getContentType(), "0")) {
                                        items.add(bean.getList().get(i));
                                    }
                                }

                                // The adapter is notified here only when rows were added. In the
                                // empty cases the notify issued at the start of the method already
                                // shows an empty list, and the tips view replaces it.
                                if(items.size() > 0) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    tipsView.setVisibility(View.INVISIBLE);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    tipsView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                tipsView.setVisibility(View.VISIBLE);
                            }

                        } else if(TextUtils.equals(bean.getIsOK(), "0")){

                            // An IsOK of "0" shows the server message. Any other IsOK value leaves
                            // the screen unchanged with the list already cleared.
                            Toast.makeText(context, bean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A null parse result shows a fixed error toast.
                        Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int i, String s) {

            }
        });
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {

            }
        });
        builder.build().post();
    }

    /**
     * Must be set before rows bind for group-origin senders to get a name; rows bound earlier are
     * not updated.
     */
    public void setNameResolver(TextTransformer nameResolver) {
        this.nameResolver = nameResolver;
    }

    @Override
    public void onBindView(Bundle bundle, View view) {
        // Everything else reads context, so it is assigned first.
        context = getContext();
        titleView = findView(R.id.title);
        backButton = findView(R.id.btn_back);
        titleView.setText(context.getResources().getString(R.string.collect_msg_text));

        recyclerView = findView(R.id.mrv_text);
        contentLayout = findView(R.id.collect_text_parent);
        tipsView = findView(R.id.tv_tips);

        backButton.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(context, RecyclerView.VERTICAL, false));
        // The adapter must exist before loadCollectList runs, because that method calls
        // adapter.notifyDataSetChanged immediately.
        adapter = new CollectAdapter();
        recyclerView.setAdapter(adapter);

        loadCollectList();
    }
}

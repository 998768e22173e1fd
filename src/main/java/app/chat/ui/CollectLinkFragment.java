/*
 * Shows the user's saved link favourites in a vertical list fetched from a server and filtered to
 * content type "5". onBindView wires the views and adapter, then calls loadCollects, whose
 * decrypted JSON response fills the shared collectItems list that LinkAdapter reads on every bind.
 * Each row parses its stored body as a ShareWebBean to show a title and icon and to open a
 * WebFragment on tap, while a long press opens a FunctionTipView menu for forwarding or deleting.
 * A delete posts a request and, when the server reports success, reloads the list through
 * loadCollects. Sender names come from nameResolver for conference senders, or from a VCard
 * fetched off the main thread for others.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.ui.view.FunctionTipView;
import com.zentaria.dallas_core.ui.view.decoration.LinearLayoutManagerWrapper;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.CollectBean;
import com.zentaria.dallas_mo.message.bean.CollectItemBean;
import com.zentaria.dallas_mo.message.bean.ShareWebBean;

import app.login.LoginCallback;
import app.callback2.TextTransformer;
import app.common.BooleanConstants;
import app.chat.image.ImageItem2;
import emoji.callback.ItemClickListener;
import app.util.DateUtils;
import app.config.HorizontalAnimFragment;
import app.config.WebFragment;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.crypto.AesCipher;
import app.prefs.AppPrefs;
import app.chat.invite.XmppManager;
import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONObject;

/**
 * Fragment screen listing link favourites; it is also the click listener for its own back button.
 */
public class CollectLinkFragment extends HorizontalAnimFragment implements View.OnClickListener {
    public TextView titleView, tipsView;
    public RecyclerView linkList;
    public Button backButton;
    public Context context;
    public LinkAdapter adapter;
    /**
     * Backing list of the adapter; loadCollects clears and refills it, so each change must be
     * followed by an adapter notification or the RecyclerView shows stale rows.
     */
    public List<CollectItemBean> collectItems = new ArrayList<>();
    public RequestOptions requestOptions;
    /**
     * Assigned only when the host activity implements LoginCallback, otherwise it stays null.
     */
    public LoginCallback callback;
    public ConstraintLayout parentLayout;
    /**
     * Optional resolver for conference sender ids; while it is null, rows from conference senders
     * get no "from" text.
     */
    public TextTransformer nameResolver;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof LoginCallback) {
            callback = (LoginCallback) activity;
        }
    }

    /**
     * Binds each CollectItemBean to a row, reading collectItems directly from the enclosing
     * fragment rather than keeping its own copy.
     */
    public class LinkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Extra listener notified after a row tap has opened the web page; set through
         * setmOnItemClickListener.
         */
        public ItemClickListener<CollectItemBean> itemListener;

        public class LinkViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon;
            public TextView titleView, fromView, dateView;

            public LinkViewHolder(View view) {
                super(view);
                icon = view.findViewById(R.id.view_link_icon);
                titleView = view.findViewById(R.id.tv_link_title);
                fromView = view.findViewById(R.id.tv_link_from);
                dateView = view.findViewById(R.id.tv_link_date);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LinkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_collect_msg_link_item, parent, false));
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Holders are recycled, so every field and listener is cleared first; otherwise a row
            // whose body is empty would keep the previous item's title, icon and click action.
            final CollectItemBean item = collectItems.get(position);
            LinkViewHolder viewHolder = (LinkViewHolder) holder;
            try {
                viewHolder.titleView.setText("");
                Glide.with(context).clear(viewHolder.icon);
                viewHolder.itemView.setOnClickListener(null);
                viewHolder.itemView.setOnLongClickListener(null);
                viewHolder.fromView.setText("");
                // The tag marks which item this holder currently shows; the asynchronous VCard
                // callback compares against it before writing a name.
                viewHolder.fromView.setTag(item);
                viewHolder.dateView.setText("");
                // With an empty body the title and icon stay blank and the row gets no click
                // listener, so tapping it does nothing.
                if (!TextUtils.isEmpty(item.getContentBody())) {
                    final ShareWebBean model = JSON.parseObject(item.getContentBody(), ShareWebBean.class);
                    viewHolder.titleView.setText(model.getTitle());
                    Glide.with(context).load(model.getUrlIcon()).apply(requestOptions).into(viewHolder.icon);
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebFragment webFragment = new WebFragment();
                            Bundle bundle = new Bundle();
                            // For this one app name the URL gets a URL-encoded, AES-encrypted
                            // upper-case employee number appended; every other link opens its URL
                            // unchanged.
                            if (!TextUtils.isEmpty(model.getAppName()) && TextUtils.equals(model.getAppName(), "xxt001")) {
                                String key = AesCipher.encryptWithDefaultKey(AppPrefs.getEmpNo().toUpperCase());
                                bundle.putString("WEB_URL", model.getUrlWeb() + URLEncoder.encode(key));
                            } else {
                                bundle.putString("WEB_URL", model.getUrlWeb());
                            }
                            webFragment.setArguments(bundle);
                            CollectLinkFragment.this.start(webFragment);
                            // Runs after the WebFragment has been started, so the listener only
                            // observes the tap and cannot prevent navigation.
                            if (itemListener != null) {
                                itemListener.onItemClick(viewHolder.itemView, position, item);
                            }
                        }
                    });
                }
                if (item.getFromJid().contains("conference")) {
                    if (nameResolver != null) {
                        viewHolder.fromView.setText(context.getResources().getString(R.string.collect_msg_from) + " " + nameResolver.transform(!item.getFromJid().contains("@") ? item.getFromJid() : item.getFromJid().substring(0, item.getFromJid().indexOf("@"))));
                    }
                } else {
                    // For other senders the VCard lookup runs on the io scheduler and its result
                    // is delivered on the main thread; when no VCard is found nothing is emitted
                    // and the "from" text stays empty.
                    Observable.create(new Observable.OnSubscribe<VCard>() {
                        @Override
                        public void call(Subscriber<? super VCard> subscriber) {
                            VCard vCard = XmppManager.getInstance().getVCard(!item.getFromJid().contains("@") ? item.getFromJid() : item.getFromJid().substring(0, item.getFromJid().indexOf("@")));
                            if (vCard == null)
                                return;
                            subscriber.onNext(vCard);
                            subscriber.onCompleted();
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<VCard>() {
                        @Override
                        public void call(VCard vCard) {
                            // The reference comparison with the tag guards against a holder that
                            // was rebound to another item while the lookup was running, which
                            // would otherwise receive the wrong sender name.
                            if (vCard != null && viewHolder.fromView.getTag() == item && !TextUtils.isEmpty(SmackExt.getUsername(vCard))) {
                                viewHolder.fromView.setText(context.getResources().getString(R.string.collect_msg_from) + " " + SmackExt.getUsername(vCard));
                            }
                        }
                    });
                }
                viewHolder.dateView.setText(DateUtils.formatSlashDateFromString(item.getAddDt()));
                // Y of the last touch-down, used to place the long-press menu
                final int[] y = {0};
                // Returning false leaves the event unconsumed, so the click and long-click
                // listeners below still fire after the Y value is recorded.
                viewHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            y[0] = (int) event.getY();
                        }
                        return false;
                    }
                });
                viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The row's on-screen position plus the recorded touch Y give the anchor
                        // for the menu.
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        showItemMenu(v, location, item, y[0], position);
                        return true;
                    }
                });
            } catch (Exception ex) {

            }
        }

        @Override
        public int getItemCount() {
            return collectItems.size();
        }

        public void setmOnItemClickListener(ItemClickListener<CollectItemBean> listener) {
            itemListener = listener;
        }
    }

    /**
     * Anchors the menu horizontally at the row's centre and vertically at the touch point, e.g. a
     * row at (0, 400) that is 1080 wide, touched at y 60, gives (540, 460).
     */
    public final void showItemMenu(View view, int[] location, CollectItemBean bean, int y, int position) {
        float x = location[0];
        float y2 = location[1];
        List<ImageItem2> items = new ArrayList<>();
        // Forward is offered only when one of these flags is on; delete is always present, so the
        // menu never has zero entries.
        if (BooleanConstants.FORWARD_COLLECT || BooleanConstants.FULL_VERSION) {
            items.add(new ImageItem2(context.getResources().getString(R.string.forward), BitmapFactory.decodeResource(context.getResources(), R.mipmap.forward_icon), context));
        }
        items.add(new ImageItem2(context.getResources().getString(R.string.delete), BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_delete_message), context));
        FunctionTipView.Builder entity = new FunctionTipView.Builder(context, parentLayout, (int) (x + view.getWidth() / 2), (int) (y2 + y));
        entity.setItems(items);
        entity.setOnItemClickListener(new FunctionTipView.OnItemClickListener() {
            @Override
            public void onItemClick(String name, int position) {
                // Entries are told apart by comparing their label with the localized strings, so
                // the forward and delete labels must stay different.
                if (TextUtils.equals(name, context.getResources().getString(R.string.forward))) {
                    // The stored body is wrapped as a single forward-web ChatMessage and passed in
                    // a list under "Photos" with position 0, the keys ForwardChatFragment reads
                    // from its arguments.
                    ChatMessage message = new ChatMessage(MessageType.MESSAGE_TYPE_FORWARD_WEB.value(), true);
                    message.setContent(bean.getContentBody());
                    List<ChatMessage> messages = new ArrayList<>();
                    messages.add(message);
                    ForwardChatFragment fragment = new ForwardChatFragment();
                    Bundle bundle = new Bundle();
                    // The cast succeeds because the list is an ArrayList, which implements
                    // Serializable.
                    bundle.putSerializable("Photos", (Serializable) messages);
                    bundle.putInt("Position", 0);
                    fragment.setArguments(bundle);
                    start(fragment);
                } else if (TextUtils.equals(name, context.getResources().getString(R.string.delete))) {
                    deleteCollect(bean.getCollectId());
                }
            }

            @Override
            public void dismiss() {

            }
        });
        entity.show();
    }

    @SuppressLint("ResourceType")
    @Override
    public void onClick(View v) {
        // The back button pops this fragment off the stack.
        if (v.getId() == R.id.btn_back) {
            pop();
        }
    }

    /**
     * Sends a delete request for one favourite by id together with the logged-in employee number;
     * the reply is AES-decrypted before the IsOK field is read.
     */
    public final void deleteCollect(final String collectId) {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "账号-Account-delCollectContent");
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("CollectId", collectId);
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        builder.setAppId("YOUR_APP_ID");
        builder.setTag("YOUR_DELETE_API_ID");
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Any failure in decrypting or parsing is printed and the list is left as it
                    // was.
                    String value = AesCipher.decryptResponse(response);
                    JSONObject object = new JSONObject(value);
                    // Only "1" triggers a reload; in both branches the server's Msg text is shown
                    // as a toast.
                    if ("1".equals(object.getString("IsOK"))) {
                        loadCollects();
                        Toast.makeText(context, object.getString("Msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, object.getString("Msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int statusCode, String errorMessage) {

            }
        });
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {

            }
        });
        NetworkRequest request = builder.build();
        request.post();
    }

    /**
     * Clears the list and notifies at once so old rows vanish before the request returns;
     * ContentType "5" is requested from the server and filtered again on the client below.
     */
    public final void loadCollects() {
        collectItems.clear();
        adapter.notifyDataSetChanged();
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "账号-Account-getCollectList");
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("ContentType", "5");
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        builder.setAppId("YOUR_APP_ID");
        builder.setTag("YOUR_LIST_API_ID");
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    String value = AesCipher.decryptResponse(response);
                    CollectBean staffDataResultMod = JSON.parseObject(value, CollectBean.class);
                    // A null parse result shows a generic toast, IsOK "0" shows the server
                    // message, and any other IsOK value leaves the screen unchanged.
                    if (staffDataResultMod != null) {
                        if (TextUtils.equals(staffDataResultMod.getIsOK(), "1")) {
                            if (staffDataResultMod.getList() != null && staffDataResultMod.getList().size() > 0) {
                                // only link entries (content type 5) are shown here
                                for (int i = 0; i < staffDataResultMod.getList().size(); i++) {
                                    if (TextUtils.equals(staffDataResultMod.getList().get(i).getContentType(), "5")) {
                                        collectItems.add(staffDataResultMod.getList().get(i));
                                    }
                                }
                                // When entries of type "5" were found the list is shown and the
                                // tip hidden; otherwise the tip is shown in place of the list,
                                // which is also the result when the server returns no list at all.
                                if (collectItems.size() > 0) {
                                    linkList.setVisibility(View.VISIBLE);
                                    tipsView.setVisibility(View.INVISIBLE);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    linkList.setVisibility(View.GONE);
                                    tipsView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                linkList.setVisibility(View.GONE);
                                tipsView.setVisibility(View.VISIBLE);
                            }
                        } else if (TextUtils.equals(staffDataResultMod.getIsOK(), "0")) {
                            Toast.makeText(context, staffDataResultMod.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int statusCode, String errorMessage) {

            }
        });
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {

            }
        });
        NetworkRequest request = builder.build();
        request.post();
    }

    @Override
    public Object setLayout() {
        return R.layout.msg_collect_msg_link_fragment;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        context = getContext();
        titleView = findView(R.id.title);
        backButton = findView(R.id.btn_back);
        titleView.setText(getResources().getString(R.string.collect_msg_link));
        linkList = findView(R.id.mrv_link);
        parentLayout = findView(R.id.collect_link_parent);
        tipsView = findView(R.id.tv_tips);
        backButton.setOnClickListener(this);
        // Images are centre-cropped first and then given rounded corners with a radius of 10
        // pixels.
        requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(10));
        linkList.setLayoutManager(new LinearLayoutManagerWrapper(context, RecyclerView.VERTICAL, false));
        adapter = new LinkAdapter();
        linkList.setAdapter(adapter);
        adapter.setmOnItemClickListener(itemClickListener);
        loadCollects();
    }

    /**
     * Default listener with an empty body; it is handed to the adapter in onBindView, so assigning
     * a new object to this field afterwards does not reach the adapter.
     */
    public ItemClickListener<CollectItemBean> itemClickListener = new ItemClickListener<CollectItemBean>() {
        @Override
        public void onItemClick(View view, int position, CollectItemBean data) {
        }
    };

    /**
     * Rows already bound while the resolver was null keep an empty "from" text until they are
     * rebound, so this should be set before the list loads.
     */
    public void setNameResolver(TextTransformer nameResolver) {
        this.nameResolver = nameResolver;
    }
}

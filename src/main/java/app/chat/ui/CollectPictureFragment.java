/*
 * Shows the user's collected pictures in a three-column grid, grouped under date title rows, and
 * lets the user view, reload, forward or delete each one. onViewCreated wires the views and
 * adapter, then calls loadCollectList, which posts a request, decrypts the reply and rebuilds the
 * shared items list from it. PictureAdapter reads that same list by position to choose between
 * title and picture rows, and it loads thumbnails with Glide. A long press on a picture opens
 * showItemMenu. Its delete choice calls deleteCollect, and a successful delete calls
 * loadCollectList again to refresh the grid.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.ui.view.FunctionTipView;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.CollectBean;
import com.zentaria.dallas_mo.message.bean.CollectItemBean;

import app.chat.image.CollectImageDialog;
import app.chat.image.ImageItem2;
import app.common.BooleanConstants;
import app.config.HorizontalAnimFragment;
import app.crypto.AesCipher;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.login.LoginCallback;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.prefs.AppPrefs;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class CollectPictureFragment extends HorizontalAnimFragment implements View.OnClickListener {
    /**
     * Set only when the hosting activity implements LoginCallback; otherwise it stays null.
     */
    public LoginCallback listener;
    public TextView titleView;
    public TextView tipsView;
    public Button backButton;
    public RecyclerView pictureList;
    public ConstraintLayout parentLayout;
    /**
     * Taken from getContext() in onViewCreated and used by Glide, toasts, dialogs and resource
     * lookups, so binding and callbacks rely on onViewCreated having run first.
     */
    public Context context;
    public PictureAdapter adapter;
    /**
     * Flat list that mixes synthetic title rows (item type "title") with picture entries from the
     * server; the adapter's position, view type and span size all index into it.
     */
    public List<CollectItemBean> items = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A cast without this check would throw ClassCastException for hosts that do not implement
        // the callback.
        if (activity instanceof LoginCallback) {
            this.listener = (LoginCallback) activity;
        }
    }

    @Override
    @SuppressLint({"ResourceType"})
    public void onClick(View view) {
        // The back button is the only view registered with this listener, in onViewCreated.
        if (view.getId() == R.id.btn_back) {
            pop();
        }
    }

    /**
     * Maps each entry of items to either a date header row or a thumbnail cell, wiring tap, touch
     * and long-press handlers onto each thumbnail.
     */
    public class PictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public int getItemViewType(int position) {
            // View type 0 marks a title row and 1 marks any other item; onCreateViewHolder
            // inflates layouts by these two values.
            return TextUtils.equals(CollectPictureFragment.this.items.get(position).getItemType(), "title") ? 0 : 1;
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // Title rows span the whole grid width
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override // androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup
                public int getSpanSize(int position) {
                    // A span of 3 equals the column count of the GridLayoutManager built in
                    // onViewCreated, so a header fills a full row and each picture takes one cell.
                    return TextUtils.equals(CollectPictureFragment.this.items.get(position).getItemType(), "title") ? 3 : 1;
                }
            });
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public int getItemCount() {
            return CollectPictureFragment.this.items.size();
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_collect_picture_title_item, parent, false));
            }
            if (viewType == 1) {
                return new PictureViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_collect_picture_content_item, parent, false));
            }
            // Unreachable in practice, because getItemViewType only returns 0 or 1.
            return null;
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint({"RecyclerView"}) int position) {
            // The item is captured by the listeners below, so each listener acts on the entry that
            // was bound at this position.
            final CollectItemBean collectBean = CollectPictureFragment.this.items.get(position);
            if (holder instanceof TitleViewHolder) {
                ((TitleViewHolder) holder).dateText.setText(DateUtils.formatSlashDateFromString(collectBean.getAddDt()));
            } else if (holder instanceof PictureViewHolder) {
                final PictureViewHolder pictureViewHolder = (PictureViewHolder) holder;
                // Skips the memory cache and keeps only the fetched source data on disk. The image
                // is loaded from getContentUrl2, while a tap opens getContentUrl1 in the dialog. A
                // failure marks the item "N", so the next tap retries instead of opening the
                // dialog.
                Glide.with(CollectPictureFragment.this.context).load(collectBean.getContentUrl2()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.DATA).error(R.drawable.bg_img_load_fail_hor).listener(new RequestListener<Drawable>() {
                    @Override // com.bumptech.glide.request.RequestListener
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        collectBean.setImgDownState("N");
                        return false;
                    }

                    @Override // com.bumptech.glide.request.RequestListener
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide place the resource into the ImageView itself.
                        return false;
                    }
                }).into(pictureViewHolder.imageView);
                pictureViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        // Retry loading when the thumbnail failed, otherwise open the full image
                        if (TextUtils.equals(collectBean.getImgDownState(), "N")) {
                            // Same options as the initial load. On this retry a success also
                            // records "Y", so later taps open the full image.
                            Glide.with(CollectPictureFragment.this.context).load(collectBean.getContentUrl2()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.DATA).error(R.drawable.bg_img_load_fail_hor).listener(new RequestListener<Drawable>() {
                                @Override // com.bumptech.glide.request.RequestListener
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    collectBean.setImgDownState("N");
                                    return false;
                                }

                                @Override // com.bumptech.glide.request.RequestListener
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    collectBean.setImgDownState("Y");
                                    return false;
                                }
                            }).into(pictureViewHolder.imageView);
                        } else {
                            new CollectImageDialog(CollectPictureFragment.this.context, collectBean.getContentUrl1()).show();
                        }
                    }
                });
                // A one-element array, so the anonymous touch listener can write a value that the
                // long-press listener later reads.
                final int[] touchInViewY = {0};
                // Remember where the touch started so the menu opens at that height
                pictureViewHolder.imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override // android.view.View.OnTouchListener
                    public boolean onTouch(View v, MotionEvent event) {
                        // Action 0 is MotionEvent.ACTION_DOWN, so only the first contact point is
                        // stored.
                        if (event.getAction() == 0) {
                            touchInViewY[0] = (int) event.getY();
                            // Returning false leaves the event unconsumed, so the click and
                            // long-click listeners still fire.
                            return false;
                        }
                        return false;
                    }
                });
                pictureViewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override // android.view.View.OnLongClickListener
                    public boolean onLongClick(View view) {
                        int[] location = new int[2];
                        // Screen coordinates of the cell's top-left corner, which showItemMenu
                        // combines with the stored touch offset.
                        view.getLocationOnScreen(location);
                        CollectPictureFragment.this.showItemMenu(view, location, collectBean, touchInViewY[0], position);
                        // Returning true consumes the long press, so the click handler does not
                        // also run.
                        return true;
                    }
                });
            }
        }

        public class PictureViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public PictureViewHolder(View itemView) {
                super(itemView);
                this.imageView = (ImageView) itemView.findViewById(R.id.img_pic);
            }
        }

        public class TitleViewHolder extends RecyclerView.ViewHolder {
            public TextView dateText;

            public TitleViewHolder(View itemView) {
                super(itemView);
                this.dateText = (TextView) itemView.findViewById(R.id.tv_title_date);
            }
        }
    }

    @Override
    public Object setLayout() {
        // Returned as an Object resource id that the HorizontalAnimFragment base presumably
        // inflates before onViewCreated.
        return R.layout.msg_collect_picture_fragment;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View rootView) {
        this.context = getContext();
        this.titleView = (TextView) findView(R.id.title);
        this.backButton = (Button) findView(R.id.btn_back);
        this.titleView.setText(getResources().getString(R.string.collect_tv_picture));
        this.pictureList = (RecyclerView) findView(R.id.mrv_picture);
        this.parentLayout = (ConstraintLayout) findView(R.id.collect_picture_parent);
        this.tipsView = (TextView) findView(R.id.tv_tips);
        this.backButton.setOnClickListener(this);
        // Three columns; the span lookup in PictureAdapter assumes this count when it gives
        // headers a span of 3.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.context, 3);
        this.pictureList.setLayoutManager(gridLayoutManager);
        this.adapter = new PictureAdapter();
        this.pictureList.setAdapter(this.adapter);
        // The adapter must already be attached here, because loadCollectList calls
        // notifyDataSetChanged on it straight away.
        loadCollectList();
    }

    /**
     * Requests the collected items of content type "2" for the stored employee number and rebuilds
     * items from the decrypted reply. The list is cleared before the request, so on a network
     * error or an unparsed reply the grid stays empty.
     */
    public final void loadCollectList() {
        this.items.clear();
        // Tells the grid at once that items is now empty, so the grid never binds positions from
        // the old data.
        this.adapter.notifyDataSetChanged();
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "\u8d26\u53f7-Account-getCollectList");
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("ContentType", "2");
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        builder.setAppId("YOUR_APP_ID");
        builder.setTag("ffff-1676975543906-10195227226-4713");
        builder.setResponseHandler(new StringCallback() {
            @Override // app.net.callback.StringCallback
            public void onSuccess(String response) {
                try {
                    // The body is decrypted before it is parsed. Any failure in decryption or
                    // parsing ends in the catch block, which only prints the stack trace.
                    String result = AesCipher.decryptResponse(response);
                    CollectBean collectBean = JSON.parseObject(result, CollectBean.class);
                    if (collectBean != null) {
                        if (TextUtils.equals(collectBean.getIsOK(), "1")) {
                            // When IsOK is "1" but the list is null or empty, the grid is hidden
                            // and the tips text shown instead.
                            if (collectBean.getList() == null || collectBean.getList().size() <= 0) {
                                CollectPictureFragment.this.pictureList.setVisibility(View.GONE);
                                CollectPictureFragment.this.tipsView.setVisibility(View.VISIBLE);
                                return;
                            }
                            // Insert a date title row whenever the date changes
                            for (int i = 0; i < collectBean.getList().size(); i++) {
                                // Only entries whose content type is "2" are kept. Others are
                                // skipped, so the grid can still end up empty.
                                if (TextUtils.equals(collectBean.getList().get(i).getContentType(), "2")) {
                                    // A title row is inserted when items is empty or when the last
                                    // entry's date string differs. For dates A, A, B the result is
                                    // title A, A, A, title B, B. A title row carries its own date,
                                    // so a picture that follows it compares equal.
                                    if (CollectPictureFragment.this.items.size() == 0 || !TextUtils.equals(CollectPictureFragment.this.items.get(CollectPictureFragment.this.items.size() - 1).getAddDt(), collectBean.getList().get(i).getAddDt())) {
                                        CollectItemBean itemBean = new CollectItemBean();
                                        itemBean.setAddDt(collectBean.getList().get(i).getAddDt());
                                        itemBean.setItemType("title");
                                        CollectPictureFragment.this.items.add(itemBean);
                                        CollectPictureFragment.this.items.add(collectBean.getList().get(i));
                                    } else {
                                        CollectPictureFragment.this.items.add(collectBean.getList().get(i));
                                    }
                                }
                            }
                            // The check is needed because filtering by content type can leave
                            // nothing to show even though the server list had entries.
                            if (CollectPictureFragment.this.items.size() > 0) {
                                CollectPictureFragment.this.pictureList.setVisibility(View.VISIBLE);
                                // INVISIBLE rather than GONE keeps the tips view's space in the
                                // layout.
                                CollectPictureFragment.this.tipsView.setVisibility(View.INVISIBLE);
                                CollectPictureFragment.this.adapter.notifyDataSetChanged();
                                return;
                            }
                            CollectPictureFragment.this.pictureList.setVisibility(View.GONE);
                            CollectPictureFragment.this.tipsView.setVisibility(View.VISIBLE);
                        } else if (TextUtils.equals(collectBean.getIsOK(), "0")) {
                            Toast.makeText(CollectPictureFragment.this.context, collectBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(CollectPictureFragment.this.context, "数据异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override // app.net.callback.ErrorCallback
            public void onError(int code, String errorMsg) {
            }
        });
        builder.setResultHandler(new CompleteCallback() {
            @Override // app.net.callback.CompleteCallback
            public void onComplete() {
            }
        });
        builder.build().post();
    }

    /**
     * Builds a popup of Forward and Delete entries next to the long-pressed cell. The anchor x is
     * the cell's horizontal centre and y is its top plus the touch offset. For a cell at screen
     * (100, 400) with width 200 and a touch at y 50, the anchor is (200, 450).
     */
    public final void showItemMenu(View view, final int[] location, final CollectItemBean collectBean, int touchInViewY, final int position) {
        float x = location[0];
        float y = location[1];
        List<ImageItem2> listNew = new ArrayList<>();
        // Forward is offered only when either flag is true; Delete is always added.
        if (BooleanConstants.TRUE_BOXED || BooleanConstants.FALSE_BOXED) {
            listNew.add(new ImageItem2(this.context.getResources().getString(R.string.forward), BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.forward_icon), this.context));
        }
        listNew.add(new ImageItem2(this.context.getResources().getString(R.string.delete), BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.icon_delete_message), this.context));
        FunctionTipView.Builder builder = new FunctionTipView.Builder(this.context, this.parentLayout, (int) (x + (view.getWidth() / 2)), (int) (y + touchInViewY));
        builder.setItems(listNew);
        builder.setOnItemClickListener(new FunctionTipView.OnItemClickListener() {
            @Override // com.zentaria.dallas_core.ui.view.FunctionTipView.OnItemClickListener
            public void dismiss() {
            }

            @Override // com.zentaria.dallas_core.ui.view.FunctionTipView.OnItemClickListener
            public void onItemClick(String label, int index) {
                // The choice is read by comparing the label with the same string resources used to
                // build the items, so both places must use the same resource ids.
                if (TextUtils.equals(label, CollectPictureFragment.this.context.getResources().getString(R.string.forward))) {
                    // Rebuilds the collected picture as a single image message, using the full URL
                    // as content and the thumbnail URL as the compressed picture.
                    ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_IMAGE.value(), true);
                    chatMessage.setContent(collectBean.getContentUrl1());
                    chatMessage.setJsonMsg(collectBean.getContentJsonmsg());
                    chatMessage.setPicCompress(collectBean.getContentUrl2());
                    ArrayList<ChatMessage> items2 = new ArrayList<>();
                    items2.add(chatMessage);
                    ForwardChatFragment srcFragment = new ForwardChatFragment();
                    Bundle bundle = new Bundle();
                    // The forward screen receives a one-element list under "Photos", with
                    // "Position" 0 pointing at that only entry.
                    bundle.putSerializable("Photos", items2);
                    bundle.putInt("Position", 0);
                    srcFragment.setArguments(bundle);
                    CollectPictureFragment.this.getParentDelegate().start(srcFragment);
                } else if (TextUtils.equals(label, CollectPictureFragment.this.context.getResources().getString(R.string.delete))) {
                    // The server deletes by collect id. The grid changes only after the request
                    // succeeds and the reload runs.
                    CollectPictureFragment.this.deleteCollect(collectBean.getCollectId());
                }
            }
        });
        builder.show();
    }

    /**
     * Posts a delete request for one collected item. On an IsOK of "1" it reloads the whole list,
     * and in every parsed case it shows the server's Msg.
     */
    public final void deleteCollect(final String collectId) {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "\u8d26\u53f7-Account-delCollectContent");
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("CollectId", collectId);
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        builder.setAppId("YOUR_APP_ID");
        builder.setTag("ffff-1676975789238-10195227226-4719");
        builder.setResponseHandler(new StringCallback() {
            @Override // app.net.callback.StringCallback
            public void onSuccess(String response) {
                try {
                    String result = AesCipher.decryptResponse(response);
                    // Parsed with org.json here instead of the bean used for loading. getString
                    // throws if IsOK or Msg is missing, and the catch below then swallows it
                    // without a toast.
                    JSONObject obj = new JSONObject(result);
                    if ("1".equals(obj.getString("IsOK"))) {
                        // Reloading clears items before the new request, so the deleted picture
                        // disappears at once even before the fresh list arrives.
                        CollectPictureFragment.this.loadCollectList();
                        Toast.makeText(CollectPictureFragment.this.context, obj.getString("Msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CollectPictureFragment.this.context, obj.getString("Msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override // app.net.callback.ErrorCallback
            public void onError(int code, String errorMsg) {
            }
        });
        builder.setResultHandler(new CompleteCallback() {
            @Override // app.net.callback.CompleteCallback
            public void onComplete() {
            }
        });
        builder.build().post();
    }
}

/*
 * Shows the user's collected entries of content type "4" as a three-column grid of thumbnails,
 * grouped under full-width date header rows. onBindView wires the views, layout manager and
 * adapter, then calls loadCollect, which posts a list request, decrypts the reply, rebuilds the
 * shared items list and switches between the grid and the empty-tips view. A long press on a tile
 * opens a popup anchored at the touch point. Choosing delete posts a delete request, and a
 * successful reply calls loadCollect again so the grid matches the server. The adapter reads items
 * directly, so every change to items has to be followed by a notifyDataSetChanged call.
 */
package app.chat.ui;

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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_core.ui.view.FunctionTipView;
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

public class CollectVideoFragment extends HorizontalAnimFragment implements View.OnClickListener {

    public Button backButton;
    public TextView titleView;
    public Context context;
    public RecyclerView videoList;
    public VideoAdapter adapter;
    public TextView tipsView;
    /**
     * Flat list that mixes header rows and content rows. A header is a plain CollectItemBean with
     * only addDt and itemType "title" set. The adapter's view type and span size both depend on
     * that itemType.
     */
    public List<CollectItemBean> items = new ArrayList<>();
    public ConstraintLayout parentLayout;
    /**
     * Set in onAttach only when the hosting activity implements LoginCallback; otherwise it stays
     * null.
     */
    public LoginCallback listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof LoginCallback) {
            listener = (LoginCallback) activity;
        }
    }
    @Override
    @SuppressLint("ResourceType")
    public void onClick(View v) {
        // Only the back button is handled here; clicks from any other view are ignored.
        if(v.getId() == R.id.btn_back){
            this.pop();
        }
    }
    /**
     * location is the long-pressed view's on-screen top-left, and y is the touch offset inside
     * that view recorded on ACTION_DOWN. The popup is anchored at the view's horizontal centre and
     * at the touch height. Example: location {120, 800}, width 200, y 45 gives the anchor (220,
     * 845).
     */
    public final void showPopup(View view, int[] location, CollectItemBean imageItem, int y, int position) {
        float x = location[0];
        float y1 = location[1];
        List<ImageItem2> listItem = new ArrayList<>();

        // 根据条件添加转发选项
        if (BooleanConstants.PRIMARY_FLAG || BooleanConstants.SECONDARY_FLAG) {
            listItem.add(new ImageItem2(
                    context.getResources().getString(R.string.forward),
                    BitmapFactory.decodeResource(context.getResources(), R.mipmap.forward_icon),
                    context
            ));
        }

        listItem.add(new ImageItem2(
                context.getResources().getString(R.string.delete),
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_delete_message),
                context
        ));

        // view.getWidth() / 2 is integer division before it is added to x, so a 201-pixel-wide
        // tile contributes 100.
        FunctionTipView.Builder popupMenu = new FunctionTipView.Builder(
                context, parentLayout, (int) (x + view.getWidth() / 2), (int) (y1 + y)
        );

        popupMenu.setItems(listItem);

        popupMenu.setOnItemClickListener(new FunctionTipView.OnItemClickListener() {
            @Override
            public void onItemClick(String item, int position) {
                // 处理删除逻辑
                if (!TextUtils.equals(item, context.getResources().getString(R.string.forward))
                        && TextUtils.equals(item, context.getResources().getString(R.string.delete))) {
                    deleteCollectRequest(imageItem.getCollectId());
                }
            }

            @Override
            public void dismiss() {
            }
        });

        popupMenu.show();
    }


    /**
     * Posts a delete for the current EmpNo and the given collectId. When IsOK is "1" it reloads
     * the list and shows the server's Msg; any other IsOK only shows Msg. Decryption or JSON
     * failures are printed and produce no message, and the error and completion handlers do
     * nothing.
     */
    public final void deleteCollectRequest(String collectId) {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "账号-Account-delCollectContent");
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("CollectId", collectId);
        RequestBuilder requestBuilder = NetworkRequest.newBuilder();
        requestBuilder.setParams(params);
        requestBuilder.setSecret("YOUR_APP_SECRET");
        requestBuilder.setTag("ffff-1676975789238-10195227226-4719");
        requestBuilder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String aResponseBody) {
                try {
                    // 解密响应数据
                    String decryptedResponse = AesCipher.decryptResponse(aResponseBody);

                    JSONObject jsonObject = new JSONObject(decryptedResponse);
                    // getString throws if IsOK or Msg is missing, which sends control to the catch
                    // block.
                    if ("1".equals(jsonObject.getString("IsOK"))) {
                        loadCollect();
                        Toast.makeText(context, jsonObject.getString("Msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, jsonObject.getString("Msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        requestBuilder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
        requestBuilder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
        requestBuilder.build().post();
    }
    /**
     * Requests the collect list filtered to ContentType "4" and parses the decrypted reply into a
     * CollectBean with fastjson.
     */
    public final void loadCollect() {
        // items is cleared when a successful list reply arrives, so a reload after a delete does
        // not append to the old entries.
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "账号-Account-getCollectList");
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("ContentType", "4");
        RequestBuilder requestBuilder = NetworkRequest.newBuilder();
        requestBuilder.setParams(params);
        requestBuilder.setSecret("YOUR_APP_SECRET");
        requestBuilder.setTag("ffff-1676975543906-10195227226-4713");
        requestBuilder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String aResponseBody) {
                try {
                    // 解密响应数据
                    String decryptedResponse = AesCipher.decryptResponse(aResponseBody);

                    CollectBean collectBean = com.alibaba.fastjson.JSON.parseObject(decryptedResponse, CollectBean.class);
                    if (collectBean != null) {
                        if (TextUtils.equals(collectBean.getIsOK(), "1")) {
                            items.clear();
                            // Notifying right after the clear is what empties the grid when the
                            // new list turns out empty, because the empty branches below do not
                            // notify again.
                            adapter.notifyDataSetChanged();
                            if (collectBean.getList() != null && collectBean.getList().size() > 0) {
                                for (int i = 0; i < collectBean.getList().size(); i++) {
                                    // Entries are filtered to type "4" again on the client, so
                                    // items can stay empty even when the server list is not.
                                    if (TextUtils.equals(collectBean.getList().get(i).getContentType(), "4")) {
                                        //比对添加日期是否相等，相等则归为一组，不相等则新建一组并添加标题
                                        if(items.size() == 0 || !TextUtils.equals(items.get(items.size()-1).getAddDt(), collectBean.getList().get(i).getAddDt())){
                                            CollectItemBean titleItem = new CollectItemBean();
                                            titleItem.setAddDt(collectBean.getList().get(i).getAddDt());
                                            titleItem.setItemType("title");
                                            items.add(titleItem);
                                            items.add(collectBean.getList().get(i));
                                        }else{
                                            items.add(collectBean.getList().get(i));
                                        }
                                    }
                                }
                                if(items.size() > 0){
                                    videoList.setVisibility(View.VISIBLE);
                                    tipsView.setVisibility(View.INVISIBLE);
                                    adapter.notifyDataSetChanged();
                                }else{
                                    videoList.setVisibility(View.GONE);
                                    tipsView.setVisibility(View.VISIBLE);
                                }

                            }else{
                                videoList.setVisibility(View.GONE);
                                tipsView.setVisibility(View.VISIBLE);
                            }
                        } else if (TextUtils.equals(collectBean.getIsOK(), "0")) {
                            Toast.makeText(context, collectBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A null parse result gets the same generic data-error toast as an
                        // exception.
                        Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
        requestBuilder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
        requestBuilder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
        requestBuilder.build().post();
    }
    @Override
    public void onBindView(Bundle bundle, View view) {
        // Cached here because the request callbacks and the adapter use this context later.
        context = getContext();
        titleView = findView(R.id.title);
        backButton = findView(R.id.btn_back);
        titleView.setText(context.getResources().getString(R.string.collect_msg_video));
        videoList = findView(R.id.mrv_video);
        parentLayout = findView(R.id.collect_video_parent);
        tipsView = findView(R.id.tv_tips);
        backButton.setOnClickListener(this);
        // The column count 3 must match the span that the span lookup returns for header rows, so
        // that a header fills a whole row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        videoList.setLayoutManager(layoutManager);
        // The adapter has to exist before loadCollect runs, because the success callback notifies
        // it.
        adapter = new VideoAdapter();
        videoList.setAdapter(adapter);

        loadCollect();
    }

    @Override
    public Object setLayout() {
        return R.layout.msg_collect_video_fragment;
    }

    public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 is a date header and 1 is a thumbnail; onCreateViewHolder relies on
            // exactly these two values.
            if (TextUtils.equals(items.get(position).getItemType(), "title")) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new CollectVideoFragment.VideoAdapter.TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_collect_video_title_item, parent, false));
            } else if (viewType == 1) {
                return new CollectVideoFragment.VideoAdapter.VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_collect_video_content_item, parent, false));
            } else {
                // Unreachable in practice, since getItemViewType only returns 0 or 1.
                return null;
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // The cast needs the GridLayoutManager that onBindView sets before setAdapter. With
            // the calls in the other order, getLayoutManager would still be null here.
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A header takes all 3 columns, so each date group starts on a fresh row.
                    if (TextUtils.equals(items.get(position).getItemType(), "title")) {
                        // 返回标题项占用的列数，即占满整行
                        return 3;
                    }
                    // 返回普通项占用的列数
                    return 1;
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            CollectItemBean item = items.get(position);
            if (holder instanceof CollectVideoFragment.VideoAdapter.TitleViewHolder) {
                ((TitleViewHolder) holder).dateView.setText(DateUtils.formatSlashDateFromString(item.getAddDt()));
            } else if (holder instanceof VideoViewHolder) {
                // contentUrl2 serves both as the grid thumbnail and as the image shown in the
                // dialog on tap.
                com.bumptech.glide.Glide.with(context).load(item.getContentUrl2()).into(((VideoViewHolder) holder).imageView);
                ((VideoViewHolder) holder).imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CollectImageDialog dialog = new CollectImageDialog(context,item.getContentUrl2());
                        dialog.show();
                    }
                });
                // A one-element array lets the touch listener write the ACTION_DOWN offset and the
                // long-click listener read it. onTouch returns false so that click and long-click
                // detection still run.
                final int y[] = {0};
                ((VideoViewHolder) holder).imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            y[0] = (int) event.getY();
                        }
                        return false;
                    }
                });
                ((VideoAdapter.VideoViewHolder)holder).imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int[] v1_location = new int[2];
                        v.getLocationOnScreen(v1_location);
                        // Screen coordinates are taken at the moment of the long press, so the
                        // popup follows the tile's current scroll position.
                        showPopup(v, v1_location,item,y[0],position);
                        return true;
                    }
                });
            }
        }

        public class TitleViewHolder extends RecyclerView.ViewHolder {
            public TextView dateView;
            public TitleViewHolder(View itemView) {
                super(itemView);
                dateView = itemView.findViewById(R.id.tv_title_date);
            }
        }

        public class VideoViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public VideoViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.img_pic);
            }
        }
    }
}

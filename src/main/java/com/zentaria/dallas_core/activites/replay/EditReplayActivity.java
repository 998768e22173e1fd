/*
 * Shows a list of quick replies passed in through the intent and lets the user switch between an
 * edit mode and a sort mode. In edit mode each row can be pinned to the top, edited in
 * AddReplayActivity, or deleted after a confirmation popup. In sort mode rows are reordered by
 * long-press drag, and the right-hand header button posts the new id order to the server. The
 * `state` string, `replyList` and the adapter's mode are shared by every handler, and updateMode
 * must run after `state` changes so the rows and header controls match it. Added or edited replies
 * come back as a ReplayEvent over EventBus, and each server call sends its parameters through
 * RequestBuilder and parses the AesCipher-decrypted response with Gson.
 */
package com.zentaria.dallas_core.activites.replay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.activites.PermissionCheckActivity;
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.bean.MessageEvent;
import com.zentaria.dallas_core.bean.ReplayBean;
import com.zentaria.dallas_core.bean.ReplayEvent;
import com.zentaria.dallas_core.ui.view.decoration.LinearLayoutManagerWrapper;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.adapter.ItemListAdapter;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.popup.ConfirmPopupWindow;
import androidx.core.content.ContextCompat;
import com.google.gson.Gson;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemMovementListener;
import com.zentaria.dallas_core.ui.view.GridDividerItemDecoration;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.common2.AppUtils;
import app.crypto.AesCipher;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Implements View.OnClickListener so that one onClick method handles the back icon, the right-hand
 * header button and the add button, telling them apart by view id.
 */
public class EditReplayActivity extends PermissionCheckActivity implements View.OnClickListener{
    public ImageView ivBack;
    public TextView tvTitle,tvRight,tvApply;
    public SwipeRecyclerView recyclerView;
    public RelativeLayout relLayout;

    //数据源
    public List<ReplayBean.ListBean> replyList = new ArrayList<>();
    //编辑态
    public String state ="0" ;  //0 编辑  1排序
    /**
     * The two mode values are compared with equals(), so `state` must hold exactly one of them;
     * any other value makes updateMode, onClick and onBackPressed do nothing.
     */
    private String STATE_BIANJI = "0",STATE_PAIXU ="1";
    public ReplayAdapter adapter;
    /**
     * Set to true only after requestChangeOrder succeeds, and reset to false on entering sort
     * mode; when sort mode is left while it is false, the list is reloaded from the server, which
     * drops any unsaved drag order.
     */
    public boolean editing = false;    //排序是否已保存  true  已保存

    /**
     * Written on every drag step by moveListener, so they only hold the last adjacent swap, not
     * the start and end of the whole drag.
     */
    public int fromPosition,toPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_replay);
        // Registered here and unregistered in onDestroy so that ReplayEvent posts reach
        // geteditpastereplay only while this screen exists.
        EventBus.getDefault().register(this);
        // initViews creates the adapter that geteditpastereplay and updateMode use, so it must run
        // before either of them.
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void geteditpastereplay(ReplayEvent event){
        if (event==null)
            return;
        if (StringUtils.isNullOrEmpty(event.position)){
            ReplayBean.ListBean replyBean = new ReplayBean.ListBean();
            replyBean.setReplyContent(event.content);
            replyList.add(0,replyBean);
            adapter.notifyDataSetChanged();
            requestQuickReplyList();
        }else {
            for (int i =0;i<replyList.size();i++){
                if ( replyList.get(i).getReplyId() == Integer.valueOf(event.position)) {
                    replyList.get(i).setReplyContent(event.content);
                    adapter.notifyItemChanged(i);
                }
            }
        }
        // The count label is rebuilt from the current list size; with three replies it ends in
        // "（3/15)".
        tvApply.setText(getResources().getString(R.string.fastreplay_add_content) + "（" + (replyList.size()) + "/" + 15 + ")");


    }


    /**
     * Finds the header views and the list, wires the click listener, reads the reply list from the
     * "mlist" extra, and builds the adapter on the same list object that replyList refers to, so
     * the row handlers and the network callbacks change the list the adapter was given.
     */
    public final void initViews() {
        this.ivBack = (ImageView) findViewById(R.id.img_back);
        this.tvTitle = (TextView) findViewById(R.id.title);
        this.tvRight = (TextView) findViewById(R.id.tv_right);
        this.tvApply = (TextView) findViewById(R.id.tv_apply);
        this.recyclerView = (SwipeRecyclerView) findViewById(R.id.recyclerView);
        this.relLayout = (RelativeLayout) findViewById(R.id.rel_layout);

        this.ivBack.setOnClickListener(this);
        this.tvRight.setOnClickListener(this);
        this.tvApply.setOnClickListener(this);
        this.tvTitle.setText(getResources().getString(R.string.fastreplay_management_keyboard_fast_replay));


        Intent intent  =getIntent();
        List<ReplayBean.ListBean> result = intent.getParcelableArrayListExtra("mlist");
        replyList = getIntent().getParcelableArrayListExtra("mlist");

        //Rv布局管理
        this.recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(this, RecyclerView.VERTICAL, false));
        //分割线
        this.recyclerView.addItemDecoration(new GridDividerItemDecoration(getResources().getDimensionPixelSize(R.dimen.dp10),
                ContextCompat.getColor(this, R.color.delive_gray_color)));

        adapter = new ReplayAdapter(R.layout.item_edit_fastrepaly, replyList);
        this.recyclerView.setAdapter(adapter);
        // `state` starts at "0", so the screen always opens in edit mode.
        updateMode(state);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_right){
            // From edit mode the button only switches to sort mode. From sort mode it sends the
            // current order, and `editing` is cleared so the unsaved order counts as not yet
            // confirmed.
            if (STATE_BIANJI.equals(state)){
                editing = false;
                state = STATE_PAIXU;
                updateMode(state);
            }else if (STATE_PAIXU.equals(state)){
                // The button stays disabled until requestChangeOrder gets an answer.
                tvRight.setClickable(false);
                tvRight.setEnabled(false);

                // Joins the ids in display order. For ids 7, 3, 9 the loop builds "7,3,9," and the
                // trim below gives "7,3,9"; an empty list stays "" and is sent as it is.
                String keys = "";
                for (ReplayBean.ListBean item : replyList) {
                    keys = keys + item.getReplyId() + ",";
                }
                if (keys.endsWith(",")) {
                    keys = keys.substring(0, keys.length() - 1);
                }

                // Type "1" marks a full reorder, as opposed to the single-id pin request that
                // sends "2".
                requestChangeOrder(keys,"1");

            }
        }else if (v.getId() == R.id.img_back){
            // In edit mode the back icon closes the screen and posts "editfinish". In sort mode it
            // either reloads from the server to undo the drag or, if the order was saved, just
            // switches back to edit mode.
            if (STATE_BIANJI.equals(state)){
                finish();
                EventBus.getDefault().post(new MessageEvent("editfinish"));
            }else if (STATE_PAIXU.equals(state)){
                if (!editing){
                    requestQuickReplyList();
                }else {
                    editing = false;
                    state = STATE_BIANJI;
                    updateMode(STATE_BIANJI);
                }

            }

        }else if (v.getId() == R.id.tv_apply){
            Intent intent = new Intent(EditReplayActivity.this,AddReplayActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Repeats the back-icon logic. super is not called, so in sort mode the system back key does
     * not close the screen; in edit mode finish() is called directly.
     */
    @Override
    public void onBackPressed() {
        if (STATE_BIANJI.equals(state)){
            finish();
            EventBus.getDefault().post(new MessageEvent("editfinish"));
        }else if (STATE_PAIXU.equals(state)){
            if (!editing){
                requestQuickReplyList();
            }else {
                editing = false;
                state = STATE_BIANJI;
                updateMode(STATE_BIANJI);
            }
        }
    }


    /**
     * Applies a mode to the adapter and header. Edit mode shows the per-row controls and the add
     * button with its count, and turns drag off. Sort mode hides the add button, shows the drag
     * handles, turns long-press drag on and attaches both drag listeners. The parameter shadows
     * the field, and each caller in this class sets the field first.
     */
    public final void updateMode(String state) {
        if (STATE_BIANJI.equals(state)){
            adapter.setMode(state);
            tvRight.setText(getResources().getString(R.string.fastreplay_sort));         //排序
            tvApply.setVisibility(View.VISIBLE);
            tvApply.setText(getResources().getString(R.string.fastreplay_add_content) + "（" + (replyList.size()) + "/" + 15 + ")");
            recyclerView.setLongPressDragEnabled(false);
        }else if (STATE_PAIXU.equals(state)){
            tvRight.setText(getResources().getString(R.string.fastreplay_done));        //完成
            tvApply.setVisibility(View.GONE);
            adapter.setMode(state);

            recyclerView.setLongPressDragEnabled(true);
            recyclerView.setOnItemMoveListener(moveListener);
            recyclerView.setOnItemMovementListener(movementListener);
        }
    }

    //拖动排序方向监听（SwipeRecyclerView的方法)
    public com.yanzhenjie.recyclerview.touch.OnItemMovementListener movementListener = new com.yanzhenjie.recyclerview.touch.OnItemMovementListener() {
        // Grid layouts may drag in all four directions, and linear layouts only along their
        // orientation. Any other layout manager gets 0, which stops dragging.
        @Override
        public int onDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder current) {
            int position = current.getAdapterPosition();
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                return ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else if (manager instanceof LinearLayoutManager) {
                final int linearLayoutDirection = ((LinearLayoutManager) manager).getOrientation();
                if (linearLayoutDirection == LinearLayoutManager.HORIZONTAL) {
                    return ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                } else {
                    return ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                }
            }
            return 0;
        }

        // Returning 0 turns off swipe-to-dismiss, so onItemDismiss is never needed.
        @Override
        public int onSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder current) {
            return 0;
        }
    };
    //拖动排序时item移动监听（SwipeRecyclerView的方法)
    public com.yanzhenjie.recyclerview.touch.OnItemMoveListener moveListener = new com.yanzhenjie.recyclerview.touch.OnItemMoveListener() {
        // ItemTouchHelper calls this each time the dragged row passes a neighbour. Swapping that
        // single pair in replyList and then notifying the move keeps the data and the view in
        // step; a drag from 0 to 2 becomes the swaps (0,1) and then (1,2).
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // 不同的ViewType不能拖拽换位置。
            if (srcHolder.getItemViewType() != targetHolder.getItemViewType())
                return false;
            fromPosition = srcHolder.getAdapterPosition();
            toPosition = targetHolder.getAdapterPosition();
            Collections.swap(replyList, fromPosition, toPosition);
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;// 返回true表示处理了并可以换位置，返回false表示你没有处理并不能换位置。
        }

        // Left empty because swipe flags are 0.
        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
        }
    };


    /**
     * An inner, non-static class, so its row handlers can reach replyList, relLayout and the
     * activity's request methods. `mode` decides which controls each row shows.
     */
    public class ReplayAdapter extends ItemListAdapter<ReplayBean.ListBean> {
        public String mode;

        /**
         * Receives the activity's list object as its data.
         */
        public ReplayAdapter(int layoutResId,  List<ReplayBean.ListBean> data) {
            super(layoutResId,data);
        }

        /**
         * Binds one row: it shows the edit controls or the drag handle by mode, styles the first
         * row as pinned, and attaches the pin, edit and delete handlers for that item.
         */
        @Override
        public void convert(BaseViewHolder helper, ReplayBean.ListBean itemData) {
            TextView tvContent = (TextView) helper.getView(R.id.tv_content);
            TextView tvTop = (TextView) helper.getView(R.id.tv_top);
            TextView tvBianji = (TextView) helper.getView(R.id.tv_bianji);
            TextView tvDelete = (TextView) helper.getView(R.id.tv_delete);
            ImageView imgPaixu = (ImageView) helper.getView(R.id.img_paixu);
            RelativeLayout relbianji = (RelativeLayout)  helper.getView(R.id.rel_edit);

            if (STATE_BIANJI.equals(mode)) {
                relbianji.setVisibility(View.VISIBLE);
                imgPaixu.setVisibility(View.GONE);
            } else if (STATE_PAIXU.equals(mode)) {
                relbianji.setVisibility(View.GONE);
                imgPaixu.setVisibility(View.VISIBLE);
            }

            //利用应答index 0 为最顶部
            if(getItemPosition(itemData) == 0){
                tvTop.setCompoundDrawablesWithIntrinsicBounds(EditReplayActivity.this.getResources().getDrawable(R.drawable.icon_editfastreplay_top_selected), null, null, null);//文字左图标
                tvTop.setTextColor(EditReplayActivity.this.getResources().getColor(R.color.edit_replay_top_tv));
            }else {  //未置顶
                tvTop.setCompoundDrawablesWithIntrinsicBounds(EditReplayActivity.this.getResources().getDrawable(R.drawable.icon_editfastrepary_top_no_selected), null, null, null);//文字左图标
                tvTop.setTextColor(EditReplayActivity.this.getResources().getColor(R.color.dark_gray));
            }

            if (itemData != null){
                tvContent.setText(itemData.getReplyContent());
                //置顶
                tvTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pinning sends type "2" with this single id and moves the item to the
                        // front right away, before the server answers; tapping C in A, B, C gives
                        // C, A, B.
                        requestChangeOrder("" +itemData.getReplyId(),"2");
                        replyList.remove(itemData);
                        replyList.add(0,itemData);
                        notifyDataSetChanged();
                    }
                });

                //编辑
                tvBianji.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent =new Intent(EditReplayActivity.this,AddReplayActivity.class);

                        // The id is sent as a string extra next to the current text, so
                        // AddReplayActivity can open in edit form.
                        intent.putExtra("replyId",""+itemData.getReplyId());
                        intent.putExtra("ReplyContent",itemData.getReplyContent());
                        EditReplayActivity.this.startActivity(intent);
                    }
                });

                //删除
                tvDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The server delete only runs after the user confirms in this popup;
                        // cancelling leaves the list unchanged.
                        ConfirmPopupWindow popupWindow = new ConfirmPopupWindow(EditReplayActivity.this);
                        String type = EditReplayActivity.this.getResources().getString(R.string.editreplay_delete_tips);
                        popupWindow.bind(new ConfirmPopupWindow.PopupCallback() {
                            @Override
                            public String getType() {
                                return type;
                            }

                            @Override
                            public void onResult(boolean isSuccess) {
                                if (isSuccess) {
                                    requestDeleteReply(itemData);
                                }
                            }
                        });

                        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        //设置layout在布局中的位置
                        popupWindow.showAtLocation(relLayout,
                                Gravity.BOTTOM, 0, 0);
                    }
                });

            }
        }

        /**
         * Stores the mode and rebinds every row, because each row's visibility depends on it.
         */
        public void setMode(String mode) {
            this.mode = mode;
            notifyDataSetChanged();
        }
    }



    /*
    * 获取快捷回复
    * 聊天业务-Reply-getQuickReplyList
    * */
    public final void requestQuickReplyList(){
        // Fetches the full reply list for the logged-in user. Type is "E" for English or any
        // unrecognised language, "F" for TraditionalChinese and "J" for SimplifiedChinese. Each
        // callback below returns the screen to edit mode, which is how sort mode is left without
        // saving.
        WeakHashMap<String,Object> params = new WeakHashMap<>();
        params.put("Func","聊天业务-Reply-getQuickReplyList");//固定值
        params.put("EmpNo",AppPrefs.getEmpNo());        //当前登录人
        if (TextUtils.equals(AppUtils.getAppLanguage(this), "English"))
            params.put("Type","E");
        else if (TextUtils.equals(AppUtils.getAppLanguage(this), "TraditionalChinese"))
            params.put("Type","F");
        else if (TextUtils.equals(AppUtils.getAppLanguage(this), "SimplifiedChinese"))
            params.put("Type","J");
        else
            params.put("Type","E");


        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        builder.setTag("YOUR_API_ID_GET_QUICK_REPLY_LIST");
        builder.setAppId("YOUR_APP_ID");
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                // An empty response returns early, so the list and the mode stay as they were.
                if (StringUtils.isEmpty(response)) {
                    return;
                }
                DebugLog.logErrorDefault("Reply-getQuickReplyList" + AesCipher.decryptResponse(response));
                ReplayBean replayBean = new Gson().fromJson(AesCipher.decryptResponse(response), ReplayBean.class);
                // On success the list is cleared even when the server returns no replies. Edit
                // mode is restored whether or not the returned list is empty.
                if (replayBean.getIsOK().equals("1")) {
                    replyList.clear();
                    adapter.notifyDataSetChanged();
                    if ( replayBean.getList()!=null && replayBean.getList().size()>0){
                        replayBean.getList();
                        replyList.addAll(replayBean.getList());
                        // Hands the refilled list back to the adapter after the clear above, so
                        // the rows show the server's order.
                        adapter.setNewData(replyList);
                        adapter.notifyDataSetChanged();
                    }
                    state = STATE_BIANJI;
                    updateMode(state);
                } else {
                    ToastUtils.showLong(EditReplayActivity.this, replayBean.getMsg());
                    state = STATE_BIANJI;
                    updateMode(state);
                }

            }
        });
        // The completion and error handlers both show the server error toast and reset to edit
        // mode, the same as the failure branch above.
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                ToastUtils.showShort(EditReplayActivity.this, getResources().getString(R.string.server_error));
                state = STATE_BIANJI;
                updateMode(state);
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showShort(EditReplayActivity.this, getResources().getString(R.string.server_error));
                state = STATE_BIANJI;
                updateMode(state);
            }
        });
        builder.build().post();
    }


    /*
    * 聊天业务-Reply-changeReplyOrder
    * 保存新顺序
    * 保存后返回普通态
    * */
    public final void requestChangeOrder(String replyId1 ,String replyType){
        // Posts a new reply order. Type "1" carries a comma-joined list of all ids from sort mode,
        // and type "2" carries one id from the pin action. On success the screen returns to edit
        // mode and `editing` is set; the pin request goes through the same success path and shows
        // the same toast.
        WeakHashMap<String,Object> params = new WeakHashMap<>();
        params.put("Func","聊天业务-Reply-changeReplyOrder");//固定值
        params.put("EmpNo", AppPrefs.getEmpNo());        //当前登录人
        params.put("ReplyId1",replyId1);
        params.put("ReplyType",replyType);

        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        builder.setTag("YOUR_API_ID_CHANGE_REPLY_ORDER");
        builder.setAppId("YOUR_APP_ID");
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                if (StringUtils.isEmpty(response)) {
                    return;
                }
                DebugLog.logErrorDefault("聊天业务-Reply-changeReplyOrder" + AesCipher.decryptResponse(response));
                CommonResult result = new Gson().fromJson(AesCipher.decryptResponse(response), CommonResult.class);
                if (result.getIsOK().equals("1")) {
                    ToastUtils.showLong(EditReplayActivity.this, getResources().getString(R.string.fastreplay_Sort_successfully));
                    //返回普通态
                    state = STATE_BIANJI;
                    updateMode(state);
                    // tvRight was disabled in onClick before this request, and it is re-enabled in
                    // every result handler so the user can try again.
                    tvRight.setEnabled(true);
                    tvRight.setClickable(true);
                    editing = true;
                } else {
                    ToastUtils.showLong(EditReplayActivity.this, result.getMsg());
                    tvRight.setEnabled(true);
                    tvRight.setClickable(true);
                }

            }
        });
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                ToastUtils.showShort(EditReplayActivity.this, getResources().getString(R.string.server_error));
                tvRight.setEnabled(true);
                tvRight.setClickable(true);
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showShort(EditReplayActivity.this, getResources().getString(R.string.server_error));
                tvRight.setEnabled(true);
                tvRight.setClickable(true);
            }
        });
        builder.build().post();
    }


    /*
 *
 * 聊天业务-Reply-delQuickReply
 * 删除快捷回复
 * */
    public final void requestDeleteReply(ReplayBean.ListBean itemData ){
        // Deletes one reply on the server and removes it from the list only after the server
        // confirms it, then updates the count on the add button. On failure the list is left as it
        // is and a toast shows the message.
        WeakHashMap<String,Object> params = new WeakHashMap<>();
        params.put("Func","聊天业务-Reply-delQuickReply");//固定值
        params.put("EmpNo", AppPrefs.getEmpNo());        //当前登录人
        params.put("ReplyId",itemData.getReplyId()+"");

        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        builder.setTag("YOUR_API_ID_DEL_QUICK_REPLY");
        builder.setAppId("YOUR_APP_ID");
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                if (StringUtils.isEmpty(response)) {
                    return;
                }
                DebugLog.logErrorDefault("聊天业务-Reply-delQuickReply" + AesCipher.decryptResponse(response));
                CommonResult result = new Gson().fromJson(AesCipher.decryptResponse(response), CommonResult.class);
                if (result.getIsOK().equals("1")) {
                    ToastUtils.showLong(EditReplayActivity.this, getResources().getString(R.string.fastreplay_Delete_successfully));
                    // Removes the item by object, not by position, so it still works if the list
                    // was reordered while the request was in flight.
                    replyList.remove(itemData);
                    adapter.notifyDataSetChanged();
                    tvApply.setText(getResources().getString(R.string.fastreplay_add_content) + "(" + (replyList.size()) + "/" + 15 + ")");

                } else {
                    ToastUtils.showLong(EditReplayActivity.this, result.getMsg());
                }

            }
        });
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                ToastUtils.showShort(EditReplayActivity.this, getResources().getString(R.string.server_error));
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showShort(EditReplayActivity.this, getResources().getString(R.string.server_error));
            }
        });
        builder.build().post();
    }

}

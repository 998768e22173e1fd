/*
 * Shows the saved merged-message records of the employee number stored in AppPrefs, and lets the
 * user open, forward or delete each one. onViewCreated finds the views, attaches a CollectAdapter
 * and calls loadCollectList. That method posts an encrypted request, decrypts the reply and
 * refills the shared items list with entries of content type "6". It then switches between the
 * list and the tip text. Each row previews up to four messages and shows a sender line and a date;
 * a long press opens showMenu, whose delete choice calls deleteCollect, which reloads the list
 * when the server reports success.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.MoreChatMessage;
import com.zentaria.dallas_core.ui.view.FunctionTipView;
import com.zentaria.dallas_core.ui.view.decoration.LinearLayoutManagerWrapper;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.CollectBean;
import com.zentaria.dallas_mo.message.bean.CollectItemBean;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;
import com.zentaria.dallas_mo.view.ListViewForScrollView;

import app.common.BooleanConstants;
import app.chat.image.ImageItem2;
import app.chat.adapter.MoreMessagesAdapter;
import app.config.HorizontalAnimFragment;
import app.login.LoginCallback;
import app.callback2.TextTransformer;
import app.chat.invite.XmppManager;
import app.crypto.AesCipher;
import emoji.callback.ItemClickListener;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.prefs.AppPrefs;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONObject;

public class CollectHistoryFragment extends HorizontalAnimFragment implements View.OnClickListener{
    /**
     * Set only when the attaching Activity implements LoginCallback; otherwise it stays null.
     */
    public LoginCallback hostCallback;
    /**
     * Assigned in onViewCreated; the menu, the request callbacks and row binding all read it, so
     * they rely on that method having run first.
     */
    public Context context;
    public TextView titleView;
    public Button backButton;
    public RecyclerView historyList;
    public CollectAdapter adapter;
    /**
     * Backing list shared with CollectAdapter, which indexes into it by position; loadCollectList
     * is the only shown code that clears and fills it.
     */
    public List<CollectItemBean> items=new ArrayList<>();
    public ConstraintLayout parentLayout;
    /**
     * Optional; it is used only for senders whose jid contains "conference", and when it is null
     * their sender text is not set during binding.
     */
    public TextTransformer adapterListener;
    /**
     * Shown in place of historyList whenever a load yields no matching entries.
     */
    public TextView tipsView;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // The cast is guarded, so a host Activity that lacks LoginCallback attaches without error
        // and leaves hostCallback null.
        if (activity instanceof LoginCallback) {
            hostCallback = (LoginCallback) activity;
        }
    }

    @Override
    @SuppressLint("ResourceType")
    public void onClick(View v) {
        // Only the back button is registered with this listener in onViewCreated, so any other id
        // is ignored.
        if(v.getId()==R.id.btn_back){
            pop();
        }
    }

    /**
     * Handed to the adapter through setmOnItemClickListener in onViewCreated.
     */
    public ItemClickListener<CollectItemBean> itemClickListener =new ItemClickListener<CollectItemBean>() {
        @Override
        public void onItemClick(View view, int position, final CollectItemBean item) {

        }
    };

    /**
     * The menu anchor is the row's on-screen left plus half its width, and the row's top plus
     * touchX, which holds the Y offset of the finger-down point recorded by the row's touch
     * listener. For example, location {0, 500}, width 1080 and touchX 40 give an anchor of (540,
     * 540).
     */
    public final void showMenu(final View touchedView, int[] location, final CollectItemBean bean, int touchX, int position){
        float dx = location[0];
        float dy = location[1];
        // The order of additions is the order of the menu entries, with forward before delete.
        List<ImageItem2> list=new ArrayList<>();
        if(BooleanConstants.TRUE_BOXED||BooleanConstants.FALSE_BOXED){
            list.add(new ImageItem2(context.getResources().getString(R.string.forward),BitmapFactory.decodeResource(context.getResources(),R.mipmap.forward_icon),context));
        }
        list.add(new ImageItem2(context.getResources().getString(R.string.delete),BitmapFactory.decodeResource(context.getResources(),R.mipmap.icon_delete_message),context));

        FunctionTipView.Builder builder = new FunctionTipView.Builder(context, parentLayout, (int)(dx+touchedView.getWidth()/2), (int)(dy+touchX));
        builder.setItems(list);
        builder.setOnItemClickListener(new FunctionTipView.OnItemClickListener() {
            @Override
            public void onItemClick(String content, int position) {
                // The chosen entry is identified by its label, so these comparisons must use the
                // same string resources that built the list above.
                if(TextUtils.equals(content,context.getResources().getString(R.string.forward))){
                    ArrayList<ChatMessage> messageList=new ArrayList<>();
                    // The saved content JSON is wrapped as a single merged-type ChatMessage, so
                    // the forward screen receives a one-item list.
                    ChatMessage temp=new ChatMessage(MessageType.MESSAGE_TYPE_MORE.value(),true);
                    temp.setContent("合并转发");
                    temp.setJsonMsg(bean.getContentJsonmsg());
                    messageList.add(temp);
                    ForwardChatFragment fragment=new ForwardChatFragment();
                    Bundle bundle = new Bundle();
                    // The list and index are passed under the keys "Photos" and "Position"; index
                    // 0 points at the only message.
                    bundle.putSerializable("Photos", messageList);
                    bundle.putInt("Position",0);
                    fragment.setArguments(bundle);
                    start(fragment);
                }else if(TextUtils.equals(content,context.getResources().getString(R.string.delete))){
                    deleteCollect(bean.getCollectId());
                }
            }

            @Override
            public void dismiss() {

            }
        });

        builder.show();
    }

    /**
     * Posts a delete request built from Func, EmpNo and CollectId. On success it reloads the whole
     * list rather than removing the row locally, so items and the screen stay in step with the
     * server.
     */
    public final void deleteCollect(String collectId){
        WeakHashMap<String,Object> params= new WeakHashMap<>();
        params.put("Func","账号-Account-delCollectContent");
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("CollectId",collectId);

        RequestBuilder request = NetworkRequest.newBuilder();
        request.setParams(params);
        request.setAppId("YOUR_APP_KEY");
        request.setTag("YOUR_DELETE_COLLECT_API_ID");
        request.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String resp) {
                try {
                    // Decryption and parsing share one try block, so a reply that fails to decrypt
                    // or is not JSON ends in the catch with no toast and no reload.
                    resp= AesCipher.decryptResponse(resp);
                    JSONObject responseJson = new JSONObject(resp);
                    // Only the string "1" counts as success; any other IsOK value just shows the
                    // server's Msg. A missing IsOK or Msg key throws and lands in the catch.
                    if("1".equals(responseJson.getString("IsOK"))){
                        loadCollectList();
                        Toast.makeText(context,responseJson.getString("Msg"),Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(context,responseJson.getString("Msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setCallback(new ErrorCallback(){
            @Override
            public void onError(int code, String description) {

            }
        });
        request.setResultHandler(new CompleteCallback(){
            @Override
            public void onComplete() {

            }
        });
        request.build().post();
    };

    /**
     * Fetches and displays the list. Clearing items and notifying first empties the screen at
     * once, so stale rows are not shown while the request is in flight.
     */
    public final void loadCollectList(){
        items.clear();
        adapter.notifyDataSetChanged();

        WeakHashMap<String, Object> params= new WeakHashMap<>();
        params.put("Func","账号-Account-getCollectList");
        params.put("EmpNo", AppPrefs.getEmpNo());
        // The server is asked for type "6" only, and the reply is filtered for the same type again
        // at the loop below.
        params.put("ContentType","6");

        RequestBuilder request = NetworkRequest.newBuilder();
        request.setParams(params);
        request.setAppId("YOUR_APP_KEY");
        request.setTag("YOUR_COLLECT_LIST_API_ID");
        request.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String resp) {
                try {
                    resp= AesCipher.decryptResponse(resp);
                    // Parsed with fastjson into CollectBean; a null result falls through to the
                    // generic error toast.
                    CollectBean bean= com.alibaba.fastjson.JSON.parseObject(resp,CollectBean.class);
                    if(bean!=null){
                        // IsOK "1" fills the list, and "0" shows the server message. Any other
                        // value does nothing, which leaves the list empty because it was cleared
                        // before the request.
                        if(TextUtils.equals(bean.getIsOK(),"1")){
                            if(bean.getList()!=null&&bean.getList().size()>0){
                                for(int i=0;i<bean.getList().size();i++){
                                    // Entries are kept only if their content type equals "6". For
                                    // example, a reply with types "6", "1", "6" adds two entries
                                    // and shows the list.
                                    if(TextUtils.equals(bean.getList().get(i).getContentType(),"6")){
                                        items.add(bean.getList().get(i));
                                    }
                                }
                                // The notify call is needed only in the non-empty case; an empty
                                // result was already notified when the list was cleared.
                                if(items.size()>0){
                                    historyList.setVisibility(View.VISIBLE);
                                    tipsView.setVisibility(View.INVISIBLE);
                                    adapter.notifyDataSetChanged();
                                }else{
                                    historyList.setVisibility(View.GONE);
                                    tipsView.setVisibility(View.VISIBLE);
                                }
                            }else{
                                historyList.setVisibility(View.GONE);
                                tipsView.setVisibility(View.VISIBLE);
                            }
                        }else if(TextUtils.equals(bean.getIsOK(),"0")){
                            Toast.makeText(context,bean.getMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(context,"数据异常",Toast.LENGTH_SHORT).show();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setCallback(new ErrorCallback(){
            @Override
            public void onError(int code, String description) {

            }
        });
        request.setResultHandler(new CompleteCallback(){
            @Override
            public void onComplete() {

            }
        });
        request.build().post();
    };

    /**
     * An inner class, so it reads the fragment's items, context and adapterListener directly and
     * calls the fragment's showMenu and start.
     */
    public class CollectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public void setmOnItemClickListener(ItemClickListener itemClickListener) {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int itemType) {
            // A CollectViewHolder is created for every itemType, which is what makes the cast in
            // onBindViewHolder hold.
            return new CollectViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.msg_collect_msg_history_item,viewGroup,false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Fills the preview, sender and date for one row, and installs its touch and
            // long-press listeners.
            final CollectItemBean bean=items.get(position);
            CollectViewHolder collectViewHolder=(CollectViewHolder)holder;
            try{
                if(!TextUtils.isEmpty(bean.getContentJsonmsg())){
                    // The saved JSON is parsed as a MoreValueBean, and its jsonList is the list of
                    // merged messages.
                    final List<MoreChatMessage> moreValueBeans = com.alibaba.fastjson.JSON.parseObject(bean.getContentJsonmsg(), MoreValueBean.class).getJsonList();
                    List<MoreChatMessage> tempList=new ArrayList<>();
                    if(moreValueBeans!=null&&moreValueBeans.size()>0){
                        MoreMessagesAdapter adapter;
                        // The preview is capped at the first four messages. Seven messages show
                        // indexes 0 to 3, while three messages are all shown.
                        if(moreValueBeans.size()>4){
                            tempList.add(moreValueBeans.get(0));
                            tempList.add(moreValueBeans.get(1));
                            tempList.add(moreValueBeans.get(2));
                            tempList.add(moreValueBeans.get(3));
                            adapter=new MoreMessagesAdapter(tempList,context);
                        }else{
                            adapter=new MoreMessagesAdapter(moreValueBeans,context);
                        }
                        collectViewHolder.moreMessagesList.setAdapter(adapter);
                        collectViewHolder.moreMessagesList.setClickable(false);//禁用listview的触摸事件
                        collectViewHolder.moreMessagesList.setPressed(false);
                        collectViewHolder.moreMessagesList.setEnabled(false);
                    }
                    // Opening a row passes the full message list, not the four-item preview,
                    // together with the title and room id of the first message.
                    collectViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ForwardDetailsFragment forwardDetailsFragment=new ForwardDetailsFragment();
                            Bundle bundle = new Bundle();
                            if(moreValueBeans!=null&&moreValueBeans.size()>0){
                                bundle.putString("title",moreValueBeans.get(0).getMerageTitle());
                                bundle.putString("roomId",moreValueBeans.get(0).getRoomId());
                                bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) moreValueBeans);
                            }
                            forwardDetailsFragment.setArguments(bundle);
                            start(forwardDetailsFragment);
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
                // After a parse failure the preview and the click target are both cleared, so a
                // recycled row shows no content left over from its previous entry.
                collectViewHolder.moreMessagesList.setAdapter(null);
                collectViewHolder.itemLayout.setOnClickListener(null);
            }
            // A recycled holder may still have a vCard lookup running for its old entry;
            // unsubscribing stops it from writing an old name into fromText.
            if(collectViewHolder.fromSubscription!=null){
                collectViewHolder.fromSubscription.unsubscribe();
                collectViewHolder.fromSubscription=null;
            }
            if(bean.getFromJid().contains("conference")){
                if(adapterListener!=null){
                    collectViewHolder.fromText.setText(context.getResources().getString(R.string.collect_msg_from)+" "+adapterListener.transform(bean.getFromJid().contains("@")? bean.getFromJid().substring(0,bean.getFromJid().indexOf("@")) : bean.getFromJid()));
                }
            }else{
                // Loads the sender's vCard off the main thread and shows the user name once it arrives
                collectViewHolder.fromSubscription=rx.Observable.create(new rx.Observable.OnSubscribe<VCard>() {
                    @Override
                    public void call(rx.Subscriber<? super VCard> subscriber) {
                        // Runs on the io scheduler with the same "@" trimming. A null vCard emits
                        // nothing, so fromText keeps whatever text it already had.
                        VCard vCard= XmppManager.getInstance().getVCard(bean.getFromJid().contains("@")? bean.getFromJid().substring(0,bean.getFromJid().indexOf("@")) : bean.getFromJid());
                        if(vCard==null){
                            return;
                        }else{
                            subscriber.onNext(vCard);
                            subscriber.onCompleted();
                        }
                    }
                }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<VCard>() {
                    @Override
                    public void call(VCard vCard) {
                        // The name is written only when it is non-empty; otherwise the previous
                        // sender text remains.
                        if(vCard!=null&&!TextUtils.isEmpty(SmackExt.getUsername(vCard))){
                            collectViewHolder.fromText.setText(context.getResources().getString(R.string.collect_msg_from)+" "+SmackExt.getUsername(vCard));
                        }
                    }
                });
            }
            collectViewHolder.dateText.setText(DateUtils.formatSlashDateFromString(bean.getAddDt()));
            // A one-element array lets the touch listener store the finger-down Y value that the
            // long-click listener later reads.
            final int[] touchX = {0};
            collectViewHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchX[0] = (int) event.getY();
                    }
                    // Returning false leaves the event unconsumed, so the long press is still
                    // detected.
                    return false;
                }
            });
            collectViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    int[] location = new int[2];
                    // The row's screen position, combined with the stored touch offset, places the
                    // menu near the finger.
                    v.getLocationOnScreen(location);
                    showMenu(v,location,bean,touchX[0],position);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }


        @Override
        public int getItemCount() {
            // The count always matches items, so it changes only after a notify call that follows
            // an update to that list.
            return items.size();
        }

        public class CollectViewHolder extends RecyclerView.ViewHolder {

            public ConstraintLayout itemLayout;
            public ListViewForScrollView moreMessagesList;
            public TextView fromText;
            public TextView dateText;
            /**
             * Kept per holder so that a rebind can cancel the previous vCard lookup.
             */
            public rx.Subscription fromSubscription;

            public CollectViewHolder(@NonNull View itemView) {
                super(itemView);
                itemLayout=itemView.findViewById(R.id.collect_msg_history_item);
                moreMessagesList=itemView.findViewById(R.id.list_more_messages);
                fromText=itemView.findViewById(R.id.tv_history_from);
                dateText=itemView.findViewById(R.id.tv_history_date);
            }
        }
    }
    @Override
    public Object setLayout() {
        // Returns the layout resource that the base fragment inflates before it calls
        // onViewCreated.
        return R.layout.msg_collect_msg_history_fragment;
    }
    /**
     * The transformer must be set before rows bind for group senders to get a name.
     */
    public void setAdapterListener(TextTransformer adapterListener) {
        this.adapterListener = adapterListener;
    }

    /**
     * The adapter must be created and attached before loadCollectList runs, because that method
     * calls adapter.notifyDataSetChanged immediately.
     */
    @Override
    public void onViewCreated(Bundle savedInstanceState, View rootView) {
        // Captured here for the later callbacks, which use it instead of calling getContext each
        // time.
        context= getContext();
        titleView=(TextView)findView(R.id.title);
        backButton=(Button)findView(R.id.btn_back);
        titleView.setText(getResources().getString(R.string.collect_msg_history));
        historyList=(RecyclerView)findView(R.id.mrv_history);
        parentLayout=(ConstraintLayout)findView(R.id.collect_history_parent);
        tipsView=(TextView)findView(R.id.tv_tips);

        backButton.setOnClickListener(this);

        historyList.setLayoutManager(new LinearLayoutManagerWrapper(context,LinearLayoutManager.VERTICAL,false));
        adapter=new CollectAdapter();
        historyList.setAdapter(adapter);
        adapter.setmOnItemClickListener(itemClickListener);
        loadCollectList();

    }
}

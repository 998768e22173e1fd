/*
 * Lists the stored messages of one conversation as group-send records, each row showing an
 * optional time label, a content summary, and a recipient count and name list parsed from the
 * message's JSON payload. onBindView finds the views and calls loadMessages, which fills the
 * shared messages list from ChatMessageDao and builds or refreshes MsgSendsAdapter.
 * MsgSendsAdapter binds each row and, on a tap of its go view, opens MsgSendsFriendsFrgment with
 * that row's recipient list. The back button pops this fragment, and the new-messages layout
 * starts MsgSendsFrgment.
 */
package com.zentaria.dallas_mo.message;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.database.msgdatabase.ChatMessageDao;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.HeaderAndFooterAdapter;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.ViewHolder;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_core.util.msgutil.MessageTimeUtil;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.MsgSendsBean;
import com.zentaria.dallas_mo.message.bean.MsgSendsItemBean;
import com.zentaria.dallas_mo.view.MessageTextHighlighter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class MsgSendsListFrgment extends DallasFragment implements View.OnClickListener {

    private MsgSendsListFrgment selfRef;
    private Context context;
    private Button backButton;
    private RelativeLayout newMsgsLayout;
    private TextView titleView,friendsNumView;
    private RecyclerView recyclerView;
    private MsgSendsAdapter adapter;
    private RequestOptions requestOptions = new RequestOptions().transform(new Transformation[]{new CenterCrop(), new RoundedCorners(20)});
    /**
     * The adapter holds this same list instance, so loadMessages clears and refills it in place
     * rather than replacing it, letting notifyDataSetChanged show the new rows.
     */
    private List<ChatMessage> messages = new ArrayList<>();

    @Override
    public Object setLayout() {
        return R.layout.msg_sends_list_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View view) {
        // Kept so the inner adapter classes can hand this fragment to MessageTextHighlighter and
        // MsgSendsFriendsFrgment.
        selfRef = this;
        context = getContext();
        recyclerView = findView(R.id.recycler_msg);
        titleView = findView(R.id.title);
        titleView.setText(getResources().getString(R.string.sends_01));
        backButton = findView(R.id.btn_back);
        backButton.setOnClickListener(this);
        friendsNumView = findView(R.id.tv_friends_num);
        newMsgsLayout = findView(R.id.rl_new_msgs);
        newMsgsLayout.setOnClickListener(this);
        // Must run after the findView calls above, because loadMessages uses recyclerView.
        loadMessages();
        // Enter and exit animations are set to 0 for this fragment.
        FragmentAnimator fragmentAnimator = new FragmentAnimator();
        fragmentAnimator.setEnter(0);
        fragmentAnimator.setExit(0);
        setFragmentAnimator(fragmentAnimator);

    }

    /**
     * Reloads from the database each time it is called; with no stored messages the adapter is
     * not built, and an existing one is notified so its old rows are removed.
     */
    public void loadMessages(){
        // The query key pairs the current username, lowercased, with a fixed friend username; the
        // DAO returns the stored rows for that pair.
        ChatUser chatUser2 = new ChatUser();
        chatUser2.setMeUsername(CurrentUser.getUsername().toLowerCase());
        chatUser2.setFriendUsername("xxt002");
        messages.clear();
        messages.addAll(ChatMessageDao.getMessages(chatUser2));
        if(messages != null && messages.size() > 0){
            if(adapter == null){
                // The layout manager, divider and adapter are created only on the first load that
                // finds data, so later reloads do not stack another divider decoration.
                LinearLayoutManager chatLayoutManager = new LinearLayoutManager(getContext());
                chatLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(chatLayoutManager);
                DividerItemDecoration mDividerItemDecoration=new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
                mDividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.sends_height_5dp));
                recyclerView.addItemDecoration(mDividerItemDecoration);
                adapter = new MsgSendsAdapter(context, messages);
                recyclerView.setAdapter(adapter);
                // Scrolls to the newest row, for example position 11 when 12 messages were loaded.
                recyclerView.scrollToPosition(messages.size()-1);
            } else{
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(messages.size()-1);
            }
        } else if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.rl_new_msgs) {
            start(new MsgSendsFrgment());
        }
    }


    private class MsgSendsAdapter extends HeaderAndFooterAdapter<ChatMessage> {

        private Context context;

        public MsgSendsAdapter(Context context, List<ChatMessage> messages) {
            super(messages);
            this.context = context;
        }

        @Override
        public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.msg_sends_list_item_frg, parent,false);
            return new MsgSendsViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(ViewHolder holder, int position, ChatMessage itemEntity, ChatMessage nextEntity) {
            // Binds only holders made by onCreateItemViewHolder; any other holder type is left
            // alone.
            if(holder instanceof MsgSendsViewHolder){
                MsgSendsViewHolder chatViewHolder = (MsgSendsViewHolder)holder;
                // Both datetimes are parsed with the same millisecond pattern, so their difference
                // is in milliseconds.
                long nowDate = MessageTimeUtil.parseTime(itemEntity.getDatetime(),"yyyy-MM-dd HH:mm:ss.SSS");
                long lastDate = MessageTimeUtil.parseTime(nextEntity.getDatetime(),"yyyy-MM-dd HH:mm:ss.SSS");
                // The label shows when the gap exceeds 300000 ms (five minutes) or is exactly
                // zero; for example, rows 6 minutes apart give 360000 and show it, while rows 2
                // minutes apart give 120000 and hide it.
                if(nowDate - lastDate > 1000*60*5 || nowDate - lastDate == 0){
                    chatViewHolder.timeView.setVisibility(View.VISIBLE);
                    chatViewHolder.timeView.setText(MessageTimeUtil.formatTime(context,itemEntity.getDatetime()));
                } else{
                    chatViewHolder.timeView.setVisibility(View.GONE);
                }
                // Types other than text, image and voice clear contentView.
                if(itemEntity.getMessageType() == MessageType.MESSAGE_TYPE_TEXT.value()){
                    chatViewHolder.contentView.setText(MessageTextHighlighter.highlight(context,itemEntity.getContent(),selfRef));
                } else if(itemEntity.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()){
                    chatViewHolder.contentView.setText(context.getResources().getString(R.string.chat_picture));
                } else if(itemEntity.getMessageType() == MessageType.MESSAGE_TYPE_VOICE.value()){
                    chatViewHolder.contentView.setText(context.getResources().getString(R.string.chat_voice));
                } else {
                    chatViewHolder.contentView.setText("");
                }
                // A payload that fails to parse is swallowed here, leaving the title and name
                // views with whatever text they already had.
                try {
                    if (!TextUtils.isEmpty(itemEntity.getJsonMsg())) {
                        MsgSendsBean msgSendsBean = JSON.parseObject(itemEntity.getJsonMsg(), MsgSendsBean.class);
                        // The title is the recipient count followed by a string resource, for
                        // example 3 followed by the sends_05 text.
                        chatViewHolder.titleView.setText(msgSendsBean.getNum()+context.getResources().getString(R.string.sends_05));
                        String name ="";
                        if(msgSendsBean.getList()!=null && msgSendsBean.getList().size()>0){
                            // Each name is followed by a comma, so recipients "A" and "B" give
                            // "A,B,"; an empty or missing list gives an empty string.
                            for(int i = 0; i < msgSendsBean.getList().size(); i++){
                                name += msgSendsBean.getList().get(i).getEmpname()+",";
                            }
                        }
                        chatViewHolder.friendNameView.setText(name);
                    }
                } catch (Exception e) {
                }
                // The listener is replaced on every bind and parses the payload again at tap time,
                // so it always acts on the item currently bound to this row.
                chatViewHolder.goView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!TextUtils.isEmpty(itemEntity.getJsonMsg())) {
                                MsgSendsBean msgSendsBean = JSON.parseObject(itemEntity.getJsonMsg(), MsgSendsBean.class);
                                // The friends screen opens only when the payload has at least one
                                // recipient; otherwise the tap does nothing.
                                if(msgSendsBean.getList()!=null && msgSendsBean.getList().size()>0){
                                    List<MsgSendsItemBean> list = msgSendsBean.getList();
                                    // The list fragment is passed in so the friends screen can
                                    // refer back to it.
                                    MsgSendsFriendsFrgment fragment = new MsgSendsFriendsFrgment(selfRef);
                                    Bundle bundle = new Bundle();
                                    // The recipient list is cast to Serializable so the Bundle can
                                    // carry it under "FriendsList".
                                    bundle.putSerializable("FriendsList", (Serializable) list);
                                    fragment.setArguments(bundle);//传递值
                                    MsgSendsListFrgment.this.start(fragment);
                                }

                            }
                        } catch (Exception e) {
                        }
                    }
                });

            }
        }

        /**
         * Caches the row's text views once per inflated item so binding does not repeat the
         * lookups.
         */
        private class MsgSendsViewHolder extends ViewHolder {
            TextView timeView,titleView,friendNameView,contentView,goView;
            public MsgSendsViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_title);
                friendNameView = itemView.findViewById(R.id.tv_friend_name);
                contentView= itemView.findViewById(R.id.tv_content);
                goView = itemView.findViewById(R.id.tv_go);
                timeView = itemView.findViewById(R.id.tv_chat_msg_time);
            }
        }
    }

}

/*
 * Lists the messages stored locally between the signed-in user and the account "xxt002", one row
 * per message. Each row shows a time header, a short summary of the content, and the recipient
 * count and names read from the message's JSON. Tapping a row's go link opens SendFriendsFragment
 * with that row's recipient list. The new-messages row pops this fragment and starts
 * CreateMultiChatFragment4.
 */
package app.chat.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.MsgSendsBean;
import com.zentaria.dallas_mo.message.bean.MsgSendsItemBean;

import app.chat.emoji2.EmojiHelper;
import app.chat.paging.FixedViewHolder;
import app.chat.paging.HeaderFooterAdapter;
import app.chat.service.ChatQueries;
import app.config.HorizontalAnimFragment;
import app.prefs.AppPrefs;
import app.util2.DateUtils;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * 描述: 群发消息记录列表
 * */
public class MsgSendsListFragment  extends HorizontalAnimFragment implements View.OnClickListener {
    /**
     * Kept so that EmojiHelper and the SendFriendsFragment constructor, which both take the
     * fragment as an argument, can be given this screen.
     */
    MsgSendsListFragment fragment;
    Context context;
    private Button backButton;
    private RecyclerView recyclerView;
    private TextView titleView;

    private MsgSendsAdapter adapter;
    private RelativeLayout newMsgsLayout;

    {
        new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id==R.id.btn_back){
            pop();
        }else if(id==R.id.rl_new_msgs){
            pop();
            start(new CreateMultiChatFragment4());
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.msg_sends_list_frg;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        fragment = this;
        context = getContext();
        recyclerView = findView(R.id.recycler_msg);
        titleView = findView(R.id.title);
        titleView.setText(getResources().getString(R.string.sends_01));
        backButton = findView(R.id.btn_back);
        backButton.setOnClickListener(this);
        TextView friendsNum = findView(R.id.tv_friends_num);
        newMsgsLayout = findView(R.id.rl_new_msgs);
        newMsgsLayout.setOnClickListener(this);
        loadMessages();
        // Sets the enter and exit animation ids to 0 for this fragment.
        FragmentAnimator fragmentAnimator = new FragmentAnimator();
        fragmentAnimator.setEnter(0);
        fragmentAnimator.setExit(0);
        setFragmentAnimator(fragmentAnimator);
    }
    /**
     * Filled in place by loadMessages. The adapter is built from this list the first time it has
     * rows, and later loads only call notifyDataSetChanged.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    //加载消息
    public void loadMessages() {
        // The query key is the user's own employee number lower-cased, with "xxt002" as the
        // friend.
        ChatUser user = new ChatUser();
        user.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
        user.setFriendUsername("xxt002");//群发助手账号
        messages.clear();
        messages.addAll(ChatQueries.listUserMessages(user));
        // When the query returns no messages, nothing is created; an existing adapter is refreshed.
        if(messages!=null&&messages.size()>0){
            // The layout manager, divider and adapter are set up only once. Adding the decoration
            // again on a reload would add a second divider to every row.
            if(adapter==null){
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                //添加分割线
                androidx.recyclerview.widget.DividerItemDecoration dividerItemDecoration = new androidx.recyclerview.widget.DividerItemDecoration(context, androidx.recyclerview.widget.DividerItemDecoration.VERTICAL);
                dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.sends_height_5dp));
                recyclerView.addItemDecoration(dividerItemDecoration);

                adapter = new MsgSendsAdapter(context,messages);
                recyclerView.setAdapter(adapter);
                // Scrolls to the last row of the list that listUserMessages returned.
                recyclerView.scrollToPosition(messages.size() - 1);
            }else {
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(messages.size() - 1);
            }
        }else if(adapter!=null){
            adapter.notifyDataSetChanged();
        }

    }
    public class MsgSendsAdapter extends HeaderFooterAdapter<ChatMessage> {
        private Context context;

        public MsgSendsAdapter(Context context, List<ChatMessage> data) {
            super(data);
            this.context = context;
        }
        /**创建*/
        @Override
        public FixedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.msg_sends_list_item_frg, parent, false);
            return new MsgSendsViewHolder(view);
        }
        /**绑定*/
        @Override
        public void bindItem(FixedViewHolder holder, int position, ChatMessage message, ChatMessage lastMessage) {
            if (holder instanceof MsgSendsViewHolder) {
                MsgSendsViewHolder msgHolder = (MsgSendsViewHolder) holder;
                // The time header is shown when this message is more than five minutes (300,000
                // ms) after lastMessage, or at exactly the same time. For example, 10:00:00.000
                // then 10:06:00.000 gives 360,000 ms and a header, 10:03:00.000 gives 180,000 ms
                // and no header, and a negative gap also hides it.
                long waitTime = DateUtils.parseTimeMillis(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS")
                        - DateUtils.parseTimeMillis(lastMessage.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
                if (waitTime > 1000 * 60 * 5||waitTime==0) {
                    msgHolder.timeView.setVisibility(View.VISIBLE);
                    msgHolder.timeView.setText(DateUtils.formatRelativeTimeString(context, message.getDatetime()));
                } else {
                    msgHolder.timeView.setVisibility(View.GONE);
                }

                // Types other than text, image and voice clear contentView.
                if (message.getMessageType() == MessageType.MESSAGE_TYPE_TEXT.value()) {
                    CharSequence ssb = EmojiHelper.buildEmojiText(context, message.getContent(),fragment);
                    msgHolder.contentView.setText(ssb);
                } else if (message.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                    //图片
                    msgHolder.contentView.setText(context.getResources().getString(R.string.chat_picture));
                } else if (message.getMessageType() == MessageType.MESSAGE_TYPE_VOICE.value()) {
                    //语音
                    msgHolder.contentView.setText(context.getResources().getString(R.string.chat_voice));
                } else {
                    // Clearing is needed because holders are recycled and would otherwise keep the
                    // text of an earlier row.
                    msgHolder.contentView.setText("");
                }
                try {
                    // The title is the recipient count followed by the sends_05 string. Names are
                    // joined with a comma after each one, so A and B give "A,B,". With empty JSON
                    // or a parse error, both views keep whatever text they held before.
                    if(!TextUtils.isEmpty(message.getJsonMsg())){
                        MsgSendsBean msgSendsBean = JSON.parseObject(message.getJsonMsg(),MsgSendsBean.class);
                        msgHolder.titleView.setText(msgSendsBean.getNum()+context.getResources().getString(R.string.sends_05));
                        String friendName = "";
                        if(msgSendsBean.getList()!=null&&msgSendsBean.getList().size()>0){
                            for (int i = 0; i < msgSendsBean.getList().size(); i++) {
                                friendName +=msgSendsBean.getList().get(i).getEmpname()+",";
                            }
                        }
                        msgHolder.friendNameView.setText(friendName);
                    }
                }catch (Exception e){

                }
                // The JSON is parsed again on every tap. The recipient screen opens only when the
                // list is non-empty; it receives the list under "FriendsList" as a Serializable
                // and is started from the outer fragment. Errors are swallowed, so in that case
                // the tap does nothing.
                msgHolder.goView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {//填写群发
                        try {
                            if(!TextUtils.isEmpty(message.getJsonMsg())){
                                MsgSendsBean msgSendsBean = JSON.parseObject(message.getJsonMsg(),MsgSendsBean.class);
                                if(msgSendsBean.getList()!=null&&msgSendsBean.getList().size()>0){
                                    List<MsgSendsItemBean> dataList = msgSendsBean.getList();
                                    SendFriendsFragment sendFriendsPopup = new SendFriendsFragment(fragment);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("FriendsList",(Serializable) dataList);
                                    sendFriendsPopup.setArguments(bundle);
                                    MsgSendsListFragment.this.start(sendFriendsPopup);
                                }
                            }
                        }catch (Exception e){

                        }

                    }
                });
            }
        }
        /**
         * Holds the five text views of msg_sends_list_item_frg, looked up once for each inflated
         * row.
         */
        public class MsgSendsViewHolder extends FixedViewHolder {
            public TextView titleView,friendNameView,contentView,goView,timeView;

            public MsgSendsViewHolder(View view) {
                super(view);
                titleView = (TextView) view.findViewById(R.id.tv_title);
                friendNameView = (TextView) view.findViewById(R.id.tv_friend_name);
                contentView = (TextView) view.findViewById(R.id.tv_content);
                goView = (TextView) view.findViewById(R.id.tv_go);
                timeView = (TextView) view.findViewById(R.id.tv_chat_msg_time);
            }
        }
    }
}

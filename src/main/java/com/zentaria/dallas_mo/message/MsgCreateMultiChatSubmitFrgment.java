/*
 * Shows the contacts picked on the previous page, takes a group name, and asks the server to
 * create a group with those members. onBindView reads the contacts from the arguments, wires the
 * views and fills the list, and the name watcher turns the create button on or off. A click on
 * create runs createGroup, which posts an encrypted request and, on success, caches the group,
 * fills chatUser, messages each member through sendVoiceMessage and passes a names notice to
 * sendGroupNotice. sendGroupNotice sends and stores that notice, closes this page and its parent,
 * then joins the room and opens it. chatUser is shared state, so it must be filled in the success
 * callback before either send method reads it.
 */
package com.zentaria.dallas_mo.message;

import app.chat.ui.ChatLauncher;

import com.zentaria.dallas_core.smack.SmackExt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.database.msgdatabase.MessageDatabase;
import com.zentaria.dallas_core.database.msgdatabase.time.TimeUtil;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.NetworkClient;
import com.zentaria.dallas_core.net.callback.ExceptionCallback;
import com.zentaria.dallas_core.net.callback.FailureCallback;
import com.zentaria.dallas_core.net.callback.NetSuccessCallback;
import com.zentaria.dallas_core.ui.view.decoration.CommonItemDecoration;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.HeaderAndFooterAdapter;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.ViewHolder;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.crypto.CryptoUtil;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.util.log.LogUtil;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_core.xmpp.CardManager;
import com.zentaria.dallas_core.xmpp.MultiChatHolder;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.GroupBean;
import com.zentaria.dallas_mo.message.bean.MsgCreateMultiChatBean;

import java.util.List;
import java.util.WeakHashMap;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONArray;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The parent page comes in through a constructor rather than the argument bundle, which is the
 * pattern the suppressed lint check flags.
 */
@SuppressLint("ValidFragment")
public class MsgCreateMultiChatSubmitFrgment extends DallasFragment implements View.OnClickListener
{
    private Context context;
    /**
     * The page that opened this one; it is closed together with this page by the handler's message
     * 1 and after the group notice is sent.
     */
    private MsgCreateMultiChatFrgment parentFragment;
    private TextView cancelView, numView, createView,titleView;
    private EditText nameEdit;
    private ImageView clearView;
    private RecyclerView resultList;
    /**
     * Selected members, read from the "ContactEntityAddress" argument; the list adapter and
     * createGroup share this list, and when it is null or empty no count is shown and createGroup
     * does nothing.
     */
    private List<ContactEntityAddress> contacts;
    private AddressAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ProgressDialog progressDialog;
    /**
     * Room found in sendGroupNotice by chatUser's JID; the io-thread subscriber reads it after the
     * lookup.
     */
    private MultiUserChat multiChat;
    private MsgCreateMultiChatSubmitFrgment selfFragment;
    /**
     * Center crop first, then 20 px rounded corners; applied to every row avatar, whether it comes
     * from the cached file or from AvatarLoader.
     */
    private RequestOptions requestOptions = new RequestOptions().transform(new Transformation[]{
            new com.bumptech.glide.load.resource.bitmap.CenterCrop(),new com.bumptech.glide.load.resource.bitmap.RoundedCorners(20)});
    /**
     * Describes the new group conversation; its fields are set in createGroup's success callback
     * and read later by sendVoiceMessage and sendGroupNotice.
     */
    private ChatUser chatUser=new ChatUser();
    /**
     * Never reassigned in this class, so an empty string is passed as the extra field of both
     * sends and stored as moreMsg.
     */
    private String extraMsg = "";
    @SuppressLint("ValidFragment")
    public MsgCreateMultiChatSubmitFrgment(MsgCreateMultiChatFrgment fragment)
    {
        // Kept so that closing the flow can also close the page that started it.
        this.parentFragment=fragment;
    }

    @Override
    public Object getLayoutId()
    {
        return R.layout.msg_create_multi_chat_submit_frg;
    }


    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View parent)
    {
        selfFragment=this;
        context=getContext();
        contacts= (List<ContactEntityAddress>) getArguments().getSerializable("ContactEntityAddress");
        cancelView=(TextView)findView(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        titleView=(TextView)findView(R.id.title);
        titleView.setText(getResources().getString(R.string.multi_chat_name));
        numView=(TextView)findView(R.id.tv_num);
        createView=(TextView)findView(R.id.tv_create);
        createView.setOnClickListener(this);
        resultList=(RecyclerView)findView(R.id.mrv_result);
        nameEdit=(EditText)findView(R.id.edt_name_01);
        clearView=(ImageView)findView(R.id.img_clear_01);
        clearView.setOnClickListener(this);
        // Created once per bind; createGroup shows it and each of the three network callbacks
        // dismisses it.
        progressDialog=new ProgressDialog(context);
        if(contacts!=null&&contacts.size()>0)
        {
            // The count label is two string resources around the size, e.g. three contacts give
            // create_multi_04 + "3" + create_multi_05.
            numView.setText(getResources().getString(R.string.create_multi_04)+contacts.size()+getResources().getString(R.string.create_multi_05));
        }
        setupList();
        final FragmentAnimator fragmentAnimator = new FragmentAnimator();
        // Enter and exit ids of zero give this page no transition animation.
        fragmentAnimator.setEnter(0);
        fragmentAnimator.setExit(0);
        setFragmentAnimator(fragmentAnimator);
    }

    private void setupList()
    {
        nameEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Empty name: create is half transparent and not clickable and the clear icon is
                // hidden; any text reverses all three. The watcher runs only on changes, so the
                // state before the first edit comes from the layout.
                if(TextUtils.isEmpty(s.toString()))
                {
                    createView.setAlpha(0.5f);
                    createView.setClickable(false);
                    clearView.setVisibility(View.INVISIBLE);
                }else{
                    createView.setAlpha(1.0f);
                    createView.setClickable(true);
                    clearView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        layoutManager=new LinearLayoutManager(getContext());
        resultList.setLayoutManager(layoutManager);
        resultList.addItemDecoration(new CommonItemDecoration());
        // The adapter wraps the same contacts list that createGroup later reads.
        adapter=new AddressAdapter(context,contacts);
        resultList.setAdapter(adapter);
    }

    //创建一个群组
    private void createGroup()
    {

        // Each member is cut at "@", upper-cased and followed by "|"; e.g. "ab12@host" and "cd34"
        // give "AB12|CD34|", and the current user's number is then appended for EmpNos.
        if(contacts!=null&&contacts.size()>0)
        {
            String groupUser="";
            for(int i=0;i<contacts.size();i++)
            {
                groupUser+=(contacts.get(i).getUser().contains("@")?contacts.get(i).getUser().substring(0,contacts.get(i).getUser().indexOf("@")).toUpperCase()+
                        "|":contacts.get(i).getUser().toUpperCase()+"|");
            }
            // Every pass of the loop adds at least "|", so this check passes whenever the list has
            // a member.
            if(!TextUtils.isEmpty(groupUser))
            {
                progressDialog.show();
                // The current user is both admin and a member; the one typed name fills all three
                // name fields.
                WeakHashMap<String,Object> params=new WeakHashMap<>();
                params.put("Func","聊天业务-Account-addNewGroupForApp");
                params.put("AdminNo",CurrentUser.getUserNo());
                params.put("EmpNos",groupUser+CurrentUser.getUserNo());
                params.put("GroupName",nameEdit.getText().toString());
                params.put("GroupNameTra",nameEdit.getText().toString());
                params.put("GroupNameEn",nameEdit.getText().toString());

                // The request is sent encrypted, and the success body is decrypted with CryptoUtil
                // before it is parsed.
                NetworkClient.builder()
                        .params(params)
                        .apiKey("YOUR_API_KEY")
                        .encrypt(true)
                        .success(new NetSuccessCallback()
                        {
                            @Override
                            public void onSuccess(String successResponse) {
                                // Each callback dismisses the dialog first, so it closes on
                                // success, failure and exception alike.
                                progressDialog.dismiss();
                                try {
                                    String response= CryptoUtil.decrypt(successResponse);
                                    LogUtil.debug("smack=getSystemNotice===mChatUser.getMeUsername()===="+response);
                                    MsgCreateMultiChatBean createMultiChatBean= JSON.parseObject(response,MsgCreateMultiChatBean.class);
                                    // IsOK "1" means the group exists; any other value shows the
                                    // server's Msg as a toast and leaves the page open.
                                    if(TextUtils.equals(createMultiChatBean.getIsOK(),"1")) {
                                        List<GroupBean> list=null;
                                        String groups=CurrentUser.getGroups();
                                        if (!TextUtils.isEmpty(groups)) {
                                            list= JSONObject.parseArray(groups,GroupBean.class);
                                        }
                                        // The new group is added to the cached groups only when a
                                        // non-empty list is already stored; an empty cache gets
                                        // nothing saved. Room id example: "group123" gives "123".
                                        if(list!=null&&list.size()>0)
                                        {
                                            GroupBean bean=new GroupBean();
                                            bean.setName(createMultiChatBean.getGroupId());
                                            bean.setRoomid(createMultiChatBean.getGroupId().replace("group",""));
                                            bean.setNaturalname(nameEdit.getText().toString());
                                            bean.setTraditionalName(nameEdit.getText().toString());
                                            bean.setChineseName(nameEdit.getText().toString());
                                            list.add(bean);
                                            CurrentUser.saveGroups(JSON.toJSON(list).toString());
                                        }
                                        // These must be set before the member loop, because
                                        // sendVoiceMessage sends chatUser's friend username as its
                                        // body.
                                        chatUser.setChatJid(CardManager.getInstance().getJid(createMultiChatBean.getGroupId(),true));
                                        chatUser.setFriendUsername(createMultiChatBean.getGroupId());
                                        chatUser.setFriendNickname(createMultiChatBean.getGroupId());
                                        // The own number is lower-cased here but upper-cased
                                        // inside EmpNos.
                                        chatUser.setMeUsername(CurrentUser.getUserNo().toLowerCase());
                                        chatUser.setMeNickname(CurrentUser.getEmpName());
                                        String chineseName="";
                                        String empName="";
                                        String ennameName="";
                                        // Every contact gets the group-id message; only contacts
                                        // with a VCard add to the three name lists, each name in
                                        // double quotes and followed by "、".
                                        for(ContactEntityAddress contactEntityAddress:contacts)
                                        {
                                            sendVoiceMessage(contactEntityAddress.getUser());
                                            // As in the member list above, any "@domain" suffix is
                                            // dropped and a bare user is looked up as it is.
                                            VCard vCard=CardManager.getInstance().getVCard(contactEntityAddress.getUser().contains("@")?contactEntityAddress.getUser().substring(0,contactEntityAddress.getUser().indexOf("@")):contactEntityAddress.getUser());
                                            if(vCard!=null)
                                            {
                                                chineseName=chineseName+"\""+SmackExt.getChinesename(vCard)+"\""+"、";
                                                empName=empName+"\""+SmackExt.getUsername(vCard)+"\""+"、";
                                                ennameName=ennameName+"\""+SmackExt.getEnname(vCard)+"\""+"、";
                                            }
                                        }
                                        // Each field reads 1,"own name",members; e.g. own name A
                                        // with members B and C gives 1,"A","B"、"C".
                                        JSONArray jsonArray=new JSONArray();
                                        org.json.JSONObject jsonObject=new org.json.JSONObject();
                                        // substring(0, length-1) strips the final "、". If no
                                        // member had a VCard, the string is empty and is sent as
                                        // it is.
                                        jsonObject.put("ChineseName","1,\""+CurrentUser.getChineseName()+"\","+(chineseName.isEmpty()?"":chineseName.substring(0,chineseName.length()-1)));
                                        jsonObject.put("EmpName","1,\""+CurrentUser.getEmpName()+"\","+(empName.isEmpty()?"":empName.substring(0,empName.length()-1)));
                                        jsonObject.put("EnName","1,\""+CurrentUser.getEnName()+"\","+(ennameName.isEmpty()?"":ennameName.substring(0,ennameName.length()-1)));
                                        jsonArray.put(jsonObject);
                                        // The notice is the one-element array's bare object text.
                                        sendGroupNotice(jsonObject.toString());
                                    }else{
                                        // The server's own message text is shown as a toast.
                                        Toast.makeText(context,createMultiChatBean.getMsg(),Toast.LENGTH_SHORT).show();
                                    }
                                }catch (Exception e)
                                {
                                    // Decrypt, parse and send errors are only printed; the dialog
                                    // is already gone and the page stays open.
                                    e.printStackTrace();
                                }
                            }
                        })
                        .exception(new ExceptionCallback() {
                            @Override
                            public void onException() {
                                // Only the dialog is dismissed; no message is shown and the page
                                // stays open for another try.
                                progressDialog.dismiss();
                            }
                        })
                        .failure(new FailureCallback() {
                            @Override
                            public void onFailure(int code, String msg) {
                                // Same as the exception path: the code and message are ignored and
                                // the dialog closes.
                                progressDialog.dismiss();
                            }
                        })
                        .build()
                        .execute();
            }
        }
    }

    //倒计时结束后关闭页面
    private int countdown = 4;
    /**
     * Starting from 4, each run takes one off; at 3, 2 and 1 it reposts itself one second later,
     * and the run that reaches 0 sends message 1, i.e. four runs and three seconds between the
     * first and the last.
     */
    Runnable countdownTask = new Runnable()
    {
        @Override
        public void run()
        {
            countdown--;
            if (countdown < 1)
            {
                // Clears any other pending copy of the task before the close message goes out.
                handler.removeCallbacks(countdownTask);
                Message msg = handler.obtainMessage(1);
                handler.sendMessage(msg);
            } else
                handler.postDelayed(this, 1000);
        }
    };
    /**
     * Built with no Looper argument, so it uses the looper of the thread that constructs the
     * fragment.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Message 1 closes the parent page, then pops this one, and zeroes the countdown.
                case 1:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parentFragment.close();
                            pop();
                        }
                    });
                    countdown = 0;
                    break;
            }
        }
    };
    private void sendVoiceMessage(String user)
    {
        // Only users with an existing Chat get the message. The body is the new group's id,
        // sent with type "6" on an io-style scheduler. The chat is closed right after sending.
        final Chat chat = CardManager.getInstance().getChat(user);
        if (chat != null)
        {
            // just() captures the group id right away on the calling thread; only the send runs
            // after the switch to the io scheduler.
            rx.Observable.just(chatUser.getFriendUsername())
                    .observeOn(rx.schedulers.Schedulers.io())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            sendVoice((String)o);
                        }
                        public void sendVoice(String body)
                        {
                            try
                            {
                                // Send failures are only logged, and the finally block closes the
                                // chat whether or not the send worked.
                                SmackExt.sendMessageVoice(chat, body, "6", extraMsg, null, null, null, TimeUtil.getSendTime());
                            } catch (Exception e) {
                                LogUtil.error(getClass(), "send message failure");
                            } finally {
                                chat.close();
                            }
                        }
                    });
        }
    }
    private void sendGroupNotice(String notice)
    {
        // Uses the JID set in createGroup; when no room is found, nothing is sent and the pages
        // stay open.
        multiChat = CardManager.getInstance().getMultiUserChat(chatUser.getChatJid());
        if (multiChat != null)
        {
            rx.Observable.just(notice)
                    .observeOn(rx.schedulers.Schedulers.io())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            sendNotice((String)o);
                        }
                        public void sendNotice(String body)
                        {
                            try
                            {
                                String mSendTime = TimeUtil.getSendTime();
                                // The notice goes out as type "4" and shares its send time with
                                // the local copy below.
                                SmackExt.sendMessage(multiChat, body, "4", extraMsg, null, null, null, mSendTime, null);
                                // The local record mirrors the sent notice: same send time turned
                                // into a datetime, flagged multi, sent ok and status "2"; it is
                                // stored, then posted on EventBus for any subscriber.
                                ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_MULTI_NOTICE.value(), true);
                                chatMessage.setFriendNickname(chatUser.getFriendNickname());
                                chatMessage.setFriendUsername(chatUser.getFriendUsername());
                                chatMessage.setMeUsername(chatUser.getMeUsername());
                                chatMessage.setMeNickname(chatUser.getMeNickname());
                                chatMessage.setMoreMsg(extraMsg);
                                chatMessage.setmSendTime(mSendTime);
                                chatMessage.setDatetime(TimeUtil.toDatetime(mSendTime));
                                chatMessage.setMulti(true);
                                chatMessage.setContent(body);
                                chatMessage.setSendOk(true);
                                chatMessage.setMsgStatus("2");
                                MessageDatabase.getInstance().getMessageDao().insert(chatMessage);
                                EventBus.getDefault().post(chatMessage);
                                // Closing the pages, joining the room and launching the chat touch
                                // UI state, so that work is posted to the main thread.
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run() {
                                        // This page and the parent close first (each pop takes the
                                        // top page), then the room opens above the chat list.
                                        parentFragment.close();
                                        pop();
                                        // Joins under the current user's number; when this returns
                                        // null the pages are already closed and no room is opened.
                                        MultiUserChat multiUserChat = CardManager.getInstance().joinMultiUserChat(chatUser.getFriendUsername(), CurrentUser.getUserNo(), null, null);
                                        if (multiUserChat != null)
                                        {
                                            MultiChatHolder.set(multiUserChat);
                                            // opened from the page under the closing ones (the chat list)
                                            ChatLauncher.openRoomChat((app.config.HorizontalAnimFragment) getParentFragmentManager().getFragments().get(0), multiUserChat);
                                        }
                                    }
                                });
                            } catch (Exception e)
                            {
                                // Any error from the send, the insert or the post is only logged,
                                // and the UI block is then never posted.
                                LogUtil.error(getClass(), "send message failure");
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v)
    {
        // Three ids are handled; any other view does nothing.
        int id = v.getId();
        if (id == R.id.tv_cancel)
        {
            pop();
        } else if (id == R.id.tv_create)
        {
            // The name is checked again here because clickability depends only on the watcher,
            // which has not run before the first edit; an empty name shows create_multi_06.
            if(TextUtils.isEmpty(nameEdit.getText().toString()))
            {
                Toast.makeText(context,getResources().getString(R.string.create_multi_06),Toast.LENGTH_SHORT).show();
            }else{
                createGroup();
            }
        } else if (id == R.id.img_clear_01)
        {
            // Clearing the text runs the watcher, which disables create and hides this icon.
            nameEdit.setText("");
        }
    }

    /**
     * Rows come from HeaderAndFooterAdapter over the given contacts; the context field here is
     * this adapter's own copy.
     */
    private class AddressAdapter extends HeaderAndFooterAdapter<ContactEntityAddress>
    {
        private Context context;

        public AddressAdapter(Context context, List<ContactEntityAddress> contacts)
        {
            super(contacts);
            this.context=context;
        }

        @Override
        public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(context).inflate(R.layout.msg_create_multi_chat_submit_item_frg, parent, false);
            return new AddressViewHolder(itemView);
        }

        @Override
        public void onBindItemViewHolder(ViewHolder holder, int position, ContactEntityAddress entity, ContactEntityAddress previous)
        {
            if (holder instanceof AddressViewHolder)
            {
                AddressViewHolder viewHolder =(AddressViewHolder)holder;
                // A name equal to the English name is shown alone; otherwise both appear, e.g. "B"
                // and "Bee" give "B (Bee)".
                if(TextUtils.equals(entity.getName(),entity.getEnName()))
                {
                    viewHolder.nicknameView.setText(entity.getName());
                }else{
                    viewHolder.nicknameView.setText(entity.getName()+" ("+entity.getEnName()+")");
                }
                // The employee number is the user up to "@", or the whole user when it has none.
                String empNo="";
                if(!entity.getUser().contains("@"))
                {
                    empNo=entity.getUser();
                }else{
                    empNo=entity.getUser().substring(0,entity.getUser().indexOf("@"));
                }
                // The cached avatar is a file named by the lower-cased number; when it is missing
                // or cannot be decoded, AvatarLoader fetches it by number, and either path uses
                // the same rounded options.
                Bitmap bitmap= BitmapFactory.decodeFile(PathUtil.getAvatarDir()+"/"+empNo.toLowerCase());
                if (bitmap == null)
                {
                    LogUtil.debug("smack======mAvatar===========1");
                    AvatarLoader.load(empNo,viewHolder.avatarView, requestOptions,context);
                }else{
                    LogUtil.debug("smack======mAvatar===========2");
                    Glide.with(context).load(bitmap)
                            .apply(requestOptions)
                            .into(viewHolder.avatarView);
                }
            }
        }

        /**
         * Looks up the avatar and name views once per row view so that binding does not search the
         * layout again.
         */
        private class AddressViewHolder extends ViewHolder
        {
            private ImageView avatarView;
            private TextView nicknameView;

            public AddressViewHolder(View itemView)
            {
                super(itemView);
                avatarView=(ImageView)itemView.findViewById(R.id.iv_chat_avatar);
                nicknameView=(TextView)itemView.findViewById(R.id.chat_friend_nickname);
            }
        }
    }
}

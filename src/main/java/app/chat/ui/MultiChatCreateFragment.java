/*
 * Shows the group's members in an indexed list, lets the user tick one of them, and on confirm
 * asks the server to make that member the room administrator. onBindView reads the member list,
 * room id and ChatUser from the arguments, removes the current user from the list, and builds both
 * adapters. The row click listener keeps a single-choice state in three places that must agree:
 * the isMultiMuc flag on each bean, selectedIndex, and selectedMembers, which feeds the horizontal
 * strip. After the server accepts the change, the fragment tells GroupManageFragment to refresh,
 * sends a notice to the XMPP room on an io thread, stores and posts that notice, and pops itself.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.ui.view.indexstickyview.IndexStickyView;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.chat.adapter2.GroupChatAdminAdapter;
import app.contact.decoration.DividerDecoration;
import app.config.HorizontalAnimFragment;
import app.chat.service.ChatServices;
import app.util.DateUtils;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.chat.paging.FixedViewHolder;
import app.chat.paging.HeaderFooterAdapter;
import com.zentaria.dallas_core.ui.view.indexstickyview.entity.IndexItem;
import emoji.callback.ItemClickListener;
import app.crypto.AesCipher;
import app.util.file.FileUtils2;
import app.image.cache.ImageMemoryCache;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.chat.invite.XmppManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picks a group member to become the group administrator.
 */
@SuppressLint("ValidFragment")
public class MultiChatCreateFragment extends HorizontalAnimFragment implements View.OnClickListener
{
    /**
     * Set in onBindView and used for the adapters, the progress dialog and layout inflation, so
     * nothing that needs it may run before onBindView.
     */
    private Context context;

    /**
     * Filled from the "MultiGroupFriends" argument and changed in place: the current user is
     * removed, clicks flip the isMultiMuc flags, and the same list is passed to the search
     * fragment.
     */
    private List<GroupChatItemBean> multiGroupFriends;
    private String roomId = "";

    private Button backButton;
    private TextView titleView;

    private IndexStickyView indexStickyView;
    private GroupChatAdminAdapter friendAdapter;
    private RequestOptions imageOptions;
    /**
     * Stays false until the first onSupportVisible, so only later showings rebuild the check marks
     * from selectedMembers.
     */
    private boolean resumed = false;

    private MultiUserChat multiUserChat;
    /**
     * Built once in onBindView as "empNo,empName,roleId,app". It is sent with the room message and
     * stored as the notice's extra text.
     */
    private String senderInfo = "";
    /**
     * Handed to MultiSearchFriendFragment from inside onClick.
     */
    private MultiChatCreateFragment self;

    /** selected list **/
    private List<GroupChatItemBean> selectedMembers;
    /**
     * Horizontal strip of chosen members, hidden whenever selectedMembers is empty.
     */
    private MsgRecyclerView checkedRecycler;
    private SelectedMemberAdapter selectedAdapter;

    private LinearLayout searchLayout;
    /**
     * Acts as the confirm button, clickable and fully opaque only while a member is selected.
     */
    private TextView createButton;
    private ProgressDialog progressDialog;
    private ChatUser chatUser;

    /**
     * Position in multiGroupFriends of the ticked member, or -1 when none is ticked. onClick reads
     * the employee number at this position, and the success handler reads the names. For example,
     * ticking the third member sets it to 2.
     */
    private int selectedIndex=-1;

    /**
     * Its addMatchingMembers("") is called after the server accepts the change.
     */
    private GroupManageFragment callback;

    /**
     * selectedMembers is created here, so the strip adapter built later wraps this same list
     * instance, and later changes to it show after a notify.
     */
    @SuppressLint("ValidFragment")
    public MultiChatCreateFragment(GroupManageFragment moreFragmentCallback)
    {
        imageOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));
        selectedMembers = new ArrayList<>();
        callback=moreFragmentCallback;
    }

    @Override
    public Object setLayout()
    {
        return R.layout.multi_setting_friend_frg;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView)
    {
        // Kept so that anonymous listeners can pass this fragment on, where a plain this would
        // refer to the listener.
        self = this;
        context = getContext();

        backButton = (Button) findView(R.id.btn_back);
        backButton.setOnClickListener(this);//back

        titleView = (TextView) findView(R.id.title);
        titleView.setText(getResources().getString(R.string.multi_setting_mun));

        createButton = (TextView) findView(R.id.tv_create);
        createButton.setOnClickListener(this);//ok

        indexStickyView = (IndexStickyView) findView(R.id.select_index_sticky_view);

        /** search way**/
        searchLayout = (LinearLayout) findView(R.id.ly_search);
        searchLayout.setOnClickListener(this);

        /** horizontal view**/
        checkedRecycler = (MsgRecyclerView) findView(R.id.recycler_checked);
        checkedRecycler.setVisibility(View.GONE);

        // The arguments must hold these keys. The unchecked cast trusts the caller to put a list
        // of GroupChatItemBean under "MultiGroupFriends".
        multiGroupFriends = (List<GroupChatItemBean>) getArguments().getSerializable("MultiGroupFriends");
        roomId = getArguments().getString("roomId");
        String roomName=getArguments().getString("roomName");

        // When no role id is stored, a fixed default takes its place in senderInfo.
        String empRoleId;
        if(TextUtils.isEmpty(AppPrefs.getRoleId()))
        {
            empRoleId="30567";
        } else
        {
            empRoleId = AppPrefs.getRoleId();
        }

        // Example: empNo "E1", name "Ann" and role id "5" give "E1,Ann,5,app".
        senderInfo += AppPrefs.getEmpNo() + "," + AppPrefs.getEmpName() + "," + empRoleId+",app";

        // Supplies the room JID used to find the MultiUserChat and the user names copied into the
        // stored notice.
        chatUser = getArguments().getParcelable("ChatUser");

        // Shown in changeAdmin and dismissed by the success, complete and error callbacks.
        progressDialog=new ProgressDialog(context);
        DebugLog.logErrorDefault("smack========createMulti=======reason=====" + multiGroupFriends.size());

        initRecyclerViews();
    }

    private void initFriendAdapter(List<GroupChatItemBean> multiCntacts)
    {
        friendAdapter = new GroupChatAdminAdapter(context, multiCntacts);
        indexStickyView.setAdapter(friendAdapter);
        indexStickyView.addItemDecoration(new DividerDecoration(context));
        friendAdapter.setOnItemClickListener(itemClickListener);
    }

    private void initRecyclerViews()
    {
        // With a null or empty list no adapters are built, and the strip stays hidden.
        if (multiGroupFriends != null && multiGroupFriends.size() > 0)
        {
            // Removes only the first entry whose employee number matches the current user,
            // ignoring case, then stops. This keeps the user from picking themselves. Example: [A,
            // ME, B] becomes [A, B], so indexes after the removed entry shift down by one.
            for (int i = 0; i < multiGroupFriends.size(); i++)
            {
                if (multiGroupFriends.get(i).getEmpNo().equalsIgnoreCase(AppPrefs.getEmpNo()))
                {
                    multiGroupFriends.remove(i);
                    break;
                }

            }
            initFriendAdapter(multiGroupFriends);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            // The strip scrolls sideways, and a transparent divider drawable spaces the chips
            // apart.
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            checkedRecycler.setLayoutManager(layoutManager);
            androidx.recyclerview.widget.DividerItemDecoration divider = new androidx.recyclerview.widget.DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL);
            divider.setDrawable(getResources().getDrawable(R.drawable.transparent_width_5dp));
            checkedRecycler.addItemDecoration(divider);

            // Wraps selectedMembers itself, so clearing or adding to that list followed by a
            // notify updates the strip.
            selectedAdapter = new SelectedMemberAdapter(context, selectedMembers);
            checkedRecycler.setAdapter(selectedAdapter);
        }
    }

    /**
     * Single-choice toggle: the row whose employee number matches the clicked data flips between
     * "0" and "1", and every other row is forced to "0". selectedMembers is cleared only when a
     * match is found, so it never holds more than one member. Example: A (index 0) is ticked and B
     * (index 1) is tapped, so A becomes "0", B becomes "1", selectedIndex is 1 and selectedMembers
     * is [B]. Tapping B again sets it to "0", selectedIndex to -1 and leaves selectedMembers
     * empty.
     */
    private ItemClickListener<GroupChatItemBean> itemClickListener = new ItemClickListener<GroupChatItemBean>()
    {
        @Override
        public void onItemClick(View v, int position, GroupChatItemBean data)
        {
            DebugLog.logDebugDefault("smack===multichat=====listener1===" + position);

            for (int i = 0; i < multiGroupFriends.size(); i++)
            {
                if (multiGroupFriends.get(i).getEmpNo().equals(data.getEmpNo()))
                {
                    selectedMembers.clear();
                    // Compares with equals on the flag, so every bean must carry a non-null
                    // isMultiMuc.
                    if (multiGroupFriends.get(i).getIsMultiMuc().equals("0"))
                    {
                        multiGroupFriends.get(i).setIsMultiMuc("1");
                        selectedIndex=i;
                        selectedMembers.add(multiGroupFriends.get(i));
                    } else
                    {
                        selectedIndex=-1;
                        multiGroupFriends.get(i).setIsMultiMuc("0");
                    }
                } else
                {
                    multiGroupFriends.get(i).setIsMultiMuc("0");
                }
            }

            // Both adapters are refreshed because the flags in the main list and the contents of
            // the strip have both changed.
            friendAdapter.notifyDataSetChanged();
            selectedAdapter.notifyDataSetChanged();

            // With one member chosen, the button reads the confirm label followed by "(1)", is
            // fully opaque and shows the strip. Otherwise it is dimmed to 0.5, ignores taps and
            // hides the strip.
            if (selectedMembers != null && selectedMembers.size() > 0)
            {
                createButton.setClickable(true);
                createButton.setText(getResources().getString(R.string.multi_add_muc_ok) + "(" + selectedMembers.size() + ")");
                createButton.setAlpha(1.00f);
                checkedRecycler.setVisibility(View.VISIBLE);
            } else
            {
                createButton.setText(getResources().getString(R.string.multi_add_muc_ok));
                createButton.setClickable(false);
                createButton.setAlpha(0.5f);
                checkedRecycler.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Draws the chosen members in the horizontal strip from the selectedMembers list. A chip's
     * close icon removes that member through refreshMember.
     */
    private class SelectedMemberAdapter extends HeaderFooterAdapter<GroupChatItemBean>
    {
        private Context context;

        public SelectedMemberAdapter(Context mContext, List<GroupChatItemBean> items)
        {
            super(items);
            context = mContext;
        }

        @Override
        public FixedViewHolder createItemViewHolder(ViewGroup parent, int viewType)
        {
            // attachToRoot is false because the RecyclerView adds the item view itself.
            View view = LayoutInflater.from(context).inflate(R.layout.msg_create_multi_chat_checked_item_frg, parent, false);
            return new SelectedMemberHolder(view);
        }

        @Override
        public void bindItem(FixedViewHolder holder, int position, GroupChatItemBean item, GroupChatItemBean sectionHeader)
        {
            if (holder instanceof SelectedMemberHolder)
            {
                SelectedMemberHolder memberHolder = (SelectedMemberHolder) holder;
                // The avatar path is the avatar directory plus the employee number in lower case,
                // so "E1" maps to ".../e1". The employee number is passed alongside the path.
                String tgtAvatarPath = FileUtils2.getAvatarDir() + "/" + item.getEmpNo().toLowerCase();
                ImageMemoryCache.getInstance(context.getApplicationContext())
                        .displayWithLowercasePath(tgtAvatarPath, memberHolder.avatarView, imageOptions, item.getEmpNo());

                memberHolder.nameView.setText(item.getEmpName());

                memberHolder.closeView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Clears the member's flag in the main list and removes the member from
                        // the strip.
                        refreshMember(item, "delete");
                    }
                });
            }
        }

        /**
         * Caches the avatar, close icon and name views of one chip so bindItem can fill them
         * without looking them up again.
         */
        private class SelectedMemberHolder extends FixedViewHolder
        {
            private ImageView avatarView;
            private ImageView closeView;
            private TextView nameView;

            public SelectedMemberHolder(View itemView)
            {
                super(itemView);
                avatarView = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
                /**delete Button**/
                closeView = (ImageView) itemView.findViewById(R.id.img_close);

                nameView = (TextView) itemView.findViewById(R.id.chat_friend_nickname);
            }
        }
    }

    /**
     * Rows are matched by equality on the employee number. Header rows carry null data and are
     * skipped. Only the first matching row is updated.
     */
    public void refreshMember(GroupChatItemBean item, String action)
    {
        // The main adapter holds IndexItem wrappers, and each bean is reached through getData().
        for (int i = 0; i < friendAdapter.getItems().size(); i++)
        {
            if (((IndexItem) friendAdapter.getItems().get(i)).getData() != null
                    && ((GroupChatItemBean) ((IndexItem) friendAdapter.getItems().get(i)).getData()).getEmpNo().equals(item.getEmpNo()))
            {
                // Only "delete" clears the flag. Any other action just redraws the matching row.
                if (!TextUtils.equals(action, "add") && TextUtils.equals(action, "delete"))
                {
                    ((GroupChatItemBean) ((IndexItem) friendAdapter.getItems().get(i)).getData()).setIsMultiMuc("0");
                }
                // Uses the position within the adapter's items, headers included, so the redraw
                // hits the right row.
                friendAdapter.notifyItemChanged(i);
                break;
            }
        }
        // Runs even when no row matched, so the strip and the button are updated anyway.
        updateSelected(item, action);
    }

    /**
     * "add" appends through the adapter and scrolls the strip to its last chip. "delete" removes
     * entries whose employee number equals the given one, notifying each removal by position. Both
     * end by recomputing the button state.
     */
    private void updateSelected(GroupChatItemBean member, String action)
    {
        if (TextUtils.equals(action, "add"))
        {
            selectedAdapter.addItem(member);
            checkedRecycler.scrollToPosition(selectedMembers.size() - 1);
        }
        else if (TextUtils.equals(action, "delete"))
        {
            for (int i = 0; i < selectedMembers.size(); i++)
            {
                if (TextUtils.equals(selectedMembers.get(i).getEmpNo(), member.getEmpNo()))
                {
                    selectedMembers.remove(i);
                    selectedAdapter.notifyItemRemoved(i);
                }
            }
        }

        // Example: one remaining member gives the label "(1)" at full opacity. With none, the
        // plain label is shown at half opacity, the button is not clickable and the strip is
        // hidden.
        if (selectedMembers != null && selectedMembers.size() > 0)
        {
            createButton.setClickable(true);
            createButton.setText(getResources().getString(R.string.group_setting_03) + "(" + selectedMembers.size() + ")");
            createButton.setAlpha(1.00f);
            checkedRecycler.setVisibility(View.VISIBLE);
        }
        else
        {
            createButton.setClickable(false);
            createButton.setText(getResources().getString(R.string.group_setting_03));
            createButton.setAlpha(0.50f);
            checkedRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Each showing after the first resets every data row to "0", then sets "1" on rows whose
     * employee number appears in selectedMembers, and refreshes the button and both adapters.
     * Header rows with null data are skipped.
     */
    @Override
    public void onSupportVisible()
    {
        super.onSupportVisible();
        // On every later showing (e.g. back from the search page) sync the check marks with the selection
        if (resumed)
        {
            for (int i = 0; i < friendAdapter.getItems().size(); i++)
            {
                IndexItem listItem = (IndexItem) friendAdapter.getItems().get(i);
                if (listItem.getData() != null)
                {
                    ((GroupChatItemBean) listItem.getData()).setIsMultiMuc("0");
                    // Compares each row with every selected member, so the work grows with rows
                    // times selections.
                    for (int j = 0; j < selectedMembers.size(); j++)
                    {
                        if (((GroupChatItemBean) listItem.getData()).getEmpNo().equals(selectedMembers.get(j).getEmpNo()))
                        {
                            ((GroupChatItemBean) listItem.getData()).setIsMultiMuc("1");
                        }
                    }
                }
            }

            if (selectedMembers != null && selectedMembers.size() > 0)
            {
                createButton.setClickable(true);
                createButton.setText(getResources().getString(R.string.group_setting_03) + "(" + selectedMembers.size() + ")");
                createButton.setAlpha(1.00f);
                checkedRecycler.setVisibility(View.VISIBLE);
            }
            else
            {
                createButton.setClickable(false);
                createButton.setText(getResources().getString(R.string.group_setting_03));
                createButton.setAlpha(0.50f);
                checkedRecycler.setVisibility(View.GONE);
            }

            selectedAdapter.notifyDataSetChanged();
            friendAdapter.notifyDataSetChanged();
        }
        else
        {
            // The first showing comes right after onBindView, when the flags already match the
            // selection, so it only arms the resync.
            resumed = true;
        }
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.btn_back)
        {
            pop();
        }
        else if (id == R.id.tv_create)
        {
            // Does nothing without a ticked member. The button is also made unclickable in that
            // state.
            if(selectedIndex!=-1)
                changeAdmin(multiGroupFriends.get(selectedIndex).getEmpNo());
        }
        else if (id == R.id.ly_search)
        {
            // The search fragment gets this fragment and both lists, under "SelectList" and
            // "MultiGroupFriends".
            MultiSearchFriendFragment searchFrg = new MultiSearchFriendFragment(self);
            Bundle args = new Bundle();
            args.putSerializable("SelectList", (Serializable) selectedMembers);
            args.putSerializable("MultiGroupFriends", (Serializable) multiGroupFriends);
            searchFrg.setArguments(args);
            start(searchFrg);
        }
    }

    /**
     * Posts an encrypted request to change the room's administrator. On success the reply is
     * decrypted with AesCipher and parsed into CommonResult. Only IsOK "1" leads to the refresh,
     * the notice and the pop. Any other result, or an exception, leaves the page open, with the
     * exception only printed.
     */
    private void changeAdmin(String empNo)
    {
        DebugLog.logDebugDefault("smack===multichat====="+empNo);
        DebugLog.logDebugDefault("smack===multichat====="+roomId);
        DebugLog.logDebugDefault("smack===multichat====="+ DateUtils.getCurrentTime());

        // All three callbacks dismiss the dialog, and dismissing a dialog that is no longer
        // showing has no effect.
        progressDialog.show();
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        // Func names the server operation, AdminNo is the current user and EmpNo is the member who
        // becomes administrator.
        params.put("Func", "聊天业务-AppMessegeAddressBook-changeMucAdmin");
        params.put("AdminNo", AppPrefs.getEmpNo());
        params.put("EmpNo",empNo);
        params.put("RoomId", roomId);
        RequestBuilder req = NetworkRequest.newBuilder();
        req.setParams(params);
        req.setTag("API_ID_CHANGE_MUC_ADMIN");
        // The request is sent encrypted, which is why onSuccess decrypts the reply before parsing
        // it.
        req.setEncrypted(true);
        req.setResponseHandler(new StringCallback()
        {
            @Override
            public void onSuccess(String response)
            {
                progressDialog.dismiss();

                try
                {
                    String decryptedResponse = AesCipher.decryptResponse(response);
                    DebugLog.logDebugDefault("smack===multichat====="+"listener1==="+decryptedResponse);
                    CommonResult result=com.alibaba.fastjson.JSON.parseObject(decryptedResponse,CommonResult.class);
                    if(TextUtils.equals(result.getIsOK(), "1"))
                    {
                        /**accept member update**/
                        callback.addMatchingMembers("");

                        // Each name field is stored as "2," followed by the quoted name, so the
                        // EmpName "Ann" becomes 2,"Ann".
                        JSONArray array=new JSONArray();
                        JSONObject object=new JSONObject();
                        // Relies on selectedIndex still pointing at the chosen member when the
                        // reply arrives.
                        object.put("ChineseName","2,"+"\""+multiGroupFriends.get(selectedIndex).getChineseName()+"\"");
                        object.put("EmpName","2,"+"\""+multiGroupFriends.get(selectedIndex).getEmpName()+"\"");
                        object.put("EnName","2,"+"\""+multiGroupFriends.get(selectedIndex).getEnName()+"\"");
                        array.put(object);

                        // The array always holds a single object, so that object's JSON text alone
                        // is the notice body.
                        sendNotice(object.toString());

                        // The notice is sent on another thread, so the pop does not wait for it.
                        pop();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
        req.setResultHandler(new CompleteCallback()
        {
            @Override
            public void onComplete()
            {
                progressDialog.dismiss();
            }
        });
        req.setCallback(new ErrorCallback()
        {
            @Override
            public void onError(int errorCode, String errorReason)
            {
                progressDialog.dismiss();
            }
        });
        req.build().post();
    }

    /**
     * Looks up the room by the ChatUser's JID. If no MultiUserChat is found, nothing is sent or
     * stored.
     */
    private void sendNotice(String notice)
    {
        multiUserChat = XmppManager.getInstance().getMultiUserChat(chatUser.getChatJid());

        if (multiUserChat != null)
        {
            // just() emits the single notice, and observeOn moves the send and the database write
            // onto the io scheduler, off the UI thread.
            rx.Observable.just(notice)
                    .observeOn(rx.schedulers.Schedulers.io())
                    .subscribe(new rx.functions.Action1<String>()
                    {
                        @Override
                        public void call(String s)
                        {
                                try
                                {
                                    // One timestamp is used for both the sent message and the
                                    // stored record, so the two match.
                                    String sendTime = DateUtils.getCurrentTime();
                                    // Sends the notice with type "4" and senderInfo. If this
                                    // throws, the local save and the EventBus post are skipped and
                                    // only an error is logged.
                                    SmackExt.sendMessage(multiUserChat, s, "4", senderInfo, null, null, null, sendTime, new MoreValueBean().toString());

                                    //change admin
                                    ChatMessage sendMsg = new ChatMessage(MessageType.MESSAGE_TYPE_MULTI_NOTICE.value(), true);
                                    sendMsg.setFriendNickname(chatUser.getFriendNickname());
                                    sendMsg.setFriendUsername(chatUser.getFriendUsername());

                                    sendMsg.setMeUsername(chatUser.getMeUsername());
                                    sendMsg.setMeNickname(chatUser.getMeNickname());
                                    sendMsg.setMoreMsg(senderInfo);
                                    sendMsg.setmSendTime(sendTime);
                                    // The datetime field is derived from the same sendTime string.
                                    sendMsg.setDatetime(DateUtils.toDatetime(sendTime));
                                    sendMsg.setMulti(true);
                                    sendMsg.setContent(s);
                                    sendMsg.setSendOk(true);
                                    sendMsg.setMsgStatus("2");

                                    // Saved as already sent, with status "2", and then posted to
                                    // EventBus subscribers.
                                    ChatServices.getInstance().getChatDatabase().save(sendMsg);

                                    EventBus.getDefault().post(sendMsg);

                                } catch (Exception e) {
                                    DebugLog.logError(getClass(), "send message failure");
                                }

                        }
                    });
        }
    }
}

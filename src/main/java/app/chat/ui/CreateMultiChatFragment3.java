/*
 * Lets the user pick members of a group chat to mention, either one at a time or several at once.
 * The "pList" argument supplies the members, which become `allContacts`. That list fills an
 * indexed contact list and, through each entry's selected flag, a horizontal strip of chosen
 * contacts backed by `checkedContacts`. The `tv_suspend` button's text sets the mode: while it
 * reads `chat_select`, a row tap returns that one name; while it reads `multi_add_muc_ok`,
 * selection icons appear and confirming joins every selected name. Each result goes to
 * `selectionListener` as text, and then the fragment pops itself.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_core.ui.view.indexstickyview.IndexStickyView;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;

import app.config.HorizontalAnimFragment;
import com.zentaria.dallas_core.ui.view.indexstickyview.adapter.IndexStickyViewAdapter;
import com.zentaria.dallas_core.ui.view.indexstickyview.entity.IndexItem;
import com.zentaria.dallas_core.ui.view.indexstickyview.ItemType;
import app.chat.paging.FixedViewHolder;
import app.chat.paging.HeaderFooterAdapter;
import app.contact.decoration.DividerDecoration;
import app.crypto.AesCipher;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.image.cache.ImageMemoryCache;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.password.ResultCallback;
import app.prefs.AppPrefs;
import app.util.file.FileUtils2;
import emoji.callback.ItemClickListener;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateMultiChatFragment3 extends HorizontalAnimFragment implements View.OnClickListener, ItemClickListener<ContactEntityAddress> {
    /**
     * Glide options used by both adapters for avatars: center-crop first, then round the corners
     * with a 20 px radius.
     */
    public RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));
    public Context context;
    public IndexStickyView stickyView;
    public MsgRecyclerView checkedRecycler;
    public TextView selectButton;
    public LinearLayout allLayout;
    public SelectedContactAdapter selectedAdapter;
    public List<ContactEntityAddress> allContacts;
    public ContactIndexAdapter contactAdapter;
    /**
     * The empty list is replaced in onViewCreated by the "pList" argument, and setupCheckedList
     * iterates it right away.
     */
    public List<GroupChatItemBean> groupMembers = new ArrayList<>();
    public ResultCallback selectionListener;
    /**
     * The same instance is handed to `selectedAdapter`, so updateCheckedList changes this list
     * directly and then tells the adapter which positions changed.
     */
    public List<ContactEntityAddress> checkedContacts = new ArrayList<>();
    /**
     * A shared buffer for result text; each path that delivers a result clears it before
     * appending.
     */
    public StringBuffer selectedText = new StringBuffer();
    /**
     * Holds "1" only after the server reports that mentioning everyone is allowed; onClick uses it
     * to decide whether to hide or show `ll_all` when switching modes.
     */
    public String atAllFlag = "0";
    /**
     * Passed to the search fragment as its reference back to this screen.
     */
    public CreateMultiChatFragment3 self;


    @Override
    public Object setLayout() {
        return R.layout.msg_call_frg;
    }
    @Override
    public void onViewCreated(Bundle savedInstanceState, View rootView) {
        self = this;
        context = getContext();
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText(R.string.chat_select_Contact);
        findViewById(R.id.img_add_friend).setVisibility(View.GONE);
        selectButton = (TextView) findViewById(R.id.tv_suspend);
        selectButton.setText(R.string.chat_select);
        selectButton.setVisibility(View.VISIBLE);
        selectButton.setOnClickListener(this);
        allLayout = (LinearLayout) findViewById(R.id.ll_all);
        LinearLayout searchLayout = (LinearLayout) findViewById(R.id.ly_search);
        allLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        checkedRecycler = (MsgRecyclerView) findViewById(R.id.recycler_checked);
        stickyView = (IndexStickyView) findViewById(R.id.indexStickyView);
        // Unchecked cast of the serialized argument; a missing "pList" would make `groupMembers`
        // null before setupCheckedList loops over it.
        groupMembers = (List<GroupChatItemBean>) getArguments().getSerializable("pList");
        // The request is asynchronous, so the list below is built first and `ll_all` may become
        // visible later, when the response arrives.
        loadAtAll(getArguments().getString("roomId"));
        setupCheckedList();
    }

    /**
     * Posts the room and employee number, then decrypts the reply with AesCipher and parses it as
     * JSON. `ll_all` is shown and `atAllFlag` set only when IsOK is "1", List is not empty, and
     * its first element has AtAll "1". A decrypt or parse exception is only printed. The error and
     * completion callbacks are empty, so on failure the row keeps its layout visibility and the
     * flag stays "0".
     */
    public final void loadAtAll(String roomId) {
        WeakHashMap<String,Object> params = new WeakHashMap<>();
        params.put("RoomId", roomId);
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("Func", "聊天业务-Muc-getAtAll");
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        builder.setTag("API_KEY_PLACEHOLDER");
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(final String responseString) {
                try {
                    String responseJson = AesCipher.decryptResponse(responseString);
                    JSONObject responseBody = new JSONObject(responseJson);
                    String rs = responseBody.getString("IsOK");
                    if ("1".equals(rs)) {
                        JSONArray jsonArray = responseBody.getJSONArray("List");
                        if (jsonArray.length()!=0){
                            JSONObject object = jsonArray.getJSONObject(0);
                            if ("1".equals(object.getString("AtAll"))){
                                allLayout.setVisibility(View.VISIBLE);
                                atAllFlag = object.getString("AtAll");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int statusCode, String message) {

            }
        });
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {

            }
        });
        builder.build().post();
    }
    public final void setupCheckedList() {
        // 初始化横向已选列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        checkedRecycler.setLayoutManager(layoutManager);
        // The transparent 5dp drawable works as a fixed gap between the chips in the horizontal
        // strip.
        androidx.recyclerview.widget.DividerItemDecoration horizontalDivider = new androidx.recyclerview.widget.DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL);
        horizontalDivider.setDrawable(getResources().getDrawable(R.drawable.transparent_width_5dp));
        checkedRecycler.addItemDecoration(horizontalDivider);
        selectedAdapter = new SelectedContactAdapter(context, checkedContacts);
        checkedRecycler.setAdapter(selectedAdapter);
        allContacts = new ArrayList<>();
        for (int i=0;i<groupMembers.size();i++){
            // Each member starts unselected. The field set by setPhotoPath receives the value of
            // getEmpRole.
            ContactEntityAddress contactEntityAddress = new ContactEntityAddress(groupMembers.get(i).getEmpNo(),groupMembers.get(i).getEmpName(),"0",false,null);
            contactEntityAddress.setPhotoPath(groupMembers.get(i).getEmpRole());
            contactEntityAddress.setEnName(groupMembers.get(i).getEnName());
            allContacts.add(contactEntityAddress);
        }
        // Must run after the loop, because the index adapter is built from `allContacts`.
        setupContactList();
    }
    public final void setupContactList() {
        contactAdapter = new ContactIndexAdapter(allContacts);
        stickyView.setAdapter(contactAdapter);
        stickyView.addItemDecoration(new DividerDecoration(context));
        contactAdapter.setOnItemClickListener(this);
    }
    /**
     * For "add", appends through the adapter and scrolls to the last index; with three checked
     * contacts, it scrolls to position 2. For "delete", removes entries whose getUser matches and
     * notifies each removed position. Any other action string changes no list; only the strip's
     * visibility is recomputed, and the strip shows only while the list is not empty.
     */
    public final void updateCheckedList(ContactEntityAddress contact, String action) {
        if (TextUtils.equals(action, "add")) {
            selectedAdapter.addItem(contact);
            checkedRecycler.scrollToPosition(checkedContacts.size() - 1);
        } else if (TextUtils.equals(action, "delete")) {
            for (int i = 0; i < checkedContacts.size(); i++) {
                // Matches on the user string, not on object identity, so an equal contact from
                // another object still matches.
                if (TextUtils.equals(checkedContacts.get(i).getUser(), contact.getUser())) {
                    checkedContacts.remove(i);
                    selectedAdapter.notifyItemRemoved(i);
                }
            }
        }

        if (checkedContacts != null && checkedContacts.size() > 0) {
            checkedRecycler.setVisibility(View.VISIBLE);
        } else {
            checkedRecycler.setVisibility(View.GONE);
        }
    }

    

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            pop();
        } else if (view.getId() == R.id.tv_suspend && getResources().getString(R.string.chat_select).equals(selectButton.getText().toString())) {
            selectButton.setText(R.string.multi_add_muc_ok);
            if ("1".equals(atAllFlag)){
                allLayout.setVisibility(View.GONE);
            }
            contactAdapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.tv_suspend && getResources().getString(R.string.multi_add_muc_ok).equals(selectButton.getText().toString())) {
            if (buildSelectedText()){
                selectionListener.onResult(selectedText.toString());
                pop();
            }else {
                selectButton.setText(R.string.chat_select);
                if ("1".equals(atAllFlag)){
                    allLayout.setVisibility(View.VISIBLE);
                }
                contactAdapter.notifyDataSetChanged();
            }
        } else if (view.getId() == R.id.ll_all) {
            selectAll();
        } else if (view.getId() == R.id.ly_search) {
            // The search screen gets this fragment plus both lists. The lists are cast to
            // Serializable, which holds here because both fields are initialized as ArrayList.
            MultiChatSearchFragment fragment = new MultiChatSearchFragment(self);
            Bundle bundle = new Bundle();
            bundle.putSerializable("ContactEntityAddressCheck", (Serializable) checkedContacts);
            bundle.putSerializable("ContactEntityAddressAll", (Serializable) allContacts);
            fragment.setArguments(bundle);
            start(fragment);
        }
    }

    public void setSelectionListener(ResultCallback listener) {
        this.selectionListener = listener;
    }

    public final boolean buildSelectedText() {
        selectedText.delete(0,selectedText.length());
        for (ContactEntityAddress bean : allContacts) {
            if (bean.isSelected()) {
                if (selectedText.length() == 0) {
                    selectedText.append(bean.getName()).append(" ");
                } else {
                    selectedText.append("@").append(bean.getName()).append(" ");
                }
            }
        }
        return selectedText.length() != 0;
    }

    /**
     * Ignores individual selections and returns the `chat_all` string plus a space. This method
     * does not check `selectionListener` for null, unlike onItemClick and setContactSelected.
     */
    public final void selectAll(){
        selectedText.delete(0,selectedText.length());
        selectedText.append(context.getResources().getString(R.string.chat_all)).append(" ");
        selectionListener.onResult(selectedText.toString());
        pop();
    }

    /**
     * In single-pick mode with a listener, returns this contact's name and pops. Otherwise it sets
     * the selected flag on the `allContacts` entry with the same user, keeps the strip in step
     * through updateCheckedList, and rebinds only the matching row. If no entry matches, the flags
     * and strip stay unchanged.
     */
    public void setContactSelected(ContactEntityAddress contact, String action) {
        if (getResources().getString(R.string.chat_select).equals(selectButton.getText().toString()) && selectionListener != null) {
            selectedText.delete(0,selectedText.length());
            selectedText.append(contact.getName()).append(" ");
            selectionListener.onResult(selectedText.toString());
            pop();
            return;
        }

        // 更新列表中对应的项
        for (int i = 0; i < allContacts.size(); i++) {
            if (TextUtils.equals(allContacts.get(i).getUser(), contact.getUser())) {
                if (TextUtils.equals(action, "add")) {
                    // 新选中的项
                    allContacts.get(i).setSelected(true);
                } else if (TextUtils.equals(action, "delete")) {
                    allContacts.get(i).setSelected(false);
                }
                updateCheckedList(contact, action);
                break;
            }
        }
        // The adapter's data list mixes index headers and contacts, so positions differ from
        // `allContacts` indexes. Only content items are checked, and the loop stops at the first
        // row whose user matches. For example, with headers "A" and "B" and one contact each, the
        // second contact sits at position 3.
        for (int j=0;j<contactAdapter.getDataList().size();j++){
            if (((IndexItem) contactAdapter.getDataList().get(j)).getItemType() == ItemType.ITEM_TYPE_CONTENT && TextUtils.equals(contact.getUser(),((ContactEntityAddress) ((IndexItem) contactAdapter.getDataList().get(j)).getItem()).getUser())){
                contactAdapter.notifyItemChanged(j);
                break;
            }
        }
    }
    /**
     * Builds the sticky-index contact list from `allContacts`, with separate view holders for
     * index letters and contact rows.
     */
    public class ContactIndexAdapter extends IndexStickyViewAdapter<ContactEntityAddress> {

        public ContactIndexAdapter(List<ContactEntityAddress> contacts) {
            super(contacts);
        }

        @Override
        public void onBindIndexViewHolder(RecyclerView.ViewHolder holder, int position, String item) {
            IndexViewHolder indexHolder = (IndexViewHolder) holder;
            indexHolder.indexText.setText(item);
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(CreateMultiChatFragment3.this.context).inflate(R.layout.indexsticky_item_contact_copy, parent, false);
            return new ContactViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateIndexViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(CreateMultiChatFragment3.this.context).inflate(R.layout.indexsticky_item_index, parent, false);
            return new IndexViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position, final ContactEntityAddress contact) {
            ContactViewHolder contactHolder = (ContactViewHolder) holder;
            // Shows just the name when it equals the English name; otherwise shows "Name
            // (EnName)".
            if (TextUtils.equals(contact.getName(),contact.getEnName()))
                contactHolder.nameText.setText(contact.getName());
            else
                contactHolder.nameText.setText(contact.getName()+" ("+contact.getEnName()+")");
            // The avatar path is the storage root, then "/", then the lowercased user; that
            // lowercased user is also the cache key.
            ImageMemoryCache.getInstance(CreateMultiChatFragment3.this.context.getApplicationContext()).displayWithLowercasePath(FileUtils2.getRootPath() +"/"+ contact.getUser().toLowerCase(),contactHolder.avatarView,requestOptions,contact.getUser().toLowerCase());

            if (contact.isSelected()) {
                contactHolder.selectedIcon.setImageResource(R.mipmap.circle_selected);
            } else {
                contactHolder.selectedIcon.setImageResource(R.mipmap.circle_default);
            }

            // The selection icon is shown only in multi-select mode. In the other mode its
            // listener is cleared, so a recycled row cannot keep a stale toggle.
            if (getResources().getString(R.string.multi_add_muc_ok).equals(selectButton.getText().toString())) {
                contactHolder.selectedIcon.setVisibility(View.VISIBLE);
                // 点击事件：选中/取消选中
                contactHolder.selectedIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 切换选中状态
                        if (contact.isSelected()) {
                            contact.setSelected(false); // 取消选中
                            // 触发一个方法通知父组件移除该项
                            updateCheckedList(contact,"delete");
                        } else {
                            contact.setSelected(true); // 选中
                            // 触发一个方法通知父组件添加到已选列表
                            updateCheckedList(contact,"add");
                        }
                        // 通知适配器数据已更改，刷新UI
                        contactAdapter.notifyItemChanged(position);
                    }
                });
            } else {
                contactHolder.selectedIcon.setVisibility(View.GONE);
                contactHolder.selectedIcon.setOnClickListener(null);
            }
        }
    }
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView nameText;
        public ImageView selectedIcon;

        public ContactViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            avatarView = itemView.findViewById(R.id.img_avatar);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
        }
    }
    public static class IndexViewHolder extends RecyclerView.ViewHolder {
        public TextView indexText;

        public IndexViewHolder(View itemView) {
            super(itemView);
            indexText = itemView.findViewById(R.id.tv_index);
        }
    }
    /**
     * Chips in the horizontal strip, one per entry in `checkedContacts`.
     */
    public class SelectedContactAdapter extends HeaderFooterAdapter<ContactEntityAddress> {
        public Context context;

        public SelectedContactAdapter(Context context, List<ContactEntityAddress> contacts) {
            super(contacts);
            this.context = context;
        }

        @Override
        public FixedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.msg_create_multi_chat_checked_item_frg, parent, false);
            return new SelectedContactViewHolder(v);
        }

        @Override
        public void bindItem(FixedViewHolder vh, int position, final ContactEntityAddress contact, ContactEntityAddress lastContact) {
            if (vh instanceof SelectedContactViewHolder) {
                SelectedContactViewHolder holder = (SelectedContactViewHolder) vh;
                SelectedContactViewHolder.getNicknameText(holder).setText(contact.getName());
                String userQueryName = "";
                // The avatar lookup uses the user up to the first "@"; for example, "abc@host"
                // gives "abc", and a user without "@" is used whole.
                if (!contact.getUser().contains("@")){
                    userQueryName = contact.getUser();
                }else {
                    int index = contact.getUser().indexOf("@");
                    userQueryName = contact.getUser().substring(0, index);
                }
                ImageMemoryCache.getInstance(context.getApplicationContext()).displayWithLowercasePath(FileUtils2.getRootPath() +"/"+ userQueryName.toLowerCase(), SelectedContactViewHolder.getAvatarView(holder), requestOptions, userQueryName.toLowerCase());

                // 点击关闭按钮时移除该项
                SelectedContactViewHolder.getCloseButton(holder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Goes through setContactSelected rather than updateCheckedList alone, so
                        // the selected flag, the strip and the matching index row all update
                        // together.
                        setContactSelected(contact, "delete");
                    }
                });
            }
        }

        public class SelectedContactViewHolder extends FixedViewHolder {
            public ImageView avatarView;
            public ImageView closeButton;
            public TextView nicknameText;

            public SelectedContactViewHolder(View v) {
                super(v);
                avatarView = v.findViewById(R.id.iv_chat_avatar);
                closeButton = v.findViewById(R.id.img_close);
                nicknameText = v.findViewById(R.id.chat_friend_nickname);
            }

            /**
             * Static accessors that the outer adapter uses to reach the holder's views.
             */
            public static TextView getNicknameText(SelectedContactViewHolder instance) {
                return instance.nicknameText;
            }

            public static ImageView getAvatarView(SelectedContactViewHolder instance) {
                return instance.avatarView;
            }

            public static ImageView getCloseButton(SelectedContactViewHolder instance) {
                return instance.closeButton;
            }
        }
    }
    @Override
    public void onItemClick(View item, int position, ContactEntityAddress data) {
        // Row taps act only in single-pick mode with a listener. In multi-select mode only the
        // selection icon changes a contact's state.
        if (getResources().getString(R.string.chat_select).equals(selectButton.getText().toString()) && selectionListener != null) {
            selectedText.delete(0,selectedText.length());
            selectedText.append(data.getName()).append(" ");
            selectionListener.onResult(selectedText.toString());
            pop();
        }
    }
}

/*
 * Lets a user pick group-chat members to mention, and hands the resulting text to a CallFriendsTwo
 * listener before popping itself. Members arrive as a serialized "pList" argument, are turned into
 * ContactEntityAddress rows, and are shown in an IndexStickyView through the inner adapter. A
 * server request checks whether the room allows mentioning everyone, which controls the ll_all row
 * and the AtAll field. The current mode is kept only in tv_suspend's label. The chat_select label
 * means a row tap sends one name. The multi_add_muc_ok label shows selection icons, and a second
 * tap joins the selected names.
 */
package com.zentaria.dallas_mo.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.ui.view.indexstickyview.IndexStickyView;
import com.zentaria.dallas_core.ui.view.indexstickyview.adapter.IndexStickyViewAdapter;
import com.zentaria.dallas_core.ui.view.indexstickyview.listener.OnItemClickListener;
import com.zentaria.dallas_core.util.ImageViewUtil;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.face.CallFriendsTwo;
import com.zentaria.dallas_mo.message.addressbook.IndexStickyViewDecoration;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallFriendsFragment extends DallasFragment implements View.OnClickListener, OnItemClickListener<ContactEntityAddress> {
    public static final String TAG = CallFriendsFragment.class.getName();
    private Context mContext;
    private TextView title, tv_suspend;
    private LinearLayout ll_all;
    IndexStickyView mIndexStickyView;
    private List<ContactEntityAddress> mContactEntityAddressList;
    MyIndexStickyViewAdapter mAdapter;
    private CallFriendsTwo callFriendsTwo;
    /**
     * Both avatar paths in onBindContentViewHolder use these options: center-crop, then corners
     * rounded with a radius of 20.
     */
    private RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(20));
    private List<GroupChatItemBean> pList = new ArrayList<>();
    /**
     * This buffer is reused for every outgoing mention text, so each sending path clears it before
     * appending.
     */
    private StringBuffer mStringBuffer = new StringBuffer("");
    /**
     * Stays "0" unless the server reply reports "1". Only in that case does onClick hide and show
     * ll_all as the mode changes.
     */
    private String AtAll = "0";

    public void setCallFriendsTwoListener(CallFriendsTwo callFriendsTwo) {
        this.callFriendsTwo = callFriendsTwo;
    }

    @Override
    public Object setLayout() {
        return R.layout.msg_contacts_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        mContext = getContext();
        $(R.id.btn_back).setVisibility(View.VISIBLE);
        $(R.id.btn_back).setOnClickListener(this);
        title = (TextView) $(R.id.title);
        title.setText(R.string.chat_select_Contact);
        $(R.id.img_add_friend).setVisibility(View.GONE);
        tv_suspend = (TextView) $(R.id.tv_suspend);
        tv_suspend.setText(R.string.chat_select);
        tv_suspend.setVisibility(View.VISIBLE);
        tv_suspend.setOnClickListener(this);
        ll_all = (LinearLayout) $(R.id.ll_all);
        ll_all.setOnClickListener(this);
        mIndexStickyView = (IndexStickyView) $(R.id.indexStickyView);
        // The arguments must carry "pList" as a serializable list of GroupChatItemBean. This line
        // runs before getHead, which iterates pList.
        pList = (List<GroupChatItemBean>) getArguments().getSerializable("pList");
        // The request is asynchronous, so the list is built first and ll_all appears only once the
        // reply arrives.
        getAtAll(getArguments().getString("roomId"));
        getHead();
    }

    /**
     * The response is decrypted with the default key and parsed as JSON, and only the first entry
     * of "List" is read. The error and failure callbacks are empty, so in those cases ll_all stays
     * hidden and AtAll keeps "0".
     */
    private void getAtAll(String pRoomId) {
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("RoomId", pRoomId);
        map.put("EmpNo", DallasPreference.getEmpNo());
        map.put("Func", "聊天业务-Muc-getAtAll");
        RestClient.builder().params(map).apiid("YOUR_API_ID").success(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                String nAES_decode_post_default_key = AES256Cipher.AES_Decode_Post_Default_Key(response);
                try {
                    JSONObject nJSONObject = new JSONObject(nAES_decode_post_default_key);
                    // For example, {"IsOK":"1","List":[{"AtAll":"1"}]} shows ll_all and sets AtAll
                    // to "1". Any other IsOK or AtAll value leaves both unchanged, and a parse
                    // error is only printed.
                    if ("1".equals(nJSONObject.getString("IsOK"))) {
                        JSONArray nJSONArray = nJSONObject.getJSONArray("List");
                        if (nJSONArray != null && nJSONArray.length() != 0) {
                            JSONObject nJSONObject1 = nJSONArray.getJSONObject(0);
                            if ("1".equals(nJSONObject1.getString("AtAll"))) {
                                ll_all.setVisibility(View.VISIBLE);
                                AtAll = nJSONObject1.getString("AtAll");
                            }
                        }
                    }
                } catch (JSONException pE) {
                    pE.printStackTrace();
                }
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {

            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {

            }
        }).build().post();
    }

    /**
     * Builds one entry per pList element in the same order. EmpNo becomes the user id and EmpName
     * the name, the role is passed to setPhotoPath, and the English name is copied.
     */
    private void getHead() {
        mContactEntityAddressList = new ArrayList<>();
        for (int i = 0; i < pList.size(); i++) {
            ContactEntityAddress contactEntity = new ContactEntityAddress(pList.get(i).getEmpNo(), pList.get(i).getEmpName(), "0", false,null);
            contactEntity.setPhotoPath(pList.get(i).getEmpRole());
            contactEntity.setEnName(pList.get(i).getEnName());
            mContactEntityAddressList.add(contactEntity);
        }
        setData();
    }

    /**
     * Adds a new decoration on each call; getHead calls it once per onBindView.
     */
    private void setData() {
        mAdapter = new MyIndexStickyViewAdapter(mContactEntityAddressList);
        mIndexStickyView.setAdapter(mAdapter);
        mIndexStickyView.addItemDecoration(new IndexStickyViewDecoration(mContext));
        mAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The two tv_suspend branches differ only by the label's current text. The chat_select and
        // multi_add_muc_ok strings must therefore stay distinct, or the toggle cannot tell the
        // modes apart.
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.tv_suspend && getResources().getString(R.string.chat_select).equals(tv_suspend.getText().toString())) {
            tv_suspend.setText(R.string.multi_add_muc_ok);
            if ("1".equals(AtAll)) {
                ll_all.setVisibility(View.GONE);
            }
            mAdapter.notifyDataSetChanged();
        } else if (id == R.id.tv_suspend && getResources().getString(R.string.multi_add_muc_ok).equals(tv_suspend.getText().toString())) {
            // If nothing is selected, confirming returns to single-pick mode, restores ll_all
            // where AtAll allows it and hides the icons. Entity selections are not cleared.
            if (isSelectedCall()) {
                callFriendsTwo.callFriendTwo(mStringBuffer.toString());
                pop();
            } else {
                tv_suspend.setText(R.string.chat_select);
                if ("1".equals(AtAll)) {
                    ll_all.setVisibility(View.VISIBLE);
                }
                mAdapter.notifyDataSetChanged();
            }
        } else if (id == R.id.ll_all) {
            callAll();
        }
    }

    /**
     * Sends the chat_all string followed by one space, replacing any text built earlier.
     */
    private void callAll() {
        mStringBuffer.delete(0, mStringBuffer.length());
        mStringBuffer.append(mContext.getResources().getString(R.string.chat_all)).append(" ");
        callFriendsTwo.callFriendTwo(mStringBuffer.toString());
        pop();
    }

    private boolean isSelectedCall() {
        boolean hasSelection = false;
        mStringBuffer.delete(0, mStringBuffer.length());
        for (ContactEntityAddress nContactEntityAddress : mContactEntityAddressList) {
            if (nContactEntityAddress.isSelected()) {
                if (mStringBuffer.length() == 0) {
                    mStringBuffer.append(nContactEntityAddress.getName()).append(" ");
                } else {
                    mStringBuffer.append("@").append(nContactEntityAddress.getName()).append(" ");
                }
            }
        }
        if (mStringBuffer.length() != 0) {
            hasSelection = true;
        }
        return hasSelection;
    }

    /**
     * Flips the selection of the first contact whose user id equals pUser, stops there, and
     * rebinds the whole list. Later entries with the same id are not touched.
     */
    private void SelectedStyle(String pUser) {
        for (int i = 0; i < mContactEntityAddressList.size(); i++) {
            if (pUser.equals(mContactEntityAddressList.get(i).getUser())) {
                if (mContactEntityAddressList.get(i).isSelected()) {
                    mContactEntityAddressList.get(i).setSelected(false);
                } else {
                    mContactEntityAddressList.get(i).setSelected(true);
                }
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * The search page picked a member (flag "add"): the mention is inserted as a row tap does.
     */
    public void updateSelection(ContactEntityAddress item, String flag) {
        // Any flag other than "add" is ignored. So is a missing listener, in which case the
        // fragment stays open.
        if (TextUtils.equals(flag, "add") && callFriendsTwo != null) {
            mStringBuffer.delete(0, mStringBuffer.length());
            mStringBuffer.append(item.getName()).append(" ");
            callFriendsTwo.callFriendTwo(mStringBuffer.toString());
            pop();
        }
    }

    @Override
    public void onItemClick(View childView, int position, ContactEntityAddress item) {
        // Taps act only in single-pick mode. In multi-select mode, selection changes through the
        // icon listener set in onBindContentViewHolder.
        if (getResources().getString(R.string.chat_select).equals(tv_suspend.getText().toString())) {
            if (callFriendsTwo != null) {
                mStringBuffer.delete(0, mStringBuffer.length());
                mStringBuffer.append(item.getName()).append(" ");
                callFriendsTwo.callFriendTwo(mStringBuffer.toString());
                pop();
            }
        }
    }

    /**
     * Holder for section header rows; it carries only the index label.
     */
    class IndexViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;

        public IndexViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.tv_index);
        }
    }

    /**
     * Holder for contact rows: name, avatar and the selection icon.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView mName;
        ImageView mAvatar, iv_selected;

        public ContentViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.tv_name);
            mAvatar = (ImageView) itemView.findViewById(R.id.img_avatar);
            iv_selected = (ImageView) itemView.findViewById(R.id.iv_selected);
        }
    }


    /**
     * Supplies the views for headers and contacts, while the base adapter passes in the header
     * text as indexName. It reads the fragment's mode label while binding, so any mode change must
     * be followed by notifyDataSetChanged.
     */
    class MyIndexStickyViewAdapter extends IndexStickyViewAdapter<ContactEntityAddress> {

        public MyIndexStickyViewAdapter(List<ContactEntityAddress> list) {
            super(list);
        }

        @Override
        public RecyclerView.ViewHolder onCreateIndexViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.indexsticky_item_index, parent, false);
            return new IndexViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.indexsticky_item_contact_copy, parent, false);
            return new ContentViewHolder(view);
        }

        @Override
        public void onBindIndexViewHolder(RecyclerView.ViewHolder holder, int position, String indexName) {
            IndexViewHolder indexViewHolder = (IndexViewHolder) holder;
            indexViewHolder.mTextView.setText(indexName);
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position, final ContactEntityAddress itemData) {
            ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
            // Shows "Name (EnName)" when the two differ, for example "Li (Lee)", and just the name
            // when they are equal.
            if (TextUtils.equals(itemData.getName(), itemData.getEnName())) {
                contentViewHolder.mName.setText(itemData.getName());
            } else {
                contentViewHolder.mName.setText(itemData.getName() + " (" + itemData.getEnName() + ")");
            }
            // Prefer the locally cached chat head, otherwise load it remotely
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getAppChatHead() + "/" + itemData.getUser().toLowerCase());
            // decodeFile returns null when the cached file is absent or cannot be decoded, and
            // only then is the remote loader used. The cache file name is the user id in lower
            // case, so getUser must not be null here.
            if (bitmap == null) {
                ImageViewUtil.getHeadPic(itemData.getUser(), contentViewHolder.mAvatar, requestOptions, mContext);
            } else {
                Glide.with(mContext).load(bitmap).apply(requestOptions).into(contentViewHolder.mAvatar);
            }
            // The icon image always reflects the entity's flag, even while hidden, so switching
            // modes shows the earlier choices.
            if (itemData.isSelected()) {
                contentViewHolder.iv_selected.setImageResource(R.mipmap.circle_selected);
            } else {
                contentViewHolder.iv_selected.setImageResource(R.mipmap.circle_default);
            }
            // Visibility and listener are set on every bind, and the listener is cleared in
            // single-pick mode. Without this, a recycled holder could keep a click handler for a
            // different contact.
            if (getResources().getString(R.string.multi_add_muc_ok).equals(tv_suspend.getText().toString())) {
                contentViewHolder.iv_selected.setVisibility(View.VISIBLE);
                contentViewHolder.iv_selected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View pView) {
                        SelectedStyle(itemData.getUser());
                    }
                });
            } else {
                contentViewHolder.iv_selected.setVisibility(View.GONE);
                contentViewHolder.iv_selected.setOnClickListener(null);
            }
        }
    }
}

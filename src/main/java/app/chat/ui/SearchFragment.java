/*
 * Provides a contact search screen whose behaviour depends on the SOURCE argument. The contacts
 * screen filters a list loaded from the local chat database, while the group, favorite, org-tree,
 * scan and default SEARCHALL sources post the keyword to a remote organization search. A search
 * starts only from the keyboard's search action, which keeps the raw input in searchText and
 * passes a JianFan.f2j-converted keyword to searchByScope. Both search paths end in
 * showResultList, which swaps the empty layout for the RecyclerView and hands the list to
 * SearchAdapter, whose rows open ContactDetailFragment. In onViewCreated, initViews sets source,
 * which both searchByScope and bindItem read, and it binds the views before setupResultList
 * attaches the adapter.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import app.ui.scan.ScanActivity;
import app.chat.service.ChatServices;
import app.config.HorizontalAnimFragment;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.chat.paging.FixedViewHolder;
import app.chat.paging.HeaderFooterAdapter;
import app.ui.recycler.decor.DividerDecoration;
import app.util.ActivityUtil;
import app.common2.AppUtils;
import app.common2.BitmapUtils;
import app.crypto.AesCipher;
import app.util.file.FileUtils2;
import app.image.cache.ImageMemoryCache;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;
import app.chat.invite.XmppManager;
import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;

import org.nlpcn.commons.lang.jianfan.JianFan;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends HorizontalAnimFragment implements View.OnClickListener {

    private Context context;
    private Activity activity;
    private EditText searchInput;
    private TextView cancelButton;
    private RecyclerView resultList;
    private LinearLayoutManager layoutManager;
    private ProgressDialog progressDialog;
    private LinearLayout emptyLayout;
    private SearchAdapter adapter;
    /**
     * Scope key read from the SOURCE argument, defaulting to SEARCHALL; a value outside the six
     * tags checked in searchByScope makes a search do nothing.
     */
    private String source;
    /**
     * Raw keyword as typed, before JianFan.f2j conversion; searchLocal matches names against both
     * this and the converted text, so either form can hit.
     */
    private String searchText;
    /**
     * Loaded only when source is the contacts tag and stays null otherwise, which searchLocal
     * tolerates by checking for null before iterating.
     */
    private List<ContactEntityAddress> allContacts;

    /**
     * Shared Glide options for every avatar: center-crop first, then round the corners with a
     * radius of 20 pixels.
     */
    private RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));


    /**
     * Renders contact rows; the outer fragment's source field decides which of two binding styles
     * applies to every row.
     */
    private class SearchAdapter extends HeaderFooterAdapter<ContactEntityAddress> {
        private Context context;

        public SearchAdapter(Context context, List<ContactEntityAddress> items) {
            super(items);
            this.context = context;
        }

        private class ViewHolder extends FixedViewHolder {
            ImageView avatar;
            TextView nameText;
            TextView functionText;
            LinearLayout itemLayout;
            TextView deptText;

            public ViewHolder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.image);
                nameText = itemView.findViewById(R.id.textView);
                functionText = itemView.findViewById(R.id.tv_function);
                itemLayout = itemView.findViewById(R.id.ll_item);
                deptText = itemView.findViewById(R.id.tv_dept);

            }
        }

        /**
         * The item type is ignored, so every row inflates search_display_item, without attaching
         * it to the parent, and uses the same holder.
         */
        @Override
        public FixedViewHolder createItemViewHolder(ViewGroup parent, int itemType) {
            View view = LayoutInflater.from(context).inflate(R.layout.search_display_item, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Remote sources get department, English name and a friend-status button; the contacts
         * source gets a local avatar lookup and an English name from the vCard. For any other
         * source only the row tag and click listener are set.
         */
        @Override
        public void bindItem(FixedViewHolder viewHolder, int position, final ContactEntityAddress item, ContactEntityAddress payload) {
            if (viewHolder instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) viewHolder;
                if (source.equals(SourceGroup.TAG) || source.equals(SourceFavorite.TAG) || source.equals(OrgTreeFragment.TAG) || source.equals(ScanActivity.TAG) || source.equals("SEARCHALL")) {

                    holder.functionText.setVisibility(View.VISIBLE);
                    // Remote rows load the avatar through the memory cache using the
                    // cache-directory path with the user id lowercased; the original-case id is
                    // passed as the last argument.
                    ImageMemoryCache.getInstance(context.getApplicationContext())
                            .displayWithLowercasePath(FileUtils2.getCacheDir() + "/" + item.getUser().toLowerCase(), holder.avatar, requestOptions, item.getUser());//  设置单一工号的头像
                    // Shows the English name in parentheses only when it differs from the name,
                    // e.g. name Wang and enName Bob gives "Wang (Bob)", while equal names appear
                    // once.
                    if (TextUtils.equals(item.getName(), item.getEnName())) {
                        holder.nameText.setText(item.getName());
                    } else {
                        holder.nameText.setText(item.getName() + " (" + item.getEnName() + ")");
                    }
                    holder.deptText.setVisibility(View.VISIBLE);
                    // The department code is wrapped in parentheses, e.g. D01 shows as "(D01)".
                    holder.deptText.setText("(" + item.getDeptCode() + ")");
                    // sub is compared as a string code 0 to 3, each mapped to its own label, text
                    // color and background; getSub() must be non-null here or equals throws.
                    if (item.getSub().equals("0")) {//  添加好友
                        holder.functionText.setText(R.string.contacts_add_contacts);
                        holder.functionText.setTextColor(Color.parseColor("#3E7FE7"));
                        holder.functionText.setBackgroundResource(R.drawable.shape_round_corner_line);
                    } else if (item.getSub().equals("1")) {//  发送好友请求
                        holder.functionText.setText(R.string.other_request_sent);
                        holder.functionText.setTextColor(Color.parseColor("#A0A0A0"));
                        holder.functionText.setBackgroundResource(R.color.detail_gray_color);
                    } else if (item.getSub().equals("2")) {
                        holder.functionText.setText(R.string.other_agree);
                        holder.functionText.setTextColor(Color.parseColor("#FFFFFF"));
                        holder.functionText.setBackgroundResource(R.drawable.shape_round_corner);
                    } else if (item.getSub().equals("3")) {//   已经添加成功
                        holder.functionText.setText(R.string.other_added);
                        holder.functionText.setTextColor(Color.parseColor("#A0A0A0"));
                        holder.functionText.setBackgroundResource(R.color.detail_gray_color);
                    }
                    holder.functionText.setClickable(true);
                    // 请求添加好友
                    holder.functionText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.getSub().equals("0")) {
                                sendFriendRequest(item.getUser(), item.getName(), holder.functionText);
                            } else if (item.getSub().equals("2")) {
                                markAdded(item.getUser(), item.getName(), holder.functionText);
                            }
                        }
                    });
                } else if (source.equals(ContactsFragment.TAG)) {

                    holder.functionText.setVisibility(View.GONE);
                    // Strips any domain part from the id, e.g. "1234@host" becomes "1234", so the
                    // cache file path and vCard lookup both use the bare id.
                    final String user = item.getUser().contains("@") ? item.getUser().substring(0, item.getUser().indexOf("@")) : item.getUser();
                    // 优先使用本地缓存的头像文件
                    Bitmap bitmap = BitmapFactory.decodeFile(FileUtils2.getCacheDir() + "/" + user);
                    if (bitmap == null) {
                        BitmapUtils.loadImage(user, holder.avatar, requestOptions, context);
                    } else {
                        Glide.with(context)
                                .load(bitmap)
                                .apply(requestOptions)
                                .into(holder.avatar);
                    }
                    // Here the English name comes from the XMPP vCard rather than the entity;
                    // without a vCard only the name is shown.
                    VCard vCard = XmppManager.getInstance().getVCard(user);
                    if (vCard != null) {
                        if (TextUtils.equals(item.getName(), SmackExt.getEnname(vCard))) {
                            holder.nameText.setText(item.getName());
                        } else {
                            holder.nameText.setText(item.getName() + " (" + SmackExt.getEnname(vCard) + ")");
                        }
                    } else {
                        holder.nameText.setText(item.getName());
                    }
                    holder.deptText.setVisibility(View.GONE);
                }
                // The tag carries the entity to itemClickListener, which casts it back, so it has
                // to be set on every bind.
                holder.itemLayout.setTag(item);
                holder.itemLayout.setOnClickListener(itemClickListener);
            }
        }
    }

    /**
     * Hides the keyboard and pushes ContactDetailFragment with the row's user id as empNo and its
     * name as name.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyboardUtils.hideSoftInput(getActivity());
            ContactEntityAddress address = (ContactEntityAddress) v.getTag();
            ContactDetailFragment contactDetailFragment = new ContactDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("empNo", address.getUser());
            bundle.putString("name", address.getName());
            contactDetailFragment.setArguments(bundle);
            start(contactDetailFragment);
        }
    };

    /**
     * Routes by source: the five remote tags use searchRemote, the contacts tag uses searchLocal,
     * and any other source runs no search and leaves the list as it was.
     */
    private void searchByScope(String text) {
        if (source.equals(SourceGroup.TAG) || source.equals(SourceFavorite.TAG) || source.equals(OrgTreeFragment.TAG) || source.equals(ScanActivity.TAG) || source.equals("SEARCHALL")) {
            searchRemote(text);
        } else if (source.equals(ContactsFragment.TAG)) {
            searchLocal(text);
        }
    }

    /**
     * Rebuilds results in place; the adapter was created on this same list, so clearing it first
     * drops the previous hits.
     */
    private void searchLocal(String text) {
        results.clear();
        if (allContacts != null && allContacts.size() > 0) {
            for (ContactEntityAddress contactEntityAddress : allContacts) {

                // Skips entries missing any of name, user, English name or Chinese name, since the
                // match below calls methods on all four.
                if (contactEntityAddress.getName() == null || contactEntityAddress.getUser() == null || TextUtils.isEmpty(contactEntityAddress.getName()) || TextUtils.isEmpty(contactEntityAddress.getUser())
                        || contactEntityAddress.getEnName() == null || contactEntityAddress.getChineseName() == null || TextUtils.isEmpty(contactEntityAddress.getEnName()) || TextUtils.isEmpty(contactEntityAddress.getChineseName())) {
                    continue;
                }
                // Only the user id is compared case-insensitively, e.g. typing "ab12" matches user
                // "AB1234"; the name fields are plain substring checks against the converted
                // keyword, and name and Chinese name are also checked against the raw input.
                if (contactEntityAddress.getName().contains(text) ||
                        contactEntityAddress.getUser().toLowerCase().contains(text.toLowerCase()) ||
                        contactEntityAddress.getEnName().contains(text) ||
                        contactEntityAddress.getChineseName().contains(text) ||
                        contactEntityAddress.getName().contains(searchText) ||
                        contactEntityAddress.getChineseName().contains(searchText)) {
                    results.add(contactEntityAddress);
                }
            }
        }
        // An empty result shows the empty layout instead of an empty list.
        if (results.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
        } else {
            showResultList(results);
        }
    }


    /**
     * Calls addFriend synchronously between showing and dismissing the dialog; on true the button
     * switches to the sent label and stops taking clicks, and on false the view is left as it was.
     */
    private void sendFriendRequest(String empNo, String name, TextView view) {
        progressDialog.show();
        Boolean aBoolean = XmppManager.getInstance().addFriend(empNo, name, null);
        if (aBoolean) {
            view.setText(R.string.other_request_sent);
            view.setTextColor(Color.parseColor("#A0A0A0"));
            view.setBackgroundColor(Color.parseColor("#ffffff"));
            view.setClickable(false);
        }
        progressDialog.dismiss();
    }

    /**
     * Sends nothing: it only asks XmppManager whether empNo is already a friend and, if so,
     * switches the button to the added label and disables it.
     */
    private void markAdded(final String empNo, String name, final TextView view) {
        progressDialog.show();

        boolean friend = XmppManager.getInstance().isFriend(empNo);
        if (friend) {
            view.setText(R.string.other_added);
            view.setTextColor(Color.parseColor("#A0A0A0"));
            view.setBackgroundColor(Color.parseColor("#ffffff"));
            view.setClickable(false);
        }
        progressDialog.dismiss();
    }

    /**
     * Posts the keyword with the logged-in employee number to the organization search; the
     * response is decrypted by AesCipher.decryptResponse before it is parsed as JSON with IsOK and
     * List fields.
     */
    private void searchRemote(String text) {
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("EmpNo", AppPrefs.getEmpNo());
        map.put("DeptCode", "652");
        map.put("SearchStr", text);
        map.put("Func", "聊天业务-AppMessegeAddressBook-GetOrganizationSearch");
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(map);
        builder.setTag("YOUR_APP_ID");
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                String decrypt = AesCipher.decryptResponse(response);
                try {
                    JSONObject jsonObject = new JSONObject(decrypt);
                    String isOK = jsonObject.getString("IsOK");
                    List<ContactEntityAddress> list = JSON.parseArray(jsonObject.getString("List"), ContactEntityAddress.class);
                    // IsOK of "1" with at least one entry shows the list; any other IsOK or an
                    // empty list shows the empty layout. A JSONException is only printed, leaving
                    // the views as they were.
                    if (isOK.equals("1") && list.size() > 0) {
                        showResultList(list);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        resultList.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // On a request error the empty layout is shown and the message passed to the callback is
        // toasted.
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                emptyLayout.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
                ToastUtils.showShort(context, msg);
            }
        });
        // The completion handler sets the same empty-layout state as the error path.
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                emptyLayout.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
            }
        });
        builder.build().post();
    }


    /**
     * The one place that switches visibility to the list; setItems receives either the shared
     * results list from searchLocal or a freshly parsed list from searchRemote.
     */
    private void showResultList(List<ContactEntityAddress> contactEntityAddresses) {
        emptyLayout.setVisibility(View.GONE);
        resultList.setVisibility(View.VISIBLE);
        adapter.setItems(contactEntityAddresses);
    }

    /**
     * Backing list handed to the adapter by setupResultList; searchLocal fills it, while
     * searchRemote does not touch it.
     */
    private List<ContactEntityAddress> results = new ArrayList<>();

    /**
     * Needs resultList, which initViews binds; the adapter starts on the empty results list.
     */
    private void setupResultList() {
        layoutManager = new LinearLayoutManager(getContext());
        resultList.setLayoutManager(layoutManager);
        resultList.addItemDecoration(new DividerDecoration());
        adapter = new SearchAdapter(context, results);
        resultList.setAdapter(adapter);
    }


    //================================================================== Life cycle
    @Override
    public Object setLayout() {
        return R.layout.msg_search_frg;
    }

    /**
     * Order matters: context and activity are read first because initViews and the adapter use
     * them, and setupResultList needs the views bound by initViews.
     */
    @Override
    public void onViewCreated(Bundle inState, View view) {
        context = getContext();
        activity = getActivity();
        AppUtils.getAppLanguage(context);
        initViews();
        setupResultList();

        // Focus and the soft keyboard are requested 100 ms later, posted through the decor view; a
        // null input manager skips both.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    searchInput.requestFocus();
                    imm.showSoftInput(searchInput, 0);
                }
            }
        }, 100);
    }

    private void initViews() {
        progressDialog = new ProgressDialog(context);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_no_result);
        resultList = (RecyclerView) findViewById(R.id.mrv_result);
        cancelButton = (TextView) findViewById(R.id.cancel_action);
        cancelButton.setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.et_search);
        // Prefills the box with the user argument, or with an empty string when it is absent,
        // without starting a search; getArguments() must be non-null here.
        searchInput.setText(getArguments().getString("user") == null ? "" : getArguments().getString("user"));
        source = getArguments().getString("SOURCE", "SEARCHALL");
        if (source.equals(ContactsFragment.TAG)) {
            // Reads the whole contact table once, so searchLocal filters in memory instead of
            // querying on each search.
            allContacts = ChatServices.getInstance().getChatDatabase().queryAll(ContactEntityAddress.class);
        }
        // Only the IME search action is handled; other actions return false, so the default
        // handling still applies to them.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isHandled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String theKeyWord = searchInput.getText().toString();
                    if (!TextUtils.isEmpty(theKeyWord)) {
                        searchText = searchInput.getText().toString();
                        // searchText keeps the raw input, while the keyword passed to
                        // searchByScope is converted with JianFan.f2j.
                        theKeyWord = JianFan.f2j(searchInput.getText().toString());
                        searchByScope(theKeyWord);
                        KeyboardUtils.hideSoftInput(getActivity());
                    } else {
                        // Empty input shows a toast and runs no search, but the action still
                        // counts as handled.
                        Toast.makeText(context, "请输入搜索内容!", Toast.LENGTH_SHORT).show();
                    }
                    isHandled = true;
                }
                return isHandled;
            }
        });
    }


    @Override
    public void onClick(View view) {
        // The cancel button hides the keyboard and pops this fragment.
        if (view.getId() == R.id.cancel_action) {
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        }
    }

    @Override
    public void onDestroy() {
        hideSoftInput();
        super.onDestroy();
    }

    /**
     * Releases through ActivityUtil and hides the keyboard before the base class tears down the
     * view; onDestroy hides the keyboard as well.
     */
    @Override
    public void onDestroyView() {
        ActivityUtil.release(getActivity());
        hideSoftInput();
        super.onDestroyView();
    }
}

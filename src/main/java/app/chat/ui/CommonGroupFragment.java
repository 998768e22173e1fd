/*
 * Shows the groups that the signed-in user and one friend both belong to. The friend's number
 * comes from the fragment arguments. onViewCreated reads the app language and that number, builds
 * the views, then posts an encrypted request. The response is decrypted and parsed into a
 * CommonGroupBean; only a bean with IsOK "1" and a non-empty list gets a layout manager, divider
 * and adapter on the RecyclerView. The progress dialog shown before the request is dismissed by
 * whichever of the response, result or failure handlers runs first; the isShowing guards make the
 * later ones do nothing.
 */
package app.chat.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.CommonGroupBean;
import com.zentaria.dallas_mo.message.bean.CommonGroupItemBean;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.config.HorizontalAnimFragment;
import app.chat.image.DividerDecoration;
import app.common2.AppUtils;
import app.prefs.AppPrefs;
import app.crypto.AesCipher;
import app.log.DebugLog;
import app.util.file.FileUtils2;
import app.http.NetworkRequest;
import app.http.RequestBuilder;

import java.util.List;
import java.util.WeakHashMap;

public class CommonGroupFragment extends HorizontalAnimFragment implements View.OnClickListener {
    private TextView titleView;
    private Button btnBack;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CommonGroupAdapter groupAdapter;
    private Context appContext;
    //好友工號
    private String friendEmpNo;
    /**
     * Created in initViews and shown in loadCommonGroups, so initViews must run first or show()
     * throws a NullPointerException.
     */
    private ProgressDialog progressDialog;
    /**
     * Compared in onBindViewHolder with "English", "TraditionalChinese" and "SimplifiedChinese";
     * any other value, including null, falls back to the natural name.
     */
    private String language;

    /**
     * Applies a center crop and then rounds the corners with radius 20; both the decoded avatar
     * and the default drawable use it.
     */
    private RequestOptions glideOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));

    @Override
    public Object setLayout() {
        return R.layout.query_common_group_fragment;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        // Captured before initViews because the ProgressDialog, the Glide calls and the adapter's
        // inflater all use this context.
        appContext = getContext();

        getActivity();

        language = AppUtils.getAppLanguage(appContext);

        // The fragment must be created with an arguments bundle; without one getArguments()
        // returns null and this line throws.
        friendEmpNo = getArguments().getString("FriendEmpNo");

        // Must come before loadCommonGroups, which shows the dialog that initViews creates.
        initViews();

        loadCommonGroups();
    }

    private void loadCommonGroups() {
        progressDialog.show();
        // Func names the server action, EmpNo is the signed-in user from preferences and FriendNo
        // is the friend whose groups are intersected.
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "\u804a\u5929\u4e1a\u52a1-Muc-getCommonGroupList");
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("FriendNo", friendEmpNo);
        RequestBuilder rb = NetworkRequest.newBuilder();
        rb.setParams(params);
        rb.setTag("ffff-1692784685710-10195227232-0554");
        // The response comes back encrypted and showGroupList decrypts it with AesCipher before
        // parsing.
        rb.setEncrypted(true);
        rb.setResponseHandler(s -> showGroupList(s));
        rb.setResultHandler(() -> hideProgressDialog());
        rb.setCallback((errorCode, errorMsg) -> onQueryFailed(errorCode, errorMsg));
        NetworkRequest request = rb.build();
        request.post();
    }

    private void initViews(){
        progressDialog = new ProgressDialog(appContext);
        btnBack = (Button) findView(R.id.btn_back);
        recyclerView = findView(R.id.mrv_result);
        titleView = findView(R.id.title);
        titleView.setText(R.string.query_group_title_01);
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            pop();
        }
    }

    /**
     * Any exception from decrypting or parsing is caught and printed, so a bad response leaves the
     * list empty instead of crashing the fragment.
     */
    private void showGroupList(String responseStr) {
        try {
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            String json = AesCipher.decryptResponse(responseStr);
            DebugLog.logErrorDefault("smack=getSystemNotice===mChatUser.getMeUsername()====" + json);
            CommonGroupBean commonGroupBean = com.alibaba.fastjson.JSON.parseObject(json, CommonGroupBean.class);
            if (commonGroupBean != null) {
                if (TextUtils.equals(commonGroupBean.getIsOK(), "1")) {
                    if (commonGroupBean.getList() != null && commonGroupBean.getList().size() > 0) {
                        // The RecyclerView gets its layout manager, divider and adapter only here,
                        // so a failed or empty query shows no rows at all.
                        layoutManager = new LinearLayoutManager(appContext);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.addItemDecoration(new DividerDecoration(1,
                                appContext.getResources().getColor(R.color.gray_item_bg)));
                        // The adapter keeps the bean's list itself and reads it on every bind.
                        groupAdapter = new CommonGroupAdapter(commonGroupBean.getList());
                        recyclerView.setAdapter(groupAdapter);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * An inner, non-static class, so it reads appContext, glideOptions and language straight from
     * the fragment.
     */
    public class CommonGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private List<CommonGroupItemBean> items;

        public CommonGroupAdapter(List<CommonGroupItemBean> items){
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // items is never null here, because the adapter is only built after the list passes
            // the null and size check.
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof GroupViewHolder) {
                CommonGroupItemBean item = items.get(position);
                // The avatar file is looked up by group name: with the avatar directory
                // ".../avatar" and the name "room1" the path is ".../avatar/room1". decodeFile
                // returns null when the file is missing or cannot be decoded, which selects the
                // default drawable.
                Bitmap bitmap = BitmapFactory.decodeFile(FileUtils2.getAvatarDir() + "/" + item.getName());
                if (bitmap!=null){
                    com.bumptech.glide.Glide.with(appContext).load(bitmap).apply(glideOptions)
                            .into(((GroupViewHolder) holder).iv);
                }else {
                    com.bumptech.glide.Glide.with(appContext).load(R.drawable.friends_group_list).apply(glideOptions)
                            .into(((GroupViewHolder) holder).iv);
                }

                // Picks the name field that matches the app language; for example
                // "TraditionalChinese" shows getTraditionalName().
                if (TextUtils.equals(language, "English")) {
                    ((GroupViewHolder) holder).nick.setText(item.getNaturalname());
                } else if (TextUtils.equals(language, "TraditionalChinese")) {
                    ((GroupViewHolder) holder).nick.setText(item.getTraditionalName());
                } else if (TextUtils.equals(language, "SimplifiedChinese")) {
                    ((GroupViewHolder) holder).nick.setText(item.getChineseName());
                }else {
                    ((GroupViewHolder) holder).nick.setText(item.getNaturalname());
                }

                ((GroupViewHolder)holder).linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the chat for the group name of the row that was bound.
                        ChatLauncher.openGroupChat(CommonGroupFragment.this,
                                item.getName());
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Reuses the friend search row layout. attachToRoot is false because the RecyclerView
            // attaches the row itself.
            View view = LayoutInflater.from(appContext).inflate(R.layout.home_search_item_friend, parent, false);
            return new GroupViewHolder(view);
        }

        public class GroupViewHolder extends RecyclerView.ViewHolder {
            private View rootView;
            private LinearLayout linearLayout;
            ImageView iv;
            TextView nick;
            TextView desc;

            public GroupViewHolder(View view) {
                super(view);
                rootView = view;
                // ly_parent is the row container that receives the click listener set in
                // onBindViewHolder.
                linearLayout = rootView.findViewById(R.id.ly_parent);
                iv = rootView.findViewById(R.id.iv_chat_avatar);
                nick = rootView.findViewById(R.id.chat_friend_nickname);
                desc = rootView.findViewById(R.id.chat_message);
            }
        }

    }

    /**
     * Only closes the dialog; the list stays empty after a failed query.
     */
    private void onQueryFailed(int errorCode, String errorMsg) {
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Runs as the request's result handler; the isShowing check makes it harmless when
     * showGroupList already closed the dialog.
     */
    private void hideProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}

/*
 * Searches contacts by keyword and lists the matches with avatar and name. For organisation
 * searches each row also gets a department and a friend button. Which search runs depends only on
 * the SOURCE argument. When it equals the contacts tab's TAG, the whole local contact table is
 * loaded once at bind time and filtered in memory; otherwise each search posts the keyword to the
 * server. Both paths refill the shared results list and end in showResults, which swaps the empty
 * view and the list and redraws the adapter. The keyboard's search action is the only trigger: the
 * typed text is kept in searchText, and a copy converted with JianFan.f2j is what gets searched.
 */
package com.zentaria.dallas_mo.message;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.database.msgdatabase.DBHelper;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.smack.SmackManager;
import com.zentaria.dallas_core.util.ImageViewUtil;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;

import org.json.JSONObject;
import org.nlpcn.commons.lang.jianfan.JianFan;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * 搜索联系人：opened by the contacts tab (searches the local friend list) and by the address books
 * and the add-contacts screen (searches the organisation on the server, with an add-friend
 * button per row). Argument "SOURCE" is the TAG of the opening screen; "user" pre-fills the box.
 * A row opens the person card.
 */
public class MsgSearchFragment extends DallasFragment implements View.OnClickListener {

    private Context context;
    private EditText et_search;
    private RecyclerView mrv_result;
    private LinearLayout ll_no_result;
    private ProgressDialog progressDialog;
    private String source;
    private String searchText;
    /**
     * Loaded only for local searches; it stays null for organisation searches, where searchLocal
     * is never reached.
     */
    private List<ContactEntityAddress> allContacts;
    /**
     * Shared by both search paths and read directly by the adapter, so every change to it is
     * followed by showResults to keep the RecyclerView in step.
     */
    private final List<ContactEntityAddress> results = new ArrayList<>();
    private SearchAdapter adapter;
    /**
     * Applied to every avatar: center-crop, then corners rounded with a 20-pixel radius.
     */
    private final RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));

    @Override
    public Object setLayout() {
        return R.layout.msg_search_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        context = getContext();
        progressDialog = new ProgressDialog(context);
        ll_no_result = $(R.id.ll_no_result);
        mrv_result = $(R.id.mrv_result);
        $(R.id.cancel_action).setOnClickListener(this);
        et_search = $(R.id.et_search);
        Bundle args = getArguments();
        // Missing arguments or a missing SOURCE fall back to an empty string, which selects the
        // organisation search.
        source = args == null ? "" : args.getString("SOURCE", "");
        // The prefilled text is only placed in the box; no search runs until the user presses the
        // search key.
        if (args != null && args.getString("user") != null) {
            et_search.setText(args.getString("user"));
        }
        if (isLocalSearch()) {
            // Local mode reads every contact row once here, so later searches don't touch the
            // database and won't see contacts stored after the screen opened.
            allContacts = DBHelper.getInstance().getSQLiteDB().queryAll(ContactEntityAddress.class);
        }
        mrv_result.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SearchAdapter();
        mrv_result.setAdapter(adapter);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for other actions lets the editor handle them as usual; the
                // search action is consumed even when the box is empty.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                String keyword = et_search.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    Toast.makeText(context, "请输入搜索内容!", Toast.LENGTH_SHORT).show();
                } else {
                    // The raw text is kept for the last local name match, while the converted
                    // keyword drives the rest of the search.
                    searchText = keyword;
                    hideSoftInput();
                    search(JianFan.f2j(keyword));
                }
                return true;
            }
        });
        // Focus and the keyboard are requested after a 100 ms delay, giving the freshly inflated
        // view time to be attached before showSoftInput is called.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    et_search.requestFocus();
                    imm.showSoftInput(et_search, 0);
                }
            }
        }, 100);
    }

    /** The contacts tab searches its own friend list; every other screen searches the organisation. */
    private boolean isLocalSearch() {
        return TextUtils.equals(source, MsgContactsFragment.TAG);
    }

    private void search(String keyword) {
        if (isLocalSearch()) {
            searchLocal(keyword);
        } else {
            searchRemote(keyword);
        }
    }

    /**
     * Matches a contact when the converted keyword is in its name or Chinese name, or appears
     * case-insensitively in its user or English name, or when the raw typed text is in its name.
     * Rows with an empty name or user are skipped. For example, typing li matches a user li01 and
     * an English name Lily. With no loaded contacts the result is empty and the no-result view
     * shows.
     */
    private void searchLocal(String keyword) {
        results.clear();
        if (allContacts != null) {
            for (ContactEntityAddress contact : allContacts) {
                if (TextUtils.isEmpty(contact.getName()) || TextUtils.isEmpty(contact.getUser())) {
                    continue;
                }
                if (contact.getName().contains(keyword)
                        || contact.getUser().toLowerCase().contains(keyword.toLowerCase())
                        || (contact.getEnName() != null && contact.getEnName().toLowerCase().contains(keyword.toLowerCase()))
                        || (contact.getChineseName() != null && contact.getChineseName().contains(keyword))
                        || contact.getName().contains(searchText)) {
                    results.add(contact);
                }
            }
        }
        showResults();
    }

    /**
     * Posts the keyword and the current employee number to the server, with a progress dialog that
     * one of the three callbacks closes. Each callback dismisses the dialog, clears results and
     * calls showResults. A failed or unreadable reply therefore ends with the no-result view
     * rather than stale rows.
     */
    private void searchRemote(String keyword) {
        progressDialog.show();
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "聊天业务-AppMessegeAddressBook-GetOrganizationSearch");
        map.put("EmpNo", DallasPreference.getEmpNo());
        map.put("DeptCode", "652");
        map.put("SearchStr", keyword);
        RestClient.builder()
                .params(map)
                .apiid("ffff-1600760701034-10195227226-0483")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        progressDialog.dismiss();
                        results.clear();
                        try {
                            // The reply is AES-decrypted before parsing; a decode or JSON error
                            // falls into the catch and leaves results empty.
                            String data = AES256Cipher.AES_Decode_Post_Default_Key(response);
                            LogUtils.e("smack=====GetOrganizationSearch======" + data);
                            JSONObject jsonObject = new JSONObject(data);
                            // Rows are taken only when IsOK is the string "1"; any other value is
                            // treated as no matches.
                            if (TextUtils.equals(jsonObject.getString("IsOK"), "1")) {
                                List<ContactEntityAddress> list = JSON.parseArray(jsonObject.getString("List"), ContactEntityAddress.class);
                                if (list != null) {
                                    results.addAll(list);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showResults();
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        progressDialog.dismiss();
                        results.clear();
                        showResults();
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        progressDialog.dismiss();
                        results.clear();
                        showResults();
                        // Only the error path tells the user why; a plain failure just shows the
                        // empty view.
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                })
                .build()
                .post();
    }

    /**
     * Exactly one of the no-result view and the list is visible at a time.
     */
    private void showResults() {
        ll_no_result.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
        mrv_result.setVisibility(results.isEmpty() ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /** The part of a JID before "@" (the employee number). */
    private static String userOf(ContactEntityAddress contact) {
        // For "u123@host" this returns "u123"; a value with no "@" is returned as is. It expects a
        // non-null user.
        String user = contact.getUser();
        return user.contains("@") ? user.substring(0, user.indexOf("@")) : user;
    }

    /** sub 0: not a friend (request), 1: request sent, 2: he asked me (accept), 3: friend. */
    private void bindFriendButton(final TextView button, final ContactEntityAddress contact) {
        // Any sub other than "0", "1" or "2", including null, is labelled as added.
        String sub = contact.getSub();
        if (TextUtils.equals(sub, "0")) {
            button.setText(R.string.contacts_add_contacts);
        } else if (TextUtils.equals(sub, "2")) {
            button.setText(R.string.other_agree);
        } else if (TextUtils.equals(sub, "1")) {
            button.setText(R.string.other_request_sent);
        } else {
            button.setText(R.string.other_added);
        }
        // Only "0" and "2" rows can be clicked, so the click sends a request for "0" and accepts
        // for the other case. On success the label moves to the next state and the button is
        // greyed and disabled; on a false return it stays as it was. Both Smack calls are made
        // directly inside the click, so the dialog opens and closes within it.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                boolean done;
                if (TextUtils.equals(contact.getSub(), "0")) {
                    done = SmackManager.getInstance().addFriend(userOf(contact), contact.getName(), null);
                    if (done) {
                        button.setText(R.string.other_request_sent);
                    }
                } else {
                    done = SmackManager.getInstance().admitFriend(userOf(contact));
                    if (done) {
                        button.setText(R.string.other_added);
                    }
                }
                if (done) {
                    button.setTextColor(Color.parseColor("#A0A0A0"));
                    button.setBackgroundColor(Color.parseColor("#ffffff"));
                    button.setClickable(false);
                }
                progressDialog.dismiss();
            }
        });
        // Set after setOnClickListener, which makes a view clickable; without this order, "1" and
        // added rows would also respond to taps. Binding both the label and the clickability on
        // every call also resets recycled rows.
        button.setClickable(TextUtils.equals(sub, "0") || TextUtils.equals(sub, "2"));
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard before popping so it doesn't stay open over the previous screen.
        if (v.getId() == R.id.cancel_action) {
            hideSoftInput();
            pop();
        }
    }

    /**
     * Rows are bound straight from the results list, so the adapter holds no data of its own.
     */
    private class SearchAdapter extends RecyclerView.Adapter<SearchHolder> {
        @NonNull
        @Override
        public SearchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SearchHolder(LayoutInflater.from(context).inflate(R.layout.search_display_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SearchHolder holder, int position) {
            final ContactEntityAddress contact = results.get(position);
            final String user = userOf(contact);
            // A cached avatar file named by the lower-cased user is tried first; when decodeFile
            // returns null, ImageViewUtil.getHeadPic loads the picture instead.
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getAppChatHead() + "/" + user.toLowerCase());
            if (bitmap == null) {
                ImageViewUtil.getHeadPic(user, holder.image, requestOptions, context);
            } else {
                Glide.with(context).load(bitmap).apply(requestOptions).into(holder.image);
            }
            // The English name is added in brackets only when it is present and differs from the
            // name, e.g. name A and English name B give "A (B)".
            if (TextUtils.isEmpty(contact.getEnName()) || TextUtils.equals(contact.getName(), contact.getEnName())) {
                holder.textView.setText(contact.getName());
            } else {
                holder.textView.setText(contact.getName() + " (" + contact.getEnName() + ")");
            }
            // Both branches set visibility explicitly because holders are recycled across local
            // and organisation rows alike.
            if (isLocalSearch()) {
                holder.tv_function.setVisibility(View.GONE);
                holder.tv_dept.setVisibility(View.GONE);
            } else {
                holder.tv_function.setVisibility(View.VISIBLE);
                bindFriendButton(holder.tv_function, contact);
                holder.tv_dept.setVisibility(TextUtils.isEmpty(contact.getDeptCode()) ? View.GONE : View.VISIBLE);
                // The text is set even when the department is empty, but the view is hidden then,
                // so a bare "()" never shows.
                holder.tv_dept.setText("(" + contact.getDeptCode() + ")");
            }
            // The person card gets the user part of the JID as empNo, plus the display name.
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftInput();
                    MsgPerInfoFragmentOrganizational fragment = new MsgPerInfoFragmentOrganizational();
                    Bundle bundle = new Bundle();
                    bundle.putString("empNo", user);
                    bundle.putString("name", contact.getName());
                    fragment.setArguments(bundle);
                    start(fragment);
                }
            });
        }

        @Override
        public int getItemCount() {
            return results.size();
        }
    }

    private static class SearchHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView textView;
        final TextView tv_function;
        final TextView tv_dept;
        final LinearLayout ll_item;

        SearchHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            textView = view.findViewById(R.id.textView);
            tv_function = view.findViewById(R.id.tv_function);
            tv_dept = view.findViewById(R.id.tv_dept);
            ll_item = view.findViewById(R.id.ll_item);
        }
    }
}

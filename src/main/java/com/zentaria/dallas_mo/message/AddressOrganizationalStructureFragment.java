/*
 * Fetches the signed-in user's organizational tree from a REST endpoint and shows it as a list of
 * departments and employees. On bind, the fragment reads a DeptCode argument to pick the title and
 * wires a NodeTreeAdapter over the shared mLinkedList to the list view. It then posts the request.
 * A response with isOK "1" is flattened by intData and initChildNode into NodeBean rows linked by
 * parent IDs, turned into Dept nodes by addOne, ordered by NodeHelper.sortNodes and appended to
 * mLinkedList before the adapter is notified. The back button pops the fragment, and the search
 * row opens MsgSearchFragment.
 */
package com.zentaria.dallas_mo.message;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zentaria.dallas_core.app.Dallas;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GetOrganizationalStructure;
import com.zentaria.dallas_mo.message.treeview.Dept;
import com.zentaria.dallas_mo.message.treeview.Node;
import com.zentaria.dallas_mo.message.treeview.NodeBean;
import com.zentaria.dallas_mo.message.treeview.NodeHelper;
import com.zentaria.dallas_mo.message.treeview.NodeTreeAdapter;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

public class AddressOrganizationalStructureFragment extends DallasFragment implements View.OnClickListener {
    /**
     * Passed as the SOURCE argument when opening the search screen, so that screen receives this
     * class's simple name as its caller.
     */
    public final static String TAG = AddressOrganizationalStructureFragment.class.getSimpleName();
    private Activity aty;
    private AddressOrganizationalStructureFragment frg;
    private Context mContext;
    private Button btn_back;
    private TextView title;

    private ProgressDialog progressDialog;

    private String deptCode;
    private LinearLayout ll_search;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.ll_search) {
            MsgSearchFragment msgSearchFragment = new MsgSearchFragment();
            Bundle args = new Bundle();
            args.putString("SOURCE", TAG);
            msgSearchFragment.setArguments(args);
            getSupportDelegate().start(msgSearchFragment);
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_enterprise_address_book_new;
    }

    private ListView mListView;
    private NodeTreeAdapter mAdapter;
    /**
     * Same list instance the adapter is built with; initData appends to it rather than replacing
     * it, so notifyDataSetChanged is enough for the adapter to show the new rows.
     */
    private LinkedList<Node> mLinkedList = new LinkedList<>();

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        aty = getActivity();
        frg = this;
        mContext = getContext();
        btn_back = $(R.id.btn_back);
        btn_back.setOnClickListener(this);

        ll_search = $(R.id.ll_search);
        ll_search.setOnClickListener(this);

        title = $(R.id.title);
        mListView = $(R.id.id_tree);
        progressDialog = new ProgressDialog(mContext);
        // The caller must supply a DeptCode string argument, because the comparisons below call
        // equals on it directly.
        deptCode = getArguments().getString("DeptCode");

        // "652" and "653" each select their own title string; any other code falls back to the
        // generic contacts title.
        if (deptCode.equals("652")) {
            title.setText(R.string.contacts_organization_address_book);
        } else if (deptCode.equals("653")) {
            title.setText(R.string.contacts_functional_group_address_book);
        } else {
            title.setText(R.string.contacts_contacts);
        }


        // The adapter starts with the still-empty list, and rows appear only after the network
        // response fills it.
        mAdapter = new NodeTreeAdapter(frg, aty, mListView, mLinkedList);
        mListView.setAdapter(mAdapter);

        loadOrganizationalStructure();
    }

    private void loadOrganizationalStructure() {
        // The dialog is dismissed in each of the three callbacks below (success, failure and
        // error), so every outcome of the request closes it.
        progressDialog.show();
        WeakHashMap<String, String> tempParamsMap = new WeakHashMap<>();
        // The only request parameter is the employee number held in preferences, and the request
        // is sent without encryption.
        tempParamsMap.put("strUserNo", DallasPreference.getEmpNo());
        RestClient.builder()
                .paramsIWX(tempParamsMap)
                .isEncryption(false)
                .apiid("ffff-1598845033459-10195227226-0170")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        progressDialog.dismiss();
                        try {
                            GetOrganizationalStructure getOrganizationalStructure = JSON.parseObject(response, GetOrganizationalStructure.class);
                            if (getOrganizationalStructure != null) {
                                // An isOK of "1" marks success. Otherwise the server's msg is
                                // shown, and the "" prefix makes a null msg display as the text
                                // "null" instead of throwing.
                                if ("1".equals(getOrganizationalStructure.getIsOK())) {
                                    initData(getOrganizationalStructure);
                                } else {
                                    ToastUtils.showShort(mContext, "" + getOrganizationalStructure.getMsg());
                                }
                            } else {
                                // A null parse result is reported as a generic server error rather
                                // than treated as an empty tree.
                                ToastUtils.showShort(mContext, Dallas.getApplicationContext().getString(com.zentaria.dallas_core.R.string.server_error));
                            }
                        } catch (Exception e) {
                            // Any exception while parsing or building the tree is reported to
                            // Bugly with its cause and shown to the user as a server error.
                            CrashReport.postCatchedException(new Throwable("GetOrganizationalStructure==" + AES256Cipher.getStrByAESForIportal(response), e));
                            ToastUtils.showShort(mContext, Dallas.getApplicationContext().getString(com.zentaria.dallas_core.R.string.server_error));
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        progressDialog.dismiss();
                        ToastUtils.showShort(mContext, Dallas.getApplicationContext().getString(com.zentaria.dallas_core.R.string.server_error));
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        progressDialog.dismiss();
                        // On an error callback, the server-provided message is shown as it is and
                        // the numeric code is not used.
                        ToastUtils.showShort(mContext, msg);
                    }
                })
                .build()
                .post();
    }

    private void initData(GetOrganizationalStructure getOrganizationalStructure) {
        List<Node> data = new ArrayList<>();
        addOne(data, intData(getOrganizationalStructure));
        // Sorted nodes are appended to whatever mLinkedList already holds. It is empty for the
        // single load started from onBindView.
        mLinkedList.addAll(NodeHelper.sortNodes(data));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a flat, parent-linked list. The root department comes first with parent "0", then all
     * descendant departments depth-first, then the root's own employees. For example, root D1 with
     * employee E1 and child D2 holding E2 yields D1, D2, E2, E1 before sorting.
     */
    private List<NodeBean> intData(GetOrganizationalStructure getOrganizationalStructure) {
        List<NodeBean> nodeBeans = new ArrayList<>();
        nodeBeans.add(new NodeBean(getOrganizationalStructure.getDeptID(), "0", getOrganizationalStructure.getDeptName(), "",
                "", "", "", ""));
        initChildNode(nodeBeans, getOrganizationalStructure.getChildDepts(), getOrganizationalStructure.getDeptID());

        for (int i = 0; i < getOrganizationalStructure.getEmpLists().size(); i++) {
            // Employee beans use the employee number as their own ID and the department ID as
            // their parent. They leave the department name empty and carry the type "single".
            // getEmpLists is indexed without a null check, so it must be non-null.
            nodeBeans.add(new NodeBean(getOrganizationalStructure.getEmpLists().get(i).getEmpNo(), getOrganizationalStructure.getDeptID(), "",
                    getOrganizationalStructure.getEmpLists().get(i).getEmpNo(), getOrganizationalStructure.getEmpLists().get(i).getEmpName(), "single",
                    getOrganizationalStructure.getEmpLists().get(i).getEngName(), getOrganizationalStructure.getEmpLists().get(i).getEmpNameJt()));
        }
        return nodeBeans;
    }

    /**
     * Adds each child department under the given parent ID, then recurses into it. A null or empty
     * child list ends the recursion for that branch.
     */
    private void initChildNode(List<NodeBean> mData, List<GetOrganizationalStructure.ChildDeptsBean> ChildDepts, String DeptID) {
        if (ChildDepts != null && ChildDepts.size() != 0) {
            for (int i = 0; i < ChildDepts.size(); i++) {
                mData.add(new NodeBean(ChildDepts.get(i).getDeptID(), DeptID, ChildDepts.get(i).getDeptName()
                        , "", "", "", "", ""));

                // Recursing before adding this department's employees places every sub-department
                // of a branch ahead of that department's own employees in the flat list.
                initChildNode(mData, ChildDepts.get(i).getChildDepts(), ChildDepts.get(i).getDeptID());
                for (int j = 0; j < ChildDepts.get(i).getEmpLists().size(); j++) {
                    mData.add(new NodeBean(ChildDepts.get(i).getEmpLists().get(j).getEmpNo(), ChildDepts.get(i).getDeptID(), ""
                            , ChildDepts.get(i).getEmpLists().get(j).getEmpNo(), ChildDepts.get(i).getEmpLists().get(j).getEmpName(), "single",
                            ChildDepts.get(i).getEmpLists().get(j).getEngName(), ChildDepts.get(i).getEmpLists().get(j).getEmpNameJt()));
                }

            }
        }
    }

    private void addOne(List<Node> datas, List<NodeBean> mData) {
        for (int i = 0; i < mData.size(); i++) {
            // The display name is the department name, or the employee name when the department
            // name is empty. Employee beans from intData always carry an empty department name, so
            // they show the person's name.
            datas.add(new Dept(mData.get(i).getDeptId(), mData.get(i).getParentId(), mData.get(i).getDeptName().equals("") ? mData.get(i).getEmpName() : mData.get(i).getDeptName(), mData.get(i).getType(), mData.get(i).getEmpNo(), mData.get(i).getEmpName(), mData.get(i).getEngName(), mData.get(i).getEmpNameJt()));
        }
    }
}

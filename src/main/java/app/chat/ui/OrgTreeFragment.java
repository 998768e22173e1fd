/*
 * Loads the current user's organization chart and shows it as a tree in a ListView. onBindView
 * sets up the views and calls loadStructure, which posts the user's employee number. On a positive
 * reply, showStructure flattens the department hierarchy into NodeBean records (buildRecords,
 * addChildDepts) and converts them to EmployeeNode tree nodes (convertRecords). TreeHelper links
 * these nodes, and the resulting list is appended to the items list that TreeAdapter displays. A
 * reply flagged "0" from the first gateway triggers one retry against an alternate gateway. The
 * back button pops this fragment, and the search row opens SearchFragment.
 */
package app.chat.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GetOrganizationalStructure;

import app.core.AppContexts;
import app.config.HorizontalAnimFragment;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;
import app.tree.EmployeeNode;
import com.zentaria.dallas_mo.message.treeview.NodeBean;
import app.tree.TreeAdapter;
import app.tree.TreeHelper;
import app.tree.TreeNode;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * 描述:组织树
 */
public class OrgTreeFragment extends HorizontalAnimFragment
        implements View.OnClickListener {

    public static final String TAG = OrgTreeFragment.class.getSimpleName();
    /**
     * A reference to this fragment, set in initViews and handed to TreeAdapter.
     */
    public OrgTreeFragment fragment;

    public ListView treeList;
    /**
     * The adapter keeps this list; showStructure appends to it and then notifies the adapter.
     */
    public LinkedList<TreeNode> items = new LinkedList<>();
    public TreeAdapter adapter;

    /**
     * Created in initViews, which must therefore run before loadStructure shows the dialog.
     */
    public ProgressDialog progressDialog;

    public Context context;
    public Activity activity;
    public Button backButton;
    public LinearLayout searchLayout;

    public TextView titleView;
    public String deptCode;

    @Override
    public Object setLayout() {
        return R.layout.fragment_enterprise_address_book_new;
    }

    private void initViews() {
        activity = getActivity();
        fragment = this;
        context = getContext();

        backButton = (Button) findView(R.id.btn_back);
        backButton.setOnClickListener(this);

        searchLayout = (LinearLayout) findView(R.id.ll_search);
        searchLayout.setOnClickListener(this);

        titleView = (TextView) findView(R.id.title);
        treeList = (ListView) findView(R.id.id_tree);
        progressDialog = new ProgressDialog(context);
        // 获取默认部门的参数值
        Bundle bundle = getArguments();
        // "DeptCode" must be present in the arguments, since equals is called on the value.
        deptCode = bundle.getString("DeptCode");

        // Two specific codes pick their own title, and any other code gets the general contacts
        // title.
        if (deptCode.equals("652")) {
            titleView.setText(R.string.contacts_organization_address_book);
        } else if (deptCode.equals("653")) {
            titleView.setText(R.string.contacts_functional_group_address_book);
        } else {
            titleView.setText(R.string.contacts_contacts);
        }

        adapter = new TreeAdapter(fragment, activity, treeList, items);
        treeList.setAdapter(adapter);
    }

    /**
     * Produces a flat, parent-linked list: the root department (parent "0"), then its descendants
     * depth-first, then the root's own employees. For root D1 with child D2 holding E5, and
     * employee E1 directly under D1, the order is D1, D2, E5, E1. The root's employee list must
     * not be null.
     */
    public final List<NodeBean> buildRecords(GetOrganizationalStructure getOrganizationalStructure) {
        List<NodeBean> records = new ArrayList<>();
        records.add(new NodeBean(getOrganizationalStructure.getDeptID(), "0", getOrganizationalStructure.getDeptName(), "", "", "", "", ""));
        // Add child depts
        addChildDepts(records, getOrganizationalStructure.getChildDepts(), getOrganizationalStructure.getDeptID());
        // Add employees
        for (int i = 0; i < getOrganizationalStructure.getEmpLists().size(); i++) {
            // Employee records use the employee number as their id, the department id as their
            // parent and the type "single"; department records leave these fields empty.
            records.add(new NodeBean(getOrganizationalStructure.getEmpLists().get(i).getEmpNo(), getOrganizationalStructure.getDeptID(), "", getOrganizationalStructure.getEmpLists().get(i).getEmpNo(), getOrganizationalStructure.getEmpLists().get(i).getEmpName(), "single", getOrganizationalStructure.getEmpLists().get(i).getEngName(), getOrganizationalStructure.getEmpLists().get(i).getEmpNameJt()));
        }

        return records;
    }

    /**
     * Recurses depth-first and returns at once on a null or empty list. Each child's whole subtree
     * is added before that child's own employees, and every child's employee list must be
     * non-null.
     */
    public final void addChildDepts(List<NodeBean> records, List<GetOrganizationalStructure.ChildDeptsBean> childDepts, String parentId) {
        if (childDepts == null || childDepts.size() == 0) return;
        for (int i = 0; i < childDepts.size(); i++) {
            records.add(new NodeBean(childDepts.get(i).getDeptID(), parentId, childDepts.get(i).getDeptName(), "", "", "", "", ""));

            addChildDepts(records, childDepts.get(i).getChildDepts(), childDepts.get(i).getDeptID());
            for (int j = 0; j < childDepts.get(i).getEmpLists().size(); j++) {
                records.add(new NodeBean(childDepts.get(i).getEmpLists().get(j).getEmpNo(), childDepts.get(i).getDeptID(), "", childDepts.get(i).getEmpLists().get(j).getEmpNo(), childDepts.get(i).getEmpLists().get(j).getEmpName(), "single", childDepts.get(i).getEmpLists().get(j).getEngName(), childDepts.get(i).getEmpLists().get(j).getEmpNameJt()));
            }
        }
    }

    public final void convertRecords(List<TreeNode> nodes, List<NodeBean> records) {
        for (int i = 0; i < records.size(); i++) {
            // Departments have a name; employees fall back to the employee name
            EmployeeNode employeeNode = new EmployeeNode(records.get(i).getDeptId(), records.get(i).getParentId(), records.get(i).getDeptName().equals("") ? records.get(i).getEmpName() : records.get(i).getDeptName(), records.get(i).getType(), records.get(i).getEmpNo(), records.get(i).getEmpName(), records.get(i).getEngName(), records.get(i).getEmpNameJt());

            nodes.add(employeeNode);
        }
    }

    public final void loadStructure(String tag, String baseUrl) {
        // Every exit path below dismisses this dialog.
        progressDialog.show();

        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("strUserNo", AppPrefs.getEmpNo());

        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.buildInputString(params);
        builder.setBaseUrl(baseUrl);
        builder.setEncrypted(false);
        builder.setTag(tag);
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String s) {
                progressDialog.dismiss();

                GetOrganizationalStructure getOrganizationalStructure = null;

                try {
                    getOrganizationalStructure = com.alibaba.fastjson.JSON.parseObject(s, GetOrganizationalStructure.class);
                    if (getOrganizationalStructure != null) {
                        if ("1".equals(getOrganizationalStructure.getIsOK())) {
                            showStructure(getOrganizationalStructure);
                        } else if ("0".equals(getOrganizationalStructure.getIsOK()) && !"https://gateway-vn.example/".equals(baseUrl)) {
                            loadStructure("YOUR_ORG_STRUCTURE_VN_API_ID", "https://gateway-vn.example/");
                        } else {
                            ToastUtils.showShort(context, "" + getOrganizationalStructure.getMsg());
                        }
                    } else {
                        // A null parse result and any exception both end in the generic server
                        // error toast.
                        ToastUtils.showShort(context, AppContexts.getAppContext().getString(com.zentaria.dallas_core.R.string.server_error));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort(context, AppContexts.getAppContext().getString(com.zentaria.dallas_core.R.string.server_error));
                }
            }
        });
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                progressDialog.dismiss();
                ToastUtils.showShort(context, AppContexts.getAppContext().getString(com.zentaria.dallas_core.R.string.server_error));
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int i, String s) {
                // The error callback shows the message text it receives.
                progressDialog.dismiss();

                ToastUtils.showShort(context, s);
            }
        });
        builder.build().post();
    }

    public final void showStructure(GetOrganizationalStructure getOrganizationalStructure) {
        List<TreeNode> nodes = new ArrayList<>();
        List<NodeBean> records = buildRecords(getOrganizationalStructure);

        convertRecords(nodes, records);

        // The nodes are passed in as a flat list, and the list that buildTree returns is what gets
        // appended to items.
        List<TreeNode> root = TreeHelper.buildTree(nodes);

        // Items are appended, not replaced, so any earlier entries stay in the list.
        items.addAll(root);

        // The adapter holds items by reference and must be told the list changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View v) {
        initViews();

        //OrganizationTree - Contacts view structure
        loadStructure("YOUR_ORG_STRUCTURE_API_ID", "https://gateway.example/api/gateway/v2/request");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.ll_search) {
            SearchFragment searchFragment = new SearchFragment();
            Bundle bundle = new Bundle();
            // SearchFragment receives this class's simple name under the key "SOURCE".
            bundle.putString("SOURCE", TAG);
            searchFragment.setArguments(bundle);
            start(searchFragment);
        }
    }
}

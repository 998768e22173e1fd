/*
 * Fetches an encrypted organization directory for one department code, decrypts and parses it, and
 * shows it as a collapsible tree in a RecyclerView, with a row of tab labels above it.
 * loadDepartment posts the request. On success, buildOrganizationTree can build the tabs from the
 * response's first list. It then groups the second list on a worker thread, first by
 * sub-department and then by title code. The grouped snapshot is passed back to the UI thread,
 * where setOrganizationXBeans turns it into three levels of TreeNode and binds them through a
 * view-holder factory. Tapping a tab reloads with that tab's id and keeps the existing tabs.
 */
package app.chat.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GetOrganizationBean;
import com.zentaria.dallas_mo.message.bean.OrganizationBean;
import com.zentaria.dallas_mo.message.bean.OrganizationXBean;
import com.zentaria.dallas_mo.message.bean.Type1Bean;
import com.zentaria.dallas_mo.message.bean.Type2Bean;
import com.zentaria.dallas_mo.message.bean.Type3Bean;

import app.config.HorizontalAnimFragment;
import app.ui.recycler.tree.TreeActions;
import app.ui.recycler.tree.TreeNode;
import app.ui.recycler.tree.TreeViewBuilder;
import app.ui.recycler.tree.TreeViewHolder;
import app.ui.recycler.tree.ViewHolderFactory;
import app.contact.request.ContactRequestViewHolder;
import app.contact.request.GroupHeaderViewHolder;
import app.contact.request.MenuItemHolder;
import app.contact.request.RequestHeaderViewHolder;
import app.contact.request.SuggestionViewHolder;
import app.core.AppContexts;
import app.crypto.AesCipher;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.log.DebugLog;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * EnterpriseAddressBook
 */

public class SourceFavorite extends HorizontalAnimFragment implements View.OnClickListener {

    /**
     * Passed to SearchFragment as "SOURCE" so the search screen can tell it was opened from here.
     */
    public static final String TAG = SourceFavorite.class.getName();

    private Button back;
    private LinearLayout search;
    private Activity activity;
    private Context context;
    private TextView title;
    /**
     * subDept, organizationBeanList and organizationXBeanList are scratch state. Each worker run
     * clears and refills them while holding the fragment's monitor, so overlapping loads cannot
     * interleave.
     */
    private List<String> subDept = new ArrayList<>();
    private List<OrganizationBean> organizationBeanList = new ArrayList<>();
    private List<OrganizationXBean> organizationXBeanList = new ArrayList<>();
    /**
     * Ids of the tab labels in display order; index i belongs to the label at position i, and the
     * tab click handler relies on that pairing.
     */
    private List<String> empIds = new ArrayList<>();
    private LinearLayout ll_label;
    private ProgressDialog progressDialog;
    private String deptCode;
    private RecyclerView recyclerView;
    /**
     * Handed to two of the view holders, because inside the anonymous factory "this" refers to the
     * factory, not the fragment.
     */
    private SourceFavorite self;

    @Override
    public Object setLayout() {
        return R.layout.fragment_enterprise_address_book;
    }

    /**
     * Requires arguments holding a "DeptCode" string. The first load passes isInitLabel true, so
     * the tab row is built once from that response.
     */
    @Override
    public void onViewCreated(Bundle savedInstanceState, View rootView) {
        activity = getActivity();
        self = this;
        context = getContext();

        back = (Button) findView(R.id.btn_back);
        back.setOnClickListener(this);
        search = (LinearLayout) findView(R.id.ll_search);
        search.setOnClickListener(this);
        title = (TextView) findView(R.id.title);
        ll_label = (LinearLayout) findView(R.id.ll_label);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);

        // The dialog must exist before loadDepartment runs, because loadDepartment shows it at
        // once.
        progressDialog = new ProgressDialog(context);

        deptCode = getArguments().getString("DeptCode");
        loadDepartment(deptCode, true);

        // "652" and "653" each pick their own title string; any other code falls back to the
        // generic contacts title.
        if (deptCode.equals("652")) {
            title.setText(R.string.contacts_organization_address_book);
        } else if (deptCode.equals("653")) {
            title.setText(R.string.contacts_functional_group_address_book);
        } else {
            title.setText(R.string.contacts_contacts);
        }
    }

    /**
     * @param labels
     * 恢复标签的样式
     */
    private void resetLabelStyles(List<View> labels) {
        // Puts every label back to the unselected look (#333333 normal text, transparent
        // background), so the caller can then mark just the tapped one as selected.
        for (int i = 0; i < labels.size(); i++) {
            ((TextView) labels.get(i).findViewById(R.id.tv_label)).setTextColor(Color.parseColor("#333333"));
            ((TextView) labels.get(i).findViewById(R.id.tv_label)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            labels.get(i).findViewById(R.id.ll_bg).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * @param getOrganizationBean
     * @param isInitLabel         是否初始化标签
     *                            构造树形图
     */
    private void buildOrganizationTree(GetOrganizationBean getOrganizationBean, boolean isInitLabel) {

        // Only the first load builds tabs; tab clicks reload with false, so neither the label row
        // nor empIds gets duplicate entries.
        if (isInitLabel) {
            final List<View> labels = new ArrayList<>();
            for (int i = 0; i < getOrganizationBean.getList().size(); i++) {
                View inflate = View.inflate(context, R.layout.item_label_enterprise_address_book, null);
                ((TextView) inflate.findViewById(R.id.tv_label)).setText(getOrganizationBean.getList().get(i).getName());
                // The first label starts selected (bold, with the title background), matching the
                // department loaded at start.
                if (i == 0) {
                    ((TextView) inflate.findViewById(R.id.tv_label)).setTextColor(Color.parseColor("#333333"));
                    ((TextView) inflate.findViewById(R.id.tv_label)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    inflate.findViewById(R.id.ll_bg).setBackgroundResource(R.drawable.icon_title_bg);
                }

                ll_label.addView(inflate);
                labels.add(inflate);

                empIds.add(getOrganizationBean.getList().get(i).getId());
            }

            for (int i = 0; i < labels.size(); i++) {
                // Final copy for the listener. labels and empIds are filled in the same loop
                // above, so this index points at the same entry in both.
                final int position = i;
                labels.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetLabelStyles(labels);
                        ((TextView) v.findViewById(R.id.tv_label)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        v.findViewById(R.id.ll_bg).setBackgroundResource(R.drawable.icon_title_bg);

                        // Uses the tab's id as the department code. The deptCode field is left as
                        // it is, so view holders built later still receive the original code.
                        loadDepartment(empIds.get(position), false);
                    }
                });
            }
        }

        // Grouping runs off the UI thread. The lock on the fragment serialises runs, because each
        // run clears the shared lists before refilling them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (SourceFavorite.this) {
                subDept.clear();
                organizationBeanList.clear();
                organizationXBeanList.clear();
                // First pass: groups list2 rows by sub-department in first-seen order. For
                // example, rows A, B, A give [A with 2 rows, B with 1 row]. subDept keeps the
                // names unique, so the inner loop adds each row to exactly one bean.
                for (int i = 0; i < getOrganizationBean.getList2().size(); i++) {
                    if (!subDept.contains(getOrganizationBean.getList2().get(i).getSubDept())) {
                        subDept.add(getOrganizationBean.getList2().get(i).getSubDept());
                        organizationBeanList.add(new OrganizationBean(getOrganizationBean.getList2().get(i).getSubDept()));
                    }

                    for (int j = 0; j < organizationBeanList.size(); j++) {
                        if (organizationBeanList.get(j).getSubDept().equals(getOrganizationBean.getList2().get(i).getSubDept())) {
                            organizationBeanList.get(j).getList().add(new OrganizationBean.ListBean(
                                    getOrganizationBean.getList2().get(i).getSubDept(),
                                    getOrganizationBean.getList2().get(i).getTitleCode(),
                                    getOrganizationBean.getList2().get(i).getEmpId(),
                                    getOrganizationBean.getList2().get(i).getFullName(),
                                    getOrganizationBean.getList2().get(i).getPhotoPath(),
                                    getOrganizationBean.getList2().get(i).getSub(),
                                    getOrganizationBean.getList2().get(i).getAccountId(),
                                    getOrganizationBean.getList2().get(i).getEmpRole(),
                                    getOrganizationBean.getList2().get(i).getChineseName(),
                                    getOrganizationBean.getList2().get(i).getEnName()));
                        }
                    }
                }


                // Second pass: inside each sub-department, members are grouped by title code, and
                // an empty code goes to the "single_type" bucket. titleCodes holds only the codes
                // seen in the current department and is cleared after it, so one code can appear
                // in several departments.
                List<String> titleCodes = new ArrayList<>();
                for (int i = 0; i < organizationBeanList.size(); i++) {
                    organizationXBeanList.add(new OrganizationXBean(organizationBeanList.get(i).getSubDept()));

                    for (int k = 0; k < organizationBeanList.get(i).getList().size(); k++) {
                        // Maps an empty title code to "single_type" before the check. For example,
                        // codes "", "T1", "", "T1" give buckets [single_type, T1] with two members
                        // each.
                        if (!titleCodes.contains(organizationBeanList.get(i).getList().get(k).getTitleCode().equals("") ? "single_type" : organizationBeanList.get(i).getList().get(k).getTitleCode())) {
                            if (organizationBeanList.get(i).getList().get(k).getTitleCode().equals("")) {
                                titleCodes.add("single_type");
                                organizationXBeanList.get(i).getListBeans().add(new OrganizationXBean.ListBean(
                                        "single_type"
                                ));
                            } else {
                                titleCodes.add(organizationBeanList.get(i).getList().get(k).getTitleCode());
                                organizationXBeanList.get(i).getListBeans().add(new OrganizationXBean.ListBean(
                                        organizationBeanList.get(i).getList().get(k).getTitleCode()
                                ));
                            }
                        }

                        // Adds the member to the bucket whose code equals its mapped code. Buckets
                        // are unique within a department, so only one matches.
                        for (int j = 0; j < organizationXBeanList.get(i).getListBeans().size(); j++) {
                            if (organizationXBeanList.get(i).getListBeans().get(j).getTitleCode()
                                    .equals(organizationBeanList.get(i).getList().get(k).getTitleCode().equals("") ? "single_type" : organizationBeanList.get(i).getList().get(k).getTitleCode())) {
                                organizationXBeanList.get(i).getListBeans().get(j).getListBeanXES().add(new OrganizationXBean.ListBean.ListBeanX(
                                        organizationBeanList.get(i).getList().get(k).getSubDept(),
                                        organizationBeanList.get(i).getList().get(k).getTitleCode(),
                                        organizationBeanList.get(i).getList().get(k).getEmpId(),
                                        organizationBeanList.get(i).getList().get(k).getFullName(),
                                        organizationBeanList.get(i).getList().get(k).getPhotoPath(),
                                        organizationBeanList.get(i).getList().get(k).getSub(),
                                        organizationBeanList.get(i).getList().get(k).getAccountId(),
                                        organizationBeanList.get(i).getList().get(k).getEmpRole(),
                                        organizationBeanList.get(i).getList().get(k).getChineseName(),
                                        organizationBeanList.get(i).getList().get(k).getEnName()));
                            }
                        }

                    }

                    Log.d("xxxxxx", organizationBeanList.get(i).getSubDept() + ":" + titleCodes.toString());
                    titleCodes.clear();
                }

                // Copies the list before posting, so a later run's clear() cannot empty the list
                // the UI thread is reading.
                final List<OrganizationXBean> result = new ArrayList<>(organizationXBeanList);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setOrganizationXBeans(result);
                    }
                });
                }
            }
        }).start();
    }

    /**
     * Builds a new TreeViewBuilder on each load; loadDepartment has already removed the previous
     * adapter.
     */
    private void setOrganizationXBeans(List<OrganizationXBean> organizationXBeans) {
        ArrayList<TreeNode> topItems = createTopItems(organizationXBeans);

        TreeViewBuilder treeViewBuilder = TreeViewBuilder.create(recyclerView);
        treeViewBuilder.configure(topItems, new ViewHolderFactory() {
            @Override
            public TreeViewHolder create(TreeActions actions, ViewGroup parent, int viewType) {
                // View types 0 to 4 each pick a holder class and layout, and all receive the
                // department code. Types 1 and 2 also get the context and this fragment. Any other
                // type yields null.
                switch (viewType) {
                    case 0:
                        return new RequestHeaderViewHolder(deptCode, actions, LayoutInflater.from(parent.getContext()).inflate(R.layout.holder1, parent, false));
                    case 1:
                        return new ContactRequestViewHolder(deptCode, actions, LayoutInflater.from(parent.getContext()).inflate(R.layout.holder2, parent, false), context, self);
                    case 2:
                        return new SuggestionViewHolder(deptCode, actions, LayoutInflater.from(parent.getContext()).inflate(R.layout.holder3, parent, false), context, self);
                    case 3:
                        return new GroupHeaderViewHolder(deptCode, actions, LayoutInflater.from(parent.getContext()).inflate(R.layout.holder4, parent, false));
                    case 4:
                        return new MenuItemHolder(deptCode, actions, LayoutInflater.from(parent.getContext()).inflate(R.layout.holder5, parent, false));
                    default:
                        return null;
                }
            }
        });
        treeViewBuilder.setClickable(true);
        treeViewBuilder.build();
    }

    /**
     * @param deptCode
     * 加载部门通讯录
     */
    private void loadDepartment(String deptCode, boolean isInitLabel) {

        // Shows the progress dialog and removes the adapter, so the old tree is not shown during
        // the reload. Then posts the function name, the stored employee number and the department
        // code.
        DebugLog.logErrorDefault("smack=====部门通讯录======" + deptCode);

        progressDialog.show();
        recyclerView.setAdapter(null);
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "框架-AppMessegeAddressBook-GetOrganization");
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("DeptCode", deptCode);
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        builder.setTag("YOUR_APP_KEY");
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // The response body is encrypted and must be decrypted before JSON parsing.
                    // Any exception here is printed and reported to the user.
                    String decryptData = AesCipher.decryptResponse(data);
                    DebugLog.logErrorDefault("smack=====部门通讯录======" + decryptData);
                    GetOrganizationBean getOrganizationBean = com.alibaba.fastjson.JSON.parseObject(decryptData, GetOrganizationBean.class);

                    // The dialog closes before the tree is built, so the grouping on the worker
                    // thread runs with no dialog shown.
                    progressDialog.dismiss();

                    buildOrganizationTree(getOrganizationBean, isInitLabel);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort(context, AppContexts.getAppContext().getString(com.zentaria.dallas_core.R.string.server_error));
                    progressDialog.dismiss();
                }
            }
        });
        // This completion handler also shows the server-error toast and closes the dialog; when it
        // fires is up to NetworkRequest.
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                ToastUtils.showShort(context, AppContexts.getAppContext().getString(com.zentaria.dallas_core.R.string.server_error));
                progressDialog.dismiss();
            }
        });
        // Shows the error text as given by the server, then closes the dialog.
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String error) {
                ToastUtils.showShort(context, error);
                progressDialog.dismiss();
            }
        });
        builder.build().post();
    }


    @Override
    public void onClick(View v) {
        // Back pops this fragment. Search opens SearchFragment with SOURCE set to this class's
        // TAG.
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.ll_search) {
            SearchFragment searchFragment = new SearchFragment();
            Bundle bundle = new Bundle();
            bundle.putString("SOURCE", TAG);
            searchFragment.setArguments(bundle);
            start(searchFragment);
        }
    }

    /**
     * Makes one Type1Bean node per sub-department, with children from createSubItems. It then
     * walks the buckets in the same order to attach leaves. A titled bucket is one child at
     * childIndex and gets its members as leaves. A "single_type" bucket produced one child per
     * member, so childIndex skips that many. For example, buckets [T1 with 2, single_type with 3,
     * T2 with 1] give children [T1, m, m, m, T2]. T1 at index 0 gets 2 leaves, the index jumps
     * from 1 to 4, and T2 gets 1 leaf.
     */
    private ArrayList<TreeNode> createTopItems(List<OrganizationXBean> xBeans) {
        ArrayList<TreeNode> treeNodes = new ArrayList<>();

        for (int i = 0; i < xBeans.size(); i++) {
            TreeNode sourceNode = new TreeNode(new Type1Bean(xBeans.get(i).getSubDept()), false);
            treeNodes.add(sourceNode);
            // Exactly one node is added per loop pass, so index i is the node just added.
            TreeNode treeNode = treeNodes.get(i);
            treeNode.addChildren(createSubItems(xBeans.get(i).getListBeans()));
            ArrayList<TreeNode> children = treeNode.getChildren();

            int childIndex = 0;
            for (int j = 0; j < xBeans.get(i).getListBeans().size(); j++) {
                if (!xBeans.get(i).getListBeans().get(j).getTitleCode().equals("single_type")) {
                    children.get(childIndex).addChildren(createLeafItems(xBeans.get(i).getListBeans().get(j).getListBeanXES()));
                    childIndex++;
                } else {
                    // 无职称的成员各占一个子节点
                    childIndex += xBeans.get(i).getListBeans().get(j).getListBeanXES().size();
                }
            }

        }
        return treeNodes;
    }


    /**
     * Each untitled member becomes its own Type2Bean child carrying its details. Each titled
     * bucket becomes a single Type2Bean header: the title code fills the name slot, "single_type"
     * fills the photo-path slot, and "-1" fills the other fields.
     */
    private ArrayList<TreeNode> createSubItems(List<OrganizationXBean.ListBean> listBeans) {
        ArrayList<TreeNode> treeNodes = new ArrayList<>();
        for (int i = 0; i < listBeans.size(); i++) {
            if (listBeans.get(i).getTitleCode().equals("single_type")) {
                for (int j = 0; j < listBeans.get(i).getListBeanXES().size(); j++) {
                    treeNodes.add(new TreeNode(
                            new Type2Bean(
                                    listBeans.get(i).getListBeanXES().get(j).getFullName(),
                                    listBeans.get(i).getListBeanXES().get(j).getPhotoPath(),
                                    listBeans.get(i).getListBeanXES().get(j).getSub(),
                                    listBeans.get(i).getListBeanXES().get(j).getEmpId(),
                                    listBeans.get(i).getListBeanXES().get(j).getEmpRole(),
                                    listBeans.get(i).getListBeanXES().get(j).getChineseName(),
                                    listBeans.get(i).getListBeanXES().get(j).getEnName()), false));
                }
            } else {
                treeNodes.add(new TreeNode(
                        new Type2Bean(
                                listBeans.get(i).getTitleCode(),
                                "single_type",
                                "-1",
                                "-1",
                                "-1",
                                "-1",
                                "-1"), false));
            }
        }
        return treeNodes;
    }

    /**
     * Makes one Type3Bean node per member, in bucket order, with the same member fields the
     * untitled Type2Bean nodes carry.
     */
    private ArrayList<TreeNode> createLeafItems(List<OrganizationXBean.ListBean.ListBeanX> listBeanXES) {
        ArrayList<TreeNode> treeNodes = new ArrayList<>();
        for (int i = 0; i < listBeanXES.size(); i++) {
            treeNodes.add(new TreeNode(
                    new Type3Bean(listBeanXES.get(i).getFullName(),
                            listBeanXES.get(i).getPhotoPath(),
                            listBeanXES.get(i).getSub(),
                            listBeanXES.get(i).getEmpId(),
                            listBeanXES.get(i).getEmpRole(),
                            listBeanXES.get(i).getChineseName(),
                            listBeanXES.get(i).getEnName()), false));
        }

        return treeNodes;
    }
}

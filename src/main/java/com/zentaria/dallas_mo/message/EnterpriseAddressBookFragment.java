/*
 * Shows an enterprise address book as an expandable tree of departments, title groups and members.
 * onBindView reads the DeptCode argument and calls GetOrganization, which posts the request,
 * decrypts and parses the reply, and passes it to setLabel. On the first load setLabel builds one
 * tab per entry of the reply's first list, and a tab click reloads with that entry's id. Every
 * load regroups the reply's second list by department and title code on a worker thread and hands
 * the result to showList. showList turns the groups into nodes through getInitData and the
 * getType*Nodes helpers and binds them with the extended RecyclerView builder.
 */
package com.zentaria.dallas_mo.message;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zentaria.dallas_core.app.Dallas;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.ui.view.extendedRecyclerView.ExtendedHolder;
import com.zentaria.dallas_core.ui.view.extendedRecyclerView.ExtendedHolderFactory;
import com.zentaria.dallas_core.ui.view.extendedRecyclerView.ExtendedNode;
import com.zentaria.dallas_core.ui.view.extendedRecyclerView.ExtendedRecyclerViewBuilder;
import com.zentaria.dallas_core.ui.view.extendedRecyclerView.ExtendedRecyclerViewHelper;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GetOrganizationBean;
import com.zentaria.dallas_mo.message.bean.OrganizationBean;
import com.zentaria.dallas_mo.message.bean.OrganizationXBean;
import com.zentaria.dallas_mo.message.bean.Type1Bean;
import com.zentaria.dallas_mo.message.bean.Type2Bean;
import com.zentaria.dallas_mo.message.bean.Type3Bean;
import com.zentaria.dallas_mo.message.bean.Type4Bean;
import com.zentaria.dallas_mo.message.holder.Type1Holder;
import com.zentaria.dallas_mo.message.holder.Type2Holder;
import com.zentaria.dallas_mo.message.holder.Type3Holder;
import com.zentaria.dallas_mo.message.holder.Type4Holder;
import com.zentaria.dallas_mo.message.holder.Type5Holder;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class EnterpriseAddressBookFragment extends DallasFragment implements View.OnClickListener {
    private Activity aty;
    /**
     * Reference to this fragment, passed from inside the anonymous holder factory to Type2Holder
     * and Type3Holder.
     */
    private EnterpriseAddressBookFragment frg;
    private Context mContext;
    private Button btn_back;
    private LinearLayout ll_search;
    private TextView title;
    private LinearLayout ll_label;
    RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    /**
     * Set once from the arguments. Tab reloads pass their own code to GetOrganization but leave
     * this field alone, so holders always receive the code the fragment was opened with.
     */
    private String deptCode;
    /**
     * Distinct SubDept values in first-seen order, filled by the grouping thread; it lines up one
     * to one with organizationBeanList.
     */
    private List<String> primaryTitles = new ArrayList<>();
    /**
     * First-level groups, one per SubDept, each holding that department's raw entries in reply
     * order.
     */
    private List<OrganizationBean> organizationBeanList = new ArrayList<>();
    /**
     * Second-level groups: per department, its entries split by title code, with untitled entries
     * under single_type.
     */
    private List<OrganizationXBean> organizationXBeanList = new ArrayList<>();
    /**
     * Ids of the label tabs, in the same order as the views built in setLabel, so the index a
     * tab's click handler captures selects that tab's id.
     */
    private List<String> typeList = new ArrayList<>();
    public final static String TAG = EnterpriseAddressBookFragment.class.getName();

    @Override
    public Object setLayout() {
        return R.layout.fragment_enterprise_address_book;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        aty=getActivity();
        frg = this;
        mContext=getContext();
        btn_back = $(R.id.btn_back);
        btn_back.setOnClickListener(this);
        ll_search = $(R.id.ll_search);
        ll_search.setOnClickListener(this);
        title = $(R.id.title);
        ll_label = $(R.id.ll_label);
        recyclerView = $(R.id.recyclerView);
        progressDialog = new ProgressDialog(mContext);

        // The arguments must carry a DeptCode string. The request starts before the title is
        // chosen, and its reply arrives later on a callback.
        deptCode = getArguments().getString("DeptCode");
        GetOrganization(deptCode, true);
        // The codes 652 and 653 pick their own titles; any other code gets the generic contacts
        // title.
        if (deptCode.equals("652")){
            title.setText(R.string.contacts_organization_address_book);
        }else if (deptCode.equals("653")){
            title.setText(R.string.contacts_functional_group_address_book);
        }else {
            title.setText(R.string.contacts_contacts);
        }
    }

    /**
     * Rebuilds the whole tree from the grouped data each time it runs, replacing the null adapter
     * that GetOrganization set while loading.
     */
    private void showList(List<OrganizationXBean> organizationXBeanList) {
        ArrayList<ExtendedNode> initList = getInitData(organizationXBeanList);
        ExtendedRecyclerViewBuilder.build(recyclerView)
                .init(initList, new ExtendedHolderFactory() {

                    @Override
                    public ExtendedHolder getHolder(ExtendedRecyclerViewHelper helper, ViewGroup parent, int viewType) {
                        ExtendedHolder holder = null;
                        // Each viewType from 0 to 4 gets its own holder class and layout.
                        // Type2Holder and Type3Holder also receive the context and this fragment.
                        // Any other viewType leaves holder null, and that null is returned.
                        switch (viewType) {
                            case 0:
                                holder = new Type1Holder(deptCode,helper, LayoutInflater
                                        .from(parent.getContext()).inflate(R.layout.holder1, parent, false));
                                break;
                            case 1:
                                holder = new Type2Holder(deptCode,helper, LayoutInflater
                                        .from(parent.getContext()).inflate(R.layout.holder2, parent, false),mContext,frg);
                                break;
                            case 2:
                                holder = new Type3Holder(deptCode,helper, LayoutInflater
                                        .from(parent.getContext()).inflate(R.layout.holder3, parent, false),mContext,frg);
                                break;
                            case 3:
                                holder = new Type4Holder(deptCode,helper, LayoutInflater
                                        .from(parent.getContext()).inflate(R.layout.holder4, parent, false));
                                break;
                            case 4:
                                holder = new Type5Holder(deptCode,helper, LayoutInflater
                                        .from(parent.getContext()).inflate(R.layout.holder5, parent, false));
                                break;
                        }
                        return holder;
                    }
                })
                .setEnableExtended(true)
                .complete();
    }

    // 第一层是Type1：★, Type1因为显示第一层类容
    // 第二层是Type2：■, Type2因为显示第二层类容
    // 第三层是Type3：▲, Type3因为显示第三层类容
    private ArrayList<ExtendedNode> getInitData(List<OrganizationXBean> organizationXBeanList) {
        // Example: Sales has listBeans [single_type with A and D, Lead with B]. getType2Nodes
        // yields sons [A, D, Lead header]. At j=0 the group is single_type, so s becomes 2. At j=1
        // a Type3 node for B is attached under sons.get(2), the Lead header.
        ArrayList<ExtendedNode> roots = new ArrayList<>();
        for (int i = 0; i < organizationXBeanList.size(); i++) {
            // Root i is the Type1 node for department i, so roots.get(i) on the next line refers
            // to it.
            roots.add(new ExtendedNode(new Type1Bean(organizationXBeanList.get(i).getSubDept()), false));
            // The sons returned here are in the same order as the nodes built by getType2Nodes.
            // Index s below tracks the matching son, since a titled ListBean yields exactly one Type2 node.
            ArrayList<ExtendedNode> sons=roots.get(i).addSons(getType2Nodes(organizationXBeanList.get(i).getListBeans())).getSons();
            int s = 0;
            for (int j = 0; j <organizationXBeanList.get(i).getListBeans().size() ; j++) {
                // A "single_type" group expands to one Type2 node per member, not a single node.
                // Its members therefore get no Type3 children, and index s skips past all of them.
                if (!organizationXBeanList.get(i).getListBeans().get(j).getTitleCode().equals("single_type")){
                    sons.get(s++).addSons(getType3Nodes(organizationXBeanList.get(i).getListBeans().get(j).getListBeanXES()));
                }else {
                    s += organizationXBeanList.get(i).getListBeans().get(j).getListBeanXES().size();
                }
            }
        }
        return roots;
    }

    /**
     * Builds the second level in listBeans order. A single_type group is flattened into one member
     * node per entry, while any other group becomes one header node whose members are added later
     * as Type3 children.
     */
    private ArrayList<ExtendedNode> getType2Nodes(List<OrganizationXBean.ListBean> listBeans) {
        ArrayList<ExtendedNode> list = new ArrayList<>();

        for (int i = 0; i < listBeans.size(); i++) {
            if (listBeans.get(i).getTitleCode().equals("single_type")){
                for (int k = 0; k < listBeans.get(i).getListBeanXES().size(); k++) {
                    // A flattened member node copies seven fields of its entry: full name, photo
                    // path, sub, employee id, role, Chinese name and English name.
                    list.add(new ExtendedNode(new Type2Bean(listBeans.get(i).getListBeanXES().get(k).getFullName(),listBeans.get(i).getListBeanXES().get(k).getPhotoPath(),listBeans.get(i).getListBeanXES().get(k).getSub(),listBeans.get(i).getListBeanXES().get(k).getEmpId(),listBeans.get(i).getListBeanXES().get(k).getEmpRole(),listBeans.get(i).getListBeanXES().get(k).getChineseName(),listBeans.get(i).getListBeanXES().get(k).getEnName()), false));
                }
            }else {
                // A header node puts the title code in the name position, and single_type and -1
                // fill the member fields it does not have.
                list.add(new ExtendedNode(new Type2Bean(listBeans.get(i).getTitleCode(),"single_type","-1","-1","-1","-1","-1"), false));

            }
        }
        return list;
    }

    /**
     * One Type3 member node per entry, in list order, copying the same seven fields that a
     * flattened Type2 member node gets.
     */
    private ArrayList<ExtendedNode> getType3Nodes(List<OrganizationXBean.ListBean.ListBeanX> listBeanXes) {
        ArrayList<ExtendedNode> list = new ArrayList<>();
        for (int i = 0; i < listBeanXes.size(); i++) {
            list.add(new ExtendedNode(new Type3Bean(listBeanXes.get(i).getFullName(),listBeanXes.get(i).getPhotoPath(),listBeanXes.get(i).getSub(),listBeanXes.get(i).getEmpId(),listBeanXes.get(i).getEmpRole(),listBeanXes.get(i).getChineseName(),listBeanXes.get(i).getEnName()), false));
        }
        return list;
    }

    /**
     * Builds count Type4 nodes numbered 0 to count-1. A count of zero or less gives an empty list.
     */
    private ArrayList<ExtendedNode> getType4Nodes(int count) {
        ArrayList<ExtendedNode> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(new ExtendedNode(new Type4Bean(i), false));
        }
        return list;
    }

    /**
     * Posts the stored employee number with encryption turned off and shows the raw reply text as
     * a toast. A failure does nothing, and an error toasts its message.
     */
    private void toastOrganizationalStructure(){
        WeakHashMap<String, String> tempParamsMap = new WeakHashMap<>();
        tempParamsMap.put("strUserNo", DallasPreference.getEmpNo());
        RestClient
                .builder()
                .paramsIWX(tempParamsMap)
                .isEncryption(false)
                .apiid("ffff-1598845033459-10195227226-0170")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        ToastUtils.showShort(mContext, response);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(mContext, msg);
                    }
                })
                .build()
                .post();
    }


    /**
     * Shows the dialog and clears the adapter before posting, so the old tree is gone while
     * loading. The failure and error callbacks toast and dismiss the dialog; on success it is
     * dismissed after parsing. isFirst is only passed on to setLabel.
     */
    private  void GetOrganization(String deptCode, boolean isFirst){
        //企业通讯录-部门通讯录-公司部门目录接口
        LogUtils.e("smack=====部门通讯录======" + deptCode);
        progressDialog.show();
        recyclerView.setAdapter(null);
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "框架-AppMessegeAddressBook-GetOrganization");
        map.put("EmpNo", DallasPreference.getEmpNo());
        map.put("DeptCode", deptCode);
        RestClient.builder()
                .params(map)
                .apiid("ffff-1600760701034-10195227226-0483")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response2) {
                        // The reply body is AES-decoded with the default key before it is parsed
                        // into GetOrganizationBean with fastjson.
                        String response= AES256Cipher.AES_Decode_Post_Default_Key(response2);
                        LogUtils.e("smack=====部门通讯录======" + response);
                        GetOrganizationBean getOrganizationBean = JSON.parseObject(response, GetOrganizationBean.class);
                        // The dialog is dismissed before setLabel, so it is already gone while the
                        // grouping thread runs.
                        progressDialog.dismiss();
                        setLabel(getOrganizationBean, isFirst);
                    }
                })
                .failure(new IFailure() {

                    @Override
                    public void onFailure() {
                        ToastUtils.showShort(mContext, Dallas.getApplicationContext().getString(com.zentaria.dallas_core.R.string.server_error));
                        progressDialog.dismiss();
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(mContext,msg);
                        progressDialog.dismiss();
                    }})
                .build()
                .post();
    }







    private void setLabel(GetOrganizationBean getOrganizationBean, boolean isFirst) {
        // Tabs are built only on the first load. Reloads from a tab click pass false, so the
        // existing tabs and typeList are kept rather than added a second time.
        if (isFirst){
            List<View> views = new ArrayList<>();
            for (int i = 0; i <getOrganizationBean.getList().size() ; i++) {
                View view = View.inflate(mContext, R.layout.item_label_enterprise_address_book, null);//引用布局
                ((TextView) view.findViewById(R.id.tv_label)).setText(getOrganizationBean.getList().get(i).getName() );
                // The first tab starts highlighted with bold dark text and the title background.
                if (i == 0) {
                    ((TextView) view.findViewById(R.id.tv_label)).setTextColor(Color.parseColor("#333333"));
                    ((TextView) view.findViewById(R.id.tv_label)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    view.findViewById(R.id.ll_bg).setBackgroundResource(R.drawable.icon_title_bg);
                }
                ll_label.addView(view);
                views.add(view);
                // The tab's id is appended at the same index as its view in views.
                typeList.add(getOrganizationBean.getList().get(i).getId());

            }
            for (int i = 0; i <views.size() ; i++) {
                // The anonymous click handler can only use an effectively final local, so the loop
                // index is copied into finalI.
                int finalI = i;
                views.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every tab is reset first, so only the clicked tab is bold and has the
                        // title background. The reload then uses the id stored at that tab's
                        // index.
                        setDefaultColorForLabel(views);
                        ((TextView) v.findViewById(R.id.tv_label)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        v.findViewById(R.id.ll_bg).setBackgroundResource(R.drawable.icon_title_bg);
                        GetOrganization(typeList.get(finalI),false);
                    }
                });
            }


        }
        // The grouping runs off the UI thread and hands the finished tree back through
        // runOnUiThread, because showList touches the RecyclerView. One grouping at a time works
        // on the three shared lists, and showList gets a copy of the result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Locking on the fragment keeps two overlapping loads from clearing and refilling
                // the shared lists at the same time.
                synchronized (EnterpriseAddressBookFragment.this) {
                primaryTitles.clear();
                organizationBeanList.clear();
                organizationXBeanList.clear();

                //第一层数据
                for (int i = 0; i < getOrganizationBean.getList2().size(); i++) {
                    // Example: entries A(Sales), B(Sales), C(HR), D(Sales) give primaryTitles
                    // [Sales, HR] and groups Sales [A, B, D] and HR [C].
                    if (!primaryTitles.contains(getOrganizationBean.getList2().get(i).getSubDept())) {
                        primaryTitles.add(getOrganizationBean.getList2().get(i).getSubDept());
                        organizationBeanList.add(new OrganizationBean(getOrganizationBean.getList2().get(i).getSubDept()));
                    }
                    // Because primaryTitles removes repeated SubDept values, exactly one group
                    // matches and receives the entry.
                    for (int k = 0; k < organizationBeanList.size(); k++) {
                        if (organizationBeanList.get(k).getSubDept().equals(getOrganizationBean.getList2().get(i).getSubDept())) {
                            organizationBeanList.get(k).getList().add(new OrganizationBean.ListBean(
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

                //第二层数据
                List<String> secondTitles = new ArrayList<>();
                for (int i = 0; i < organizationBeanList.size(); i++) {
                    organizationXBeanList.add(new OrganizationXBean(organizationBeanList.get(i).getSubDept()));
                    for (int k = 0; k < organizationBeanList.get(i).getList().size(); k++) {
                        // An empty title code is treated as single_type. A title code that is
                        // literally single_type ends up in the same group.
                        if (!secondTitles.contains(organizationBeanList.get(i).getList().get(k).getTitleCode().equals("") ? "single_type" : organizationBeanList.get(i).getList().get(k).getTitleCode())) {
                            if (organizationBeanList.get(i).getList().get(k).getTitleCode().equals("")) {
                                secondTitles.add("single_type");
                                organizationXBeanList.get(i).getListBeans().add(new OrganizationXBean.ListBean("single_type"));
                            } else {
                                secondTitles.add(organizationBeanList.get(i).getList().get(k).getTitleCode());
                                organizationXBeanList.get(i).getListBeans().add(new OrganizationXBean.ListBean(organizationBeanList.get(i).getList().get(k).getTitleCode()));
                            }

                        }
                        // The entry goes into the group whose title code matches its own, which
                        // may be the group created just above. The ListBeanX keeps the original
                        // title code, even when it is empty.
                        for (int j = 0; j < organizationXBeanList.get(i).getListBeans().size(); j++) {

                            if (organizationXBeanList.get(i).getListBeans().get(j).getTitleCode().equals(organizationBeanList.get(i).getList().get(k).getTitleCode().equals("") ? "single_type" : organizationBeanList.get(i).getList().get(k).getTitleCode())) {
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
                    Log.d("xxxxxx", organizationBeanList.get(i).getSubDept() +":"+ secondTitles.toString());
                    // secondTitles is cleared for each department, so the same title code under
                    // two departments yields one group in each.
                    secondTitles.clear();
                }
                final List<OrganizationXBean> result = new ArrayList<>(organizationXBeanList);
                aty.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showList(result);
                    }
                });
                }
            }
        }).start();
    }

    /**
     * Resets every tab to normal weight, the #333333 text color and a transparent background.
     */
    private void setDefaultColorForLabel(List<View> views) {
        for (int i = 0; i < views.size(); i++) {
            ((TextView) views.get(i).findViewById(R.id.tv_label)).setTextColor(Color.parseColor("#333333"));
            ((TextView) views.get(i).findViewById(R.id.tv_label)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            views.get(i).findViewById(R.id.ll_bg).setBackgroundColor(0x00000000);
        }
    }

    @Override
    public void onClick(View v) {
        // Back pops this fragment. Search opens MsgSearchFragment with this class's name under the
        // SOURCE key.
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.ll_search) {
            MsgSearchFragment f = new MsgSearchFragment();
            Bundle extras = new Bundle();
            extras.putString("SOURCE", TAG);
            f.setArguments(extras);
            getSupportDelegate().start(f);
        }
    }
}

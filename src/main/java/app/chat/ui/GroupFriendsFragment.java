/*
 * Shows the current user's contact groups in an expandable list, filled from an encrypted server
 * request. onViewCreated registers with EventBus, finds the views and, on a background thread,
 * reads the "SHARE" argument and calls reloadGroups. When the request succeeds, the response is
 * decrypted and parsed on another thread, stored in groups, and its list is appended to groupItems
 * on the UI thread before setupGroupList binds the adapter. A MessageEvent of "Editfinish" clears
 * groupItems and loads again, and the settings button passes the last parsed response on to
 * GroupSettingFragment.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zentaria.dallas_core.bean.MessageEvent;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupsBean;
import com.zentaria.dallas_mo.message.bean.ShareIportalBean;

import app.core.AppContexts;
import app.config.HorizontalAnimFragment;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.crypto.AesCipher;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;
import app.chat.adapter2.GroupListAdapter;
import app.ui.dialog.GroupSettingFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ValidFragment")
public class GroupFriendsFragment extends HorizontalAnimFragment implements View.OnClickListener {
    /**
     * Holds this fragment so the adapter and the settings screen receive the fragment itself.
     */
    private GroupFriendsFragment fragment;
    private Button backbtn;
    private TextView titletx;
    private TextView settingtx;
    private ExpandableListView groupListView;
    private GroupListAdapter adapter;
    /**
     * Group rows shown by the adapter. A successful response appends to this list, so only the
     * clear in resufush stops a reload from adding the same groups twice.
     */
    private List<GroupsBean.ListBeanXX> groupItems = new ArrayList<GroupsBean.ListBeanXX>();
    private Context context;
    private ShareIportalBean shareBean;
    /**
     * The last parsed response, stored even when isOK is not "1". It stays null until a response
     * arrives, and the settings button passes whatever it holds at that time.
     */
    private GroupsBean groups;

    public GroupFriendsFragment() {
    }

    /**
     * Takes a ContactsFragment but keeps no reference to it.
     */
    @SuppressLint("ValidFragment")
    public GroupFriendsFragment(ContactsFragment contactsFragment) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated, so a destroyed fragment gets no more
        // events.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.tx_setting) {
            GroupSettingFragment settingFragment = new GroupSettingFragment(fragment);
            Bundle bundle = new Bundle();
            bundle.putSerializable("groupFriendsBean", groups);
            settingFragment.setArguments(bundle);
            start(settingFragment);
        }
    }

    /**
     * Delivered on the main thread because it touches the adapter; it redraws the existing rows
     * when the string event matched here arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCnnStatus(String msg) {
        switch (msg) {
            case "touxiangxxxx":
                adapter.notifyDataSetChanged();
                break;

        }
    }

    /**
     * Uses EventBus's default delivery, so it runs on the posting thread. reloadGroups is then
     * called from there too.
     */
    @Subscribe
    public void resufush(MessageEvent event) {
        if (event == null)
            return;
        if (event.str.equals("Editfinish")) {
            groupItems.clear();
            reloadGroups();
        }
    }

    private void reloadGroups() {
        // The request carries a function name and the employee number. Because it is marked
        // encrypted, the success handler decrypts the response with AesCipher.
        WeakHashMap<String, Object> requestParams = new WeakHashMap<>();
        requestParams.put("Func", "聊天业务-Muc-GetMyWorkGroupDivide");
        requestParams.put("EmpNo", AppPrefs.getEmpNo());
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(requestParams);
        builder.setTag("YOUR_APP_KEY");
        builder.setEncrypted(true);
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                // Decrypting and parsing run off the main thread, and every UI change is posted
                // back through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String result = AesCipher.decryptResponse(response);
                            final GroupsBean parsed = JSON.parseObject(result, GroupsBean.class);
                            groups = parsed;
                            // isOK "1" counts as success. A null or empty list then leaves the
                            // screen as it is, while any other isOK value shows the server's
                            // message as a toast.
                            if (TextUtils.equals(parsed.getIsOK(), "1")) {
                                final List<GroupsBean.ListBeanXX> list = parsed.getList();
                                if (list != null && list.size() > 0) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            groupItems.addAll(list);
                                            setupGroupList();
                                        }
                                    });
                                }
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShort(context, parsed.getMsg());
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                ToastUtils.showShort(context, AppContexts.getAppContext().getString(R.string.server_error));
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String message) {
                ToastUtils.showShort(context, message);
            }
        });
        builder.build().post();
    }


    /**
     * Called on the UI thread from the success path. The Handler made inside runOnUiThread uses
     * the main looper, so the adapter is bound 50 ms later on the UI thread.
     */
    private void setupGroupList() {
        adapter = new GroupListAdapter(groupItems, fragment, context);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        groupListView.setAdapter(adapter);
                        groupListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, final int childPosition, long id) {
                                // Duration 0 is Toast.LENGTH_SHORT; the toast shows the tapped
                                // child's index.
                                Toast.makeText(context, "" + childPosition,
                                        0).show();
                                // Appends a second reference to the tapped child at the end of its
                                // group, gives the list to the adapter again, then collapses and
                                // expands the group so it redraws. Returning false leaves the
                                // click unconsumed.
                                List<GroupsBean.ListBeanXX.ListBeanX> list = groupItems.get(groupPosition).getList();
                                list.add(list.get(childPosition));
                                adapter.setGroups(groupItems);
                                groupListView.collapseGroup(groupPosition);
                                groupListView.expandGroup(groupPosition);
                                return false;
                            }
                        });
                        // Only groups whose packUp value is "o" start out expanded.
                        for (int i = 0; i < groupItems.size(); i++) {
                            if (groupItems.get(i).getPackUp().equals("o")) {
                                groupListView.expandGroup(i);
                            }
                        }
                    }
                }, 50);
            }
        });

    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_group_friends;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        // The check prevents a second registration, since EventBus throws if a subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        settingtx = (TextView) findViewById(R.id.tx_setting);
        settingtx.setOnClickListener(this);
        getActivity();
        fragment = this;
        context = getContext();
        backbtn = (Button) findViewById(R.id.btn_back);
        backbtn.setOnClickListener(this);
        titletx = (TextView) findViewById(R.id.title);
        titletx.setText(R.string.contacts_group);
        groupListView = (ExpandableListView) findViewById(R.id.expandable_listView);
        // The arguments are read and the request is started from a new thread; reloadGroups only
        // builds and posts the request, and its callbacks handle the results.
        new Thread(new Runnable() {
            @Override
            public void run() {
                shareBean = (ShareIportalBean) getArguments().getSerializable("SHARE");
                if (shareBean != null) {
                    DebugLog.logErrorDefault("smack========authorizeLogin==55555555555555==" + shareBean.getType());
                }
                reloadGroups();
            }
        }).start();
    }

}

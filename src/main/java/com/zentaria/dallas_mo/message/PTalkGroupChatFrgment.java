/*
 * Shows the members of a push-to-talk room in a five-column grid. onViewCreated reads the room id
 * from the "roomId" argument, initViews binds an adapter to the members list, and loadMembers then
 * asks the server for the room's member groups and appends every member of every group to that
 * list. initViews has to run first because the response handler updates membersAdapter.
 */
package com.zentaria.dallas_mo.message;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.NetworkClient;
import com.zentaria.dallas_core.net.callback.ExceptionCallback;
import com.zentaria.dallas_core.net.callback.FailureCallback;
import com.zentaria.dallas_core.net.callback.NetSuccessCallback;
import com.zentaria.dallas_core.util.crypto.CryptoUtil;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.adapter.PTalkGroupChatAdapter;
import com.zentaria.dallas_mo.message.bean.GroupChatBean2;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class PTalkGroupChatFrgment extends DallasFragment implements View.OnClickListener {

    private Context context;
    private RecyclerView membersView;
    private PTalkGroupChatAdapter membersAdapter;
    /**
     * Shared with the adapter and only ever appended to in this file.
     */
    private List<GroupChatItemBean> members = new ArrayList<>();

    @Override
    public Object getLayoutId() {
        return R.layout.fragment_p_talk_group_chat;
    }

    @Override
    public void onViewCreated(@Nullable Bundle savedInstanceState, @NonNull View view) {

        context = getContext();
        String roomId = getArguments().getString("roomId");

        initViews();
        loadMembers(roomId);
    }

    private void initViews() {

        TextView titleText = findView(R.id.tv_title);
        titleText.setText(context.getResources().getString(R.string.p_talk_members));

        findView(R.id.but_back).setOnClickListener(this);

        membersView = findView(R.id.chat_content);
        // Five members per row.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(context, 5);
        membersView.setLayoutManager(linearLayoutManager);
        membersAdapter = new PTalkGroupChatAdapter(context, members);
        membersView.setAdapter(membersAdapter);
    }

    private void loadMembers(String roomId) {
        // The request names the server function, the current user as EmpNo, and the room id.
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "AppRoomGroup-getRoomGroupMembers2");
        params.put("EmpNo", CurrentUser.getUserId());
        params.put("RoomId", roomId);
        NetworkClient.getInstance()
                .setParams(params)
                .setRequestCode("YOUR_MEMBERS_REQUEST_KEY")
                .setUpload(true)
                .onSuccess(new NetSuccessCallback() {
                    @Override
                    public void onSuccess(String response) {

                        try {

                            GroupChatBean2 responseData = JSON.parseObject(CryptoUtil.decodeResponse(response), GroupChatBean2.class);

                            // The response counts only when IsOK is "1" and the outer list is
                            // present. Each outer entry is a group whose inner list holds members,
                            // and the groups are flattened in order. Example: groups of 3 and 2
                            // members give 5 grid cells.
                            if (responseData != null && responseData.getIsOK() != null && responseData.getIsOK().equals("1") && responseData.getList() != null) {

                                for (int i = 0; i < responseData.getList().size(); i++) {

                                    if (responseData.getList().get(i).getList() != null) {

                                        for (int j = 0; j < responseData.getList().get(i).getList().size(); j++) {
                                            members.add(responseData.getList().get(i).getList().get(j));
                                            // The adapter gets the same list again after each
                                            // added member, so the grid shows what has been added
                                            // so far.
                                            membersAdapter.setNewData(members);
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // Parse errors, exceptions and failure responses are all silent, so
                            // the grid simply stays empty.
                            e.printStackTrace();
                        }
                    }
                })
                .onException(new ExceptionCallback() {
                    @Override
                    public void onException() {

                    }
                })
                .onFailure(new FailureCallback() {
                    @Override
                    public void onFailure(int code, String message) {

                    }
                })
                .build()
                .execute();
    }

    @Override
    public void onClick(View view) {
        // Every click pops the fragment; the back button is the only view given this listener.
        pop();
    }
}

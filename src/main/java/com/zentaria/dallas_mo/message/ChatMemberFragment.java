/*
 * When bound, this fragment reads the "roomName" argument, turns it into a chat JID with
 * SmackManager.getChatJid, and passes that JID to SmackManager's room-member request.
 */
package com.zentaria.dallas_mo.message;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.smack.SmackManager;
import com.zentaria.dallas_mo.R;

public class ChatMemberFragment extends DallasFragment implements View.OnClickListener {
    @Override public Object setLayout() {
        return R.layout.chat_member_fragment;
    }

    @Override public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        // The fragment must be created with an arguments bundle that carries a "roomName" string
        // before its view is bound.
        String roomName = getArguments().getString("roomName");
        SmackManager.getInstance().getRoomMenbers(SmackManager.getInstance().getChatJid(roomName));
    }

    @Override public void onClick(View v) {

    }
}

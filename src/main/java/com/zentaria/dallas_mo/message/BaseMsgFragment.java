package com.zentaria.dallas_mo.message;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.database.msgdatabase.DBQueryHelper;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.smack.CallFriends;
import com.zentaria.dallas_core.smack.SmackManager;
import com.zentaria.dallas_core.ui.view.keyboard.ChatKeyboard;
import com.zentaria.dallas_core.util.msgutil.KeyBoardMoreFunType;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.adapter.ChatAdapter;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smackx.muc.MultiUserChat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the chat screens (one-to-one, group, team, push-to-talk): reads the ChatUser from the
 * arguments, shows the stored messages of the conversation in a list with ChatAdapter and wires
 * the chat keyboard (text, voice, "+" functions) to send / sendVoice / functionClick.
 * init() registers the screen on EventBus; the subclasses' @Subscribe methods add incoming
 * messages with addChatMessageView.
 */
public abstract class BaseMsgFragment extends DallasFragment implements ChatKeyboard.KeyboardOperateListener {

    /** Voice playback switched between speaker and earpiece, or finished. */
    public interface VoiceSwitchingListener {
        void voiceswitchingstart(boolean 扬声器模式);

        void voiceswitchingfinsh();
    }

    /** The same speaker / earpiece notices under the names the push-to-talk screen uses. */
    public interface FragmentCallback {
        void onSpeakerChanged(boolean isSpeakerOn);

        void onHide();
    }

    /** Told when a chat changed what the message home list must show (for example a group was left). */
    public interface UnReadMessageCountListener {
        void resetMsgHomeGroup();
    }

    /** Set by the message home tab. */
    public static UnReadMessageCountListener unReadMessageCountListener;

    protected ChatUser mChatUser;
    protected ChatKeyboard mChatKyboard;
    protected VoiceSwitchingListener mVoiceSwitchingListener;
    protected FragmentCallback fragmentCallback;
    protected RecyclerView mMessageListView;
    protected ChatAdapter mAdapter;
    protected final List<ChatMessage> mMessages = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        mChatUser = args.getParcelable("ChatUser");
        if (mChatUser == null && !TextUtils.isEmpty(args.getString("ChatJid"))) {
            // push-to-talk rooms are opened by room name: the room was joined by the caller
            MultiUserChat multiUserChat = SmackManager.getInstance().getMultiUserChat(args.getString("ChatJid"));
            if (multiUserChat != null) {
                mChatUser = DBQueryHelper.queryChatUser(multiUserChat);
                int index = mChatUser.getFriendUsername().indexOf("@conference.");
                if (index > 0) {
                    mChatUser.setFriendUsername(mChatUser.getFriendUsername().substring(0, index));
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (mAdapter != null && mAdapter.mediaPlayer != null) {
            mAdapter.mediaPlayer.release();
            mAdapter.mediaPlayer = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    /**
     * Sets up the keyboard and the message list of the screen (ids chat_keyboard and chat_msg_list
     * of the subclass layout; a screen without a text keyboard leaves chat_keyboard out) and loads
     * the stored messages.
     */
    public void init(View rootView) {
        mChatKyboard = rootView.findViewById(R.id.chat_keyboard);
        if (mChatKyboard != null) {
            mChatKyboard.initKeyboard(getContext(), rootView);
            mChatKyboard.setKeyboardOperateListener(this);
        }
        mMessageListView = rootView.findViewById(R.id.chat_msg_list);
        if (mMessageListView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setStackFromEnd(true);
            mMessageListView.setLayoutManager(layoutManager);
            mAdapter = new ChatAdapter(this, mChatUser, getContext(), mMessages, (ViewGroup) rootView, new CallFriends() {
                @Override
                public void callFriend(String friendUserName) {
                    insertInput(friendUserName);
                }
            });
            mAdapter.setImageScrollDownListener(new com.zentaria.dallas_mo.face.ImageScrollDownListener() {
                @Override
                public void goDownScuess() {
                    scrollTo(mMessages.size() - 1);
                }
            });
            mAdapter.setVoiceSwitchingListener(new VoiceSwitchingListener() {
                @Override
                public void voiceswitchingstart(boolean 扬声器模式) {
                    if (mVoiceSwitchingListener != null) {
                        mVoiceSwitchingListener.voiceswitchingstart(扬声器模式);
                    }
                    if (fragmentCallback != null) {
                        fragmentCallback.onSpeakerChanged(扬声器模式);
                    }
                }

                @Override
                public void voiceswitchingfinsh() {
                    if (mVoiceSwitchingListener != null) {
                        mVoiceSwitchingListener.voiceswitchingfinsh();
                    }
                    if (fragmentCallback != null) {
                        fragmentCallback.onHide();
                    }
                }
            });
            mMessageListView.setAdapter(mAdapter);
        }
        loadMessages();
        // the chat screens receive new messages through their @Subscribe methods
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Reads the conversation from the database. When the chat was opened from the history
     * calendar (GroupCalendarFragment.HISTORY_DATE, yyyy/MM/dd) the list starts at that day.
     */
    protected void loadMessages() {
        mMessages.clear();
        if (mChatUser != null) {
            List<ChatMessage> list = DBQueryHelper.queryChatMessage(mChatUser);
            if (list != null) {
                mMessages.addAll(list);
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        int position = mMessages.size() - 1;
        if (!TextUtils.equals(GroupCalendarFragment.HISTORY_DATE, "0")) {
            String day = GroupCalendarFragment.HISTORY_DATE.replaceAll("/", "-");
            for (int i = 0; i < mMessages.size(); i++) {
                String datetime = mMessages.get(i).getDatetime();
                if (datetime != null && datetime.startsWith(day)) {
                    position = i;
                    break;
                }
            }
            GroupCalendarFragment.HISTORY_DATE = "0";
        }
        scrollTo(position);
    }

    private void scrollTo(int position) {
        if (mMessageListView != null && position >= 0) {
            mMessageListView.scrollToPosition(position);
        }
    }

    /** Shows a new message at the end of the list. */
    public void addChatMessageView(ChatMessage message) {
        mMessages.add(message);
        if (mAdapter != null) {
            mAdapter.notifyItemInserted(mMessages.size() - 1);
        }
        scrollTo(mMessages.size() - 1);
    }

    /**
     * A message already shown changed (send status, upload progress, recall): the stored row with
     * the same id replaces it. The other side's recall comes in a stanza of its own, which names the
     * message by its send time.
     */
    public void UpdateCanceImgProgress(ChatMessage message) {
        for (int i = mMessages.size() - 1; i >= 0; i--) {
            ChatMessage shown = mMessages.get(i);
            if (TextUtils.equals(shown.getId(), message.getId()) || message.getMessageType() == MessageType.MESSAGE_TYPE_BACK.value()
                    && !message.isMeSend() && !shown.isMeSend() && TextUtils.equals(shown.getmSendTime(), message.getmSendTime())) {
                mMessages.set(i, message);
                if (mAdapter != null) {
                    mAdapter.notifyItemChanged(i);
                }
                return;
            }
        }
        addChatMessageView(message);
    }

    /** Empties the list (history cleared). */
    public void clearData() {
        mMessages.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /** Enables or disables typing and sending (push-to-talk: off while recording). */
    protected void setInputEnabled(boolean enabled) {
        if (mChatKyboard != null) {
            mChatKyboard.getInputEditText().setEnabled(enabled);
            mChatKyboard.getmToolBoxView().getmButtonSendText().setEnabled(enabled);
        }
    }

    /** Closes the keyboard panels after a send. */
    protected void resetInput() {
        if (mChatKyboard != null) {
            mChatKyboard.hideKeyboard();
        }
    }

    /** The voice player of the list, or null when nothing was played. */
    protected MediaPlayer getPlayer() {
        return mAdapter == null ? null : mAdapter.mediaPlayer;
    }

    private void insertInput(String text) {
        if (mChatKyboard == null) {
            return;
        }
        EditText input = mChatKyboard.getInputEditText();
        int start = Math.max(input.getSelectionStart(), 0);
        input.getText().insert(start, text);
    }

    public abstract void send(String content);

    public abstract void sendVoice(File audioFile, int timeLength);

    public abstract void functionClick(KeyBoardMoreFunType type);

    @Override
    public void onMoreFunSelected(KeyBoardMoreFunType type) {
        functionClick(type);
    }

    @Override
    public void onTextSend(String text) {
        send(text);
        if (mChatKyboard != null) {
            mChatKyboard.getInputEditText().setText("");
        }
    }

    @Override
    public void onVoiceSend(File file, int second) {
        sendVoice(file, second);
    }

    @Override
    public void onVoiceCancel() {
    }

    @Override
    public void onEmotionSend(String emotion) {
        send(emotion);
    }
}

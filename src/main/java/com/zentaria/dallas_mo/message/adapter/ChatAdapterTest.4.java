package com.zentaria.dallas_mo.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.bumptech.glide.request.g;
import com.zentaria.dallas_core.DebugFlags;
import com.zentaria.dallas_core.bean.MessageEvent;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.database.msgdatabase.MessageDatabase;
import com.zentaria.dallas_core.ui.view.FunctionTipView;
import com.zentaria.dallas_core.ui.view.TipMenuItem;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.HeaderAndFooterAdapter;
import com.zentaria.dallas_core.util.NetworkUtil;
import com.zentaria.dallas_core.util.dialog.MessageDialog;
import com.zentaria.dallas_core.util.msgutil.MessageTimeUtil;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_core.util.speech.VoiceToTextTask;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.BaseMsgFragment;
import com.zentaria.dallas_mo.message.ChatFragment;
import com.zentaria.dallas_mo.message.ForwardImageFragment;
import com.zentaria.dallas_mo.message.MultiChatFragment;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.c;
import org.jivesoftware.smack.util.StringUtils;

/**
 * RecyclerView adapter for a chat thread. It builds the long-press menus for text and voice
 * messages and keeps the local message database and the conversation list entry in step when a
 * message is revoked or deleted.
 */
public class ChatAdapterTest extends HeaderAndFooterAdapter {
    private Context context;
    private BaseMsgFragment fragment;
    /**
     * Used as the speaker-mode flag for voice playback, not for scrolling. When false, the voice
     * menu offers to turn the speaker on; when true, it offers to turn it off.
     */
    private boolean autoScroll = true;
    protected ChatUser chatUser;
    /**
     * Set to true by the "multi-select" menu entry; a full rebind follows so every row can redraw
     * for selection.
     */
    private boolean selectMode;
    private ViewGroup rootView;
    public MediaPlayer mediaPlayer;

    g requestOptions = g.a(transformation);

    /**
     * In a multi-user chat, long-pressing a message from someone else inserts a mention built from
     * the second comma-separated field of getMoreMsg(). It returns true so the press is consumed.
     */
    private class MessageLongClickListener implements View.OnLongClickListener {
        private ChatMessage message;

        public MessageLongClickListener(ChatMessage message) {
            this.message = message;
        }

        @Override
        public boolean onLongClick(View v) {
            if(!message.isMeSend()&&message.isMulti()){
                // Needs getMoreMsg() to hold at least two comma-separated fields; with fewer,
                // index 1 throws.
                insertMention(message.getMoreMsg().split(",")[1]);
            }
            return true;
        }
    }

    /**
     * Shows the menu for non-voice messages. The click handler below picks the action by item
     * index, so the order in which items are added here must match the index checks in
     * onItemClick.
     */
    private void showMessageMenu(boolean isRevoke, View anchorView, int[] location, ChatMessage message, int topMenu, int position) {
        float x = location[0];
        float y = location[1];
        String deleteContent = context.getResources().getString(R.string.delete);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_delete_message);

        // Revoke is offered only within 120 * 1000 = 120000 ms (two minutes) of the message's
        // timestamp. After that the same slot reads "delete". The timestamp must match "yyyy-MM-dd
        // HH:mm:ss.SSS".
        if (isRevoke) {
            long nowTime = System.currentTimeMillis();
            long msgTime = MessageTimeUtil.parse(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
            long time = nowTime - msgTime;
            if (time > 120 * 1000) {
                deleteContent = context.getResources().getString(R.string.delete);
            } else {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.msg_back);
                deleteContent = context.getResources().getString(R.string.msg_back);
            }
        }

        List<TipMenuItem> itemList = new ArrayList<>();
        // Debug and test builds always add the forward entry. Other builds leave it out for image
        // messages, which moves every later entry one index lower.
        if (DebugFlags.DEBUG || DebugFlags.TEST_DEBUG) {
            itemList.add(new TipMenuItem("转发", BitmapFactory.decodeResource(context.getResources(), R.mipmap.forward_icon), context));
        } else {
            if (message.getMessageType() != MessageType.MESSAGE_TYPE_IMAGE.value()) {
                itemList.add(new TipMenuItem("转发", BitmapFactory.decodeResource(context.getResources(), R.mipmap.forward_icon), context));
            }
        }

        // This entry sits in the delete/revoke slot. Its title, not its index, decides between
        // revoke and delete in the handler.
        itemList.add(new TipMenuItem(deleteContent, bitmap, context));
        itemList.add(new TipMenuItem("引用", BitmapFactory.decodeResource(context.getResources(), R.mipmap.chat_quote), context));
        if (DebugFlags.DEBUG || DebugFlags.TEST_DEBUG) {
            itemList.add(new TipMenuItem("多选", BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_multi_select_icon), context));
        } else {
            if (message.getMessageType() != MessageType.MESSAGE_TYPE_IMAGE.value()) {
                itemList.add(new TipMenuItem("多选", BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_multi_select_icon), context));
            }
        }
        // The menu is anchored at the horizontal centre of the pressed view, offset vertically by
        // topMenu.
        new FunctionTipView.Builder(
                context, rootView,
                (int) (x + anchorView.getWidth() / 2),
                (int) (y + topMenu)).setItems(itemList)
                .setOnItemClickListener(new FunctionTipView.OnTipItemClickListener() {
                    @Override
                    public void onItemClick(String title, int index) {

                        // The elapsed time is checked again at click time, because the menu may
                        // stay open past the two-minute limit. In that case only a dialog is shown
                        // and nothing is revoked.
                        if (index == 1) {
                            if (title.equals(context.getResources().getString(R.string.msg_back))) {
                                long nowTime = System.currentTimeMillis();
                                long msgTime = MessageTimeUtil.parse(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
                                long time = nowTime - msgTime;
                                if (time > 120 * 1000) {
                                    MessageDialog dialog = new MessageDialog(context);
                                    dialog.setCallback(new MessageDialog.DialogCallback() {
                                        @Override
                                        public void onConfirm() {

                                        }
                                    });
                                    dialog.show();
                                } else {
                                    // The message type is changed before the fragment is told, so
                                    // the revoke call and the chat-record update below both see
                                    // the new type.
                                    message.setMessageType(9);
                                    if(message.isMulti()){
                                        ((MultiChatFragment)fragment).revokeMessage(message);
                                    }else {
                                        ((ChatFragment) fragment).revokeMessage(message);
                                    }

                                        // Only when the revoked message is the newest one (and not
                                        // the only one) does the conversation list entry change
                                        // its shown type. The updated record is then posted on the
                                        // event bus.
                                        if (position == getMessages().size() - 1 && position != 0) {
                                            ChatRecord chatRecord = MessageDatabase.getInstance().getDao().query(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                            chatRecord.setmMessageType(message.getMessageType());
                                            MessageDatabase.getInstance().getDao().update(chatRecord);
                                            c.a().d(chatRecord);
                                        }
                                }
                            } else if (title.equals(context.getResources().getString(R.string.delete))) {
                                //删除当前消息
                                getMessages();
                                // Three delete cases. If the newest message is deleted and an
                                // older one exists, the conversation entry falls back to the
                                // previous message. If the only message is deleted, the entry is
                                // cleared. Any other position just removes the row.
                                if (position == getMessages().size() - 1 && position != 0) {
                                    //当最后一条消息被删除时，对友人聊天列表显示做调整
                                    ChatRecord chatRecord = MessageDatabase.getInstance().getDao().query(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                    // The previous message's type, content and send state replace
                                    // the record's last-message fields, so the conversation list
                                    // shows what is now the newest message.
                                    chatRecord.setLastMessage(((ChatMessage) getMessages().get(position - 1)).getMessageType(), ((ChatMessage) getMessages().get(position - 1)).getContent());
                                    if(((ChatMessage) getMessages().get(position - 1)).isMulti()){
                                        String[] mulliString = ((ChatMessage) getMessages().get(position - 1)).getMoreMsg().split(",");
                                        // The nickname is taken from the second field only when
                                        // getMoreMsg() has more than two fields; otherwise it is
                                        // set to an empty string.
                                        chatRecord.setFriendNickname(mulliString.length > 2 ? mulliString[1] : "");
                                    }
                                    chatRecord.setmMessageType(((ChatMessage) getMessages().get(position - 1)).getMessageType());
                                    chatRecord.setSendOk(((ChatMessage) getMessages().get(position - 1)).isSendOk());
                                    // The record is written before the message row is deleted and
                                    // the list entry removed. The event is posted last, so
                                    // listeners read the already-updated record.
                                    MessageDatabase.getInstance().getDao().update(chatRecord);
                                    //先移除消息
                                    MessageDatabase.getInstance().getDao().delete(message);
                                    //刷新显示
                                    getMessages().remove(position);
                                    notifyItemRemoved(position);
                                    // Rebinds the rows that shifted up. For example, with five
                                    // messages and position 2 removed, size becomes 4 and
                                    // positions 2 and 3 are rebound.
                                    notifyItemRangeChanged(position, getMessages().size() - position);
                                    c.a().d(chatRecord);
                                } else if (getMessages().size() == 1 && position == 0) {
                                    //当最后一条消息被删除时，对友人聊天列表显示做调整
                                    ChatRecord chatRecord = MessageDatabase.getInstance().getDao().query(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                    // With no messages left, the last message keeps the deleted
                                    // message's type but empty content, and is marked sent so no
                                    // failure state remains in the list.
                                    chatRecord.setLastMessage(message.getMessageType(), "");
                                    chatRecord.setSendOk(true);
                                    MessageDatabase.getInstance().getDao().update(chatRecord);
                                    //先移除消息
                                    MessageDatabase.getInstance().getDao().delete(message);
                                    //刷新显示
                                    getMessages().remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, getMessages().size() - position);
                                    c.a().d(chatRecord);
                                } else {
                                    //先移除消息
                                    MessageDatabase.getInstance().getDao().delete(message);
                                    //刷新显示
                                    getMessages().remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, getMessages().size() - position);

                                }

                            }
                        } else if (index == 0) {
                            //设置转发
                            ForwardImageFragment forwardImageFragment = new ForwardImageFragment();
                            Bundle mbundle = new Bundle();
                            // Passes the whole message list and the pressed position. The cast
                            // relies on the list returned by getMessages() being Serializable.
                            mbundle.putSerializable("Photos", (Serializable) getMessages());
                            mbundle.putInt("Position", position);
                            forwardImageFragment.setArguments(mbundle);
                            fragment.getFragmentHelper().addFragment(forwardImageFragment);
                        } else if(index == 2){
                            //引用
                            if(message.isMulti()){
                                ((MultiChatFragment)fragment).quoteMessage(message);
                            }else {
                                ((ChatFragment) fragment).quoteMessage(message);
                            }
                        } else if(index==3){
                            //多选
                            ChatAdapterTest.this.selectMode = true;
                            // A full rebind is needed because every row changes to selection mode,
                            // not just the pressed one.
                            ChatAdapterTest.this.notifyDataSetChanged();
                            MessageEvent messageEvent =  new MessageEvent("selectMore");
                            c.a().d(messageEvent);
                        }
                    }

                    @Override
                    public void onDismiss() {

                    }
                })
                .build();
    }

    /**
     * Menu for voice messages with a fixed order: speaker toggle (0), voice-to-text (1),
     * delete/revoke (2), multi-select (3). The handler relies on these indices.
     */
    private void showVoiceMenu(boolean isRevoke, View anchorView, int[] location, ChatMessage message, int topMenu, int position, TextView textView, ImageView voiceImage) {
        float x = location[0];
        float y = location[1];
        String deleteContent = context.getResources().getString(R.string.delete);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_delete_message);
        if (isRevoke) {
            long nowTime = System.currentTimeMillis();
            long msgTime = MessageTimeUtil.parse(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
            long time = nowTime - msgTime;
            if (time > 120 * 1000) {
                deleteContent = context.getResources().getString(R.string.delete);
            } else {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.msg_back);
                deleteContent = context.getResources().getString(R.string.msg_back);
            }
        }
        String speakerText;
        int speakerImage;
        // The label names the action the tap will perform, which is the opposite of the current
        // autoScroll state.
        if (!autoScroll) {

            speakerText = context.getResources().getString(R.string.chat_turn_on_speaker);
            speakerImage = R.mipmap.loud_icon;
        } else {
            speakerText = context.getResources().getString(R.string.chat_turn_off_speaker);
            speakerImage = R.mipmap.ear_icon;
        }

        new FunctionTipView.Builder(
                context, rootView,
                (int) (x + anchorView.getWidth() / 2),
                (int) (y + topMenu))
                .addItem(new TipMenuItem(speakerText, BitmapFactory.decodeResource(context.getResources(), speakerImage), context))
                .addItem(new TipMenuItem(context.getResources().getString(R.string.voicetotext), BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_voice_totext), context))//转文字
                .addItem(new TipMenuItem(deleteContent, bitmap, context))
                .addItem(new TipMenuItem("多选", BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_multi_select_icon), context))
                .setOnItemClickListener(new FunctionTipView.OnTipItemClickListener() {
                    @Override
                    public void onItemClick(String title, int index) {
                        if (index == 2) {
                            if (title.equals(context.getResources().getString(R.string.msg_back))) {
                                long nowTime = System.currentTimeMillis();
                                long msgTime = MessageTimeUtil.parse(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
                                long time = nowTime - msgTime;
                                if (time > 120 * 1000) {
                                    MessageDialog dialog = new MessageDialog(context);
                                    dialog.setCallback(new MessageDialog.DialogCallback() {
                                        @Override
                                        public void onConfirm() {

                                        }
                                    });
                                    dialog.show();
                                } else {
                                    // As in the text menu, the type changes before the revoke is
                                    // sent. Here the fragment's sendRevokeMessage is called with
                                    // true.
                                    message.setMessageType(9);
                                    if(message.isMulti()){
                                        ((MultiChatFragment)fragment).sendRevokeMessage(true,message);
                                    }else {
                                        ((ChatFragment) fragment).sendRevokeMessage(true, message);
                                    }
                                    if (position == getMessages().size() - 1 && position != 0) {
                                        ChatRecord chatRecord = MessageDatabase.getInstance().getDao().query(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                        chatRecord.setmMessageType(message.getMessageType());
                                        MessageDatabase.getInstance().getDao().update(chatRecord);
                                        c.a().d(chatRecord);
                                    }
                                }
                            } else if (title.equals(context.getResources().getString(R.string.delete))) {
                                getMessages();

                                if (position == getMessages().size() - 1 && position != 0) {
                                    //当最后一条消息被删除时，对友人聊天列表显示做调整
                                    ChatRecord chatRecord = MessageDatabase.getInstance().getDao().query(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                    chatRecord.setLastMessage(((ChatMessage) getMessages().get(position - 1)).getMessageType(), ((ChatMessage) getMessages().get(position - 1)).getContent());

                                    if(((ChatMessage) getMessages().get(position - 1)).isMulti()){
                                        String[] mulliString = ((ChatMessage) getMessages().get(position - 1)).getMoreMsg().split(",");
                                        chatRecord.setFriendNickname(mulliString.length > 2 ? mulliString[1] : "");
                                    }
                                    chatRecord.setmMessageType(((ChatMessage) getMessages().get(position - 1)).getMessageType());
                                    chatRecord.setSendOk(((ChatMessage) getMessages().get(position - 1)).isSendOk());
                                    MessageDatabase.getInstance().getDao().update(chatRecord);
                                    //先移除消息
                                    MessageDatabase.getInstance().getDao().delete(message);

                                    getMessages().remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, getMessages().size() - position);
                                    c.a().d(chatRecord);
                                } else if (getMessages().size() == 1 && position == 0) {
                                    //当最后一条消息被删除时，对友人聊天列表显示做调整
                                    ChatRecord chatRecord = MessageDatabase.getInstance().getDao().query(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                    chatRecord.setLastMessage(message.getMessageType(), "");
                                    chatRecord.setSendOk(true);
                                    MessageDatabase.getInstance().getDao().update(chatRecord);
                                    //先移除消息
                                    MessageDatabase.getInstance().getDao().delete(message);
                                    //刷新显示
                                    getMessages().remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, getMessages().size() - position);
                                    c.a().d(chatRecord);
                                } else {
                                    //先移除消息
                                    MessageDatabase.getInstance().getDao().delete(message);
                                    //刷新显示
                                    getMessages().remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, getMessages().size() - position);

                                }


                            }
                        } else if (index == 1) {
                            // Conversion is started only when a network is available; otherwise a
                            // toast is posted on the UI thread.
                            if (NetworkUtil.isNetworkAvailable()) {
                                textView.setVisibility(View.VISIBLE);
                                // The text view is shown at once with a progress text; onResult
                                // either fills it in or hides it.
                                textView.setText("正在转换...");
                                String path = message.getContent();
                                // The message content is passed as the audio path. The task's
                                // callback may run off the UI thread, so the empty-result branch
                                // posts back through the Activity. This requires the context to be
                                // an Activity.
                                new VoiceToTextTask(path,context) {
                                    @Override
                                    public void onResult(String result) {

                                        // An empty result hides the text view and shows a failure
                                        // toast without saving anything.
                                        if(StringUtils.isEmpty(result)){
                                            ((Activity)context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                textView.setVisibility(View.GONE);
                                                Toast.makeText(context,context.getResources().getString(R.string.failed_to_convert_text),Toast.LENGTH_LONG).show();
                                            }
                                        });

                                        return;
                                    }
                                    // A successful result is stored on the message and saved, so
                                    // the text is kept in the database, not just on screen.
                                    message.setVoiceToText(result);
                                    MessageDatabase.getInstance().getDao().save(message);
                                    textView.setText(result);

                                    }


                                };


                            } else {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "网络不可用", Toast.LENGTH_LONG).show();
                                    }
                                });

                            }

                        } else if (index == 0) {
                            // Current playback is stopped before the mode flips. The same message
                            // is then replayed through the newly selected output and marked as
                            // read.
                            stopPlaying();
                            autoScroll = !autoScroll;
                            setSpeakerOn(autoScroll);
                            playVoice(voiceImage, message, position);
                            message.setRead(true);
                            MessageDatabase.getInstance().getDao().update(message);

                        } else if (index == 3) {
                            //多选
                            ChatAdapterTest.this.selectMode = true;
                            ChatAdapterTest.this.notifyDataSetChanged();
                            MessageEvent messageEvent =  new MessageEvent("selectMore");
                            c.a().d(messageEvent);
                        }
                    }

                    @Override
                    public void onDismiss() {

                    }
                })
                .build();
    }
}

package com.zentaria.dallas_mo.message.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.g;
import com.zentaria.dallas_core.bean.MessageEvent;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.callback.CallFriends;
import com.zentaria.dallas_core.database.msgdatabase.MessageDatabase;
import com.zentaria.dallas_core.ui.view.FunctionTipView;
import com.zentaria.dallas_core.ui.view.TipMenuItem;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.HeaderAndFooterAdapter;
import com.zentaria.dallas_core.util.LocaleUtil;
import com.zentaria.dallas_core.util.NetworkUtil;
import com.zentaria.dallas_core.util.dialog.MessageDialog;
import com.zentaria.dallas_core.util.log.LogUtil;
import com.zentaria.dallas_core.util.msgutil.MessageTimeUtil;
import com.zentaria.dallas_core.util.prefs.PreferenceUtil;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.adapter.ChatItemMenu;
import com.zentaria.dallas_mo.face.FaceHelper;
import com.zentaria.dallas_mo.message.BaseMsgFragment;
import com.zentaria.dallas_mo.message.ChatFragment;
import com.zentaria.dallas_mo.message.ForwardImageFragment;
import com.zentaria.dallas_mo.message.MultiChatFragment;
import com.zentaria.dallas_mo.translate.TransResult;
import com.zentaria.dallas_mo.translate.TranslateClient;
import com.zentaria.dallas_mo.view.ListViewForScrollView;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.greenrobot.eventbus.EventBus;

public class ChatAdapterTest extends HeaderAndFooterAdapter {

    public MediaPlayer mediaPlayer;
    private Context context;
    private ViewGroup rootView;
    private boolean autoScroll = true;
    private BaseMsgFragment.FragmentCallback fragmentCallback;
    g requestOptions = g.a(transformation);
    private int playingPosition = -1;
    private BaseMsgFragment fragment;
    protected ChatUser chatUser;
    private boolean selectMode;
    private CallFriends callFriends;
    private ChatItemMenu chatItemMenu;
    private FaceHelper faceHelper;

    /**
     * 发消息
     * @param message message
     */
    private void sendText(String message) {
        // Fragments of any other type ignore the text without error.
        if (fragment instanceof ChatFragment) {
            ((ChatFragment) fragment).sendText(message);
        } else if (fragment instanceof MultiChatFragment) {
            ((MultiChatFragment) fragment).sendText(message);
        }
    }

    private class MessageLongClickListener implements View.OnLongClickListener {
        private ChatMessage message;

        public MessageLongClickListener(ChatMessage message) {
            this.message = message;
        }

        @Override
        public boolean onLongClick(View v) {
            // Only group messages from other users add a mention; the nickname is the second
            // comma-separated field of moreMsg, so that field must hold at least two parts.
            if (!message.isMeSend() && message.isMulti()) {
                insertMention(message.getMoreMsg().split(",")[1]);
            }
            // Returning true consumes the long press so no normal click follows it.
            return true;
        }
    }

    /**
     * 插入@
     * @param nickName nickName
     */
    private void insertMention(String nickName) {
        // The trailing space ends the mention so the user can keep typing the message.
        callFriends.insertText("@" + nickName + " ");
    }


    /**
     * 声音消息的播放
     * @param content imageView
     * @param message message
     * @param position position
     */
    private void playVoice(final ImageView content, final ChatMessage message, final int position) {
        // A tap while any voice is playing only stops it, even if the tap was on another row; a
        // second tap is needed to start the new clip.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // The previously playing row is refreshed so its animated icon returns to the still
            // image.
            notifyItemChanged(playingPosition, content);
            stopPlaying();
        } else {
            // The position is recorded before playback so a later stop can refresh the right row.
            playingPosition = position;

            if (message.isMeSend()) {
                Glide.b(context).a(R.drawable.voice_me_gif).a(content);
            } else {
                Glide.b(context).a(R.drawable.voice_other_gif).a(content);
            }

            // A new player is created on each start; stopPlaying releases it and sets the field to
            // null, which is what the check above relies on.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    if (message.isMeSend()) {
                        // Only voice sent by the current user reports the end to the fragment on
                        // natural completion; both kinds reset the icon.
                        fragmentCallback.onVoiceEnd();
                        content.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.voice_me_gif));
                    } else {
                        content.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.voice_other_gif));
                    }
                }
            });

            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(message.getContent());
                // Preparation is asynchronous, so playback and the start callback happen in
                // onPrepared rather than here.
                mediaPlayer.prepareAsync();
                mediaPlayer.setLooping(false);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        LogUtil.debug("setOnPreparedListener", "Prepared----完成");
                        // autoScroll is passed so the fragment can decide whether to scroll while
                        // the clip plays.
                        fragmentCallback.onVoiceStart(autoScroll);
                        mp.start();
                    }
                });
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 停止播放声音
     */
    public void stopPlaying() {
        // Safe to call repeatedly: after the first call the player is null and nothing happens.
        if (mediaPlayer != null) {
            fragmentCallback.onVoiceEnd();
            mediaPlayer.stop();
            // The player is released and cleared so no native resources stay held and the next
            // play builds a fresh one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 展示弹窗
     *
     * @param flag         撤回或删除
     * @param msgTxtUser   msgTxtUser
     * @param location     location
     * @param message      message
     * @param negativeY    negativeY
     * @param position     position
     * @param render       render
     * @param traslateList traslateList
     */
    private void showPopupMenu(final boolean flag, final View msgTxtUser, int[] location, final ChatMessage message, final int negativeY, final int position, final RelativeLayout render, final ListViewForScrollView traslateList) {
        float x = location[0];
        float y = location[1];

        String str = context.getResources().getString(R.string.delete);
        Bitmap deleteBm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_delete_message);

        // flag selects whether the third item may become recall; without it the item always stays
        // delete.
        if (flag) {
            long currentTime = System.currentTimeMillis();
            long setTime = MessageTimeUtil.toMillis(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
            // Messages older than two minutes (120000 ms) can only be deleted; newer ones own
            // messages offer recall instead, with its own icon and label.
            if ((currentTime - setTime) > 120000) {  //如果消息超过两分钟
                str = context.getResources().getString(R.string.delete);
            } else {
                deleteBm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.msg_back);
                str = context.getResources().getString(R.string.msg_back);
            }
        }

        List<TipMenuItem> tipMenuItems = new ArrayList<>();
        tipMenuItems.add(new TipMenuItem(context.getResources().getString(R.string.copy),
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_copy_message), context));
        tipMenuItems.add(new TipMenuItem("转发",
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.forward_icon), context));
        tipMenuItems.add(new TipMenuItem(str, deleteBm, context));
        tipMenuItems.add(new TipMenuItem(context.getResources().getString(R.string.translate),
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_translate_mesage), context));
        tipMenuItems.add(new TipMenuItem("引用",
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.chat_quote), context));
        tipMenuItems.add(new TipMenuItem("多选",
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_multi_select_icon), context));
        // The tip view is anchored horizontally at the centre of the tapped view and vertically at
        // its top offset by negativeY, so a view at x=100 with width 200 and negativeY=-80 puts
        // the anchor at (200, y-80).
        FunctionTipView.Builder windowsTip = new FunctionTipView.Builder(context, rootView, (int) (x + msgTxtUser.getWidth() / 2), (int) (y + negativeY));
        windowsTip.setItems(tipMenuItems).setListener(new FunctionTipView.OnTipItemClickListener() {
            @Override
            public void onItemClick(String content, int pos) {
                // pos is the index into tipMenuItems as built above: 0 copy, 1 forward, 2 delete
                // or recall, 3 translate, 4 quote, 5 multi-select; reordering the list changes
                // which branch each item runs.
                if (pos == 0) {
                    ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(message.getContent());

                } else if (pos == 2) {
                    // Slot 2 is told apart by its label, so this comparison depends on the same
                    // string resources used when the menu was built.
                    if (content.equals(context.getResources().getString(R.string.msg_back))) {

                        // 撤回消息操作
                        long currentTime = System.currentTimeMillis();
                        long setTime = MessageTimeUtil.toMillis(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");

                        // The age is checked again on click because time passes while the menu is
                        // open; a message that crosses two minutes after showing "recall" takes
                        // this branch instead of being recalled.
                        if ((currentTime - setTime) > 120000) {  //如果消息超过两分钟

                            MessageDialog dialog = new MessageDialog(context);

                            dialog.setCallback(new MessageDialog.DialogCallback() {
                                @Override
                                public void onConfirm() {
                                }

                            });
                            dialog.show();

                        } else {
                            // Type 9 marks the message as recalled before it is re-sent, so the
                            // re-sent copy carries the recalled type.
                            message.setMessageType(9);
                            if (message.isMulti()) {
                                ((MultiChatFragment) fragment).sendMessage(message.getContent(), true, message);
                            } else {
                                ((ChatFragment) fragment).sendMessage(message.getContent(), true, message);
                            }
                            // Only when the recalled message is the last one in the list does the
                            // conversation summary need its type updated; position 0 is excluded
                            // here as well.
                            if (position == getMessages().size() - 1 && position != 0) {
                                ChatRecord chatRecord = MessageDatabase.getInstance().getDao().queryOne(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);

                                chatRecord.setmMessageType(message.getMessageType());
                                MessageDatabase.getInstance().getDao().update(chatRecord);
                                EventBus.getDefault().post(chatRecord);
                            }
                        }

                    } else if (content.equals(context.getResources().getString(R.string.delete))) {
                        // Deleting the last message of a list with more than one entry makes the
                        // previous message the new conversation summary, so its type, content,
                        // send state and, for group chats, nickname are copied into the record
                        // before removal.
                        if (position == getMessages().size() - 1 && position != 0) {
                            ChatRecord chatRecord = MessageDatabase.getInstance().getDao().queryOne(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                            chatRecord.setLastMessage(((ChatMessage) getMessages().get(position - 1)).getMessageType(), ((ChatMessage) getMessages().get(position - 1)).getContent());
                            if (((ChatMessage) getMessages().get(position - 1)).isMulti()) {
                                String[] data = ((ChatMessage) getMessages().get(position - 1)).getMoreMsg().split(",");
                                // moreMsg is split on commas and the nickname is taken from index
                                // 1 only when there are more than two parts; otherwise the
                                // nickname is cleared.
                                chatRecord.setFriendNickname(data.length > 2 ? data[1] : "");
                            }
                            chatRecord.setmMessageType(((ChatMessage) getMessages().get(position - 1)).getMessageType());
                            chatRecord.setSendOk(((ChatMessage) getMessages().get(position - 1)).isSendOk());
                            MessageDatabase.getInstance().getDao().update(chatRecord);
                            MessageDatabase.getInstance().getDao().delete(message);
                            getMessages().remove(position);
                            notifyItemRemoved(position);
                            // After removing an item, every later row shifts up one place, so
                            // their bound positions are refreshed from the removed index to the
                            // end.
                            notifyItemRangeChanged(position, getMessages().size() - position);

                            EventBus.getDefault().post(chatRecord);
                        } else if (getMessages().size() == 1 && position == 0) { //只有一条消息
                            ChatRecord chatRecord = MessageDatabase.getInstance().getDao().queryOne(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                            chatRecord.setLastMessage(message.getMessageType(), "");
                            chatRecord.setSendOk(true);
                            MessageDatabase.getInstance().getDao().update(chatRecord);
                            MessageDatabase.getInstance().getDao().delete(message);
                            getMessages().remove(position);
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, getMessages().size() - position);
                            EventBus.getDefault().post(chatRecord);

                        } else {
                            MessageDatabase.getInstance().getDao().delete(message);
                            getMessages().remove(position);
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, getMessages().size() - position);
                        }
                    }
                } else if (pos == 3) {
                    final TranslateClient client = new TranslateClient("YOUR_APP_ID", "YOUR_SECRET_KEY");
                    if (NetworkUtil.isNetworkAvailable()) {
                        // Translation makes a network call, so it runs on a new thread, and every
                        // view change goes back through runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Locale locale = LocaleUtil.getLocale(PreferenceUtil.getInstance("setting").getString("user_language"));
                                locale.getDisplayLanguage();
                                String language = locale.getLanguage();
                                // Traditional Chinese is sent as "cht"; every other locale passes
                                // its plain language code.
                                String la = locale.toString().equals("zh_TW") ? "cht" : language;
                                final String resultStr = client.translate(message.getContent(), "auto", la);
                                // The raw result string, null included, is stored on the message
                                // and saved before it is checked.
                                message.setTransResult(resultStr);
                                MessageDatabase.getInstance().getDao().update(message);
                                if (resultStr != null) {

                                    final List translate = JSON.parseObject(resultStr, TransResult.class).getTrans_result();

                                    // The translation panel is shown only when the parsed result
                                    // holds at least one entry; an empty list shows nothing and no
                                    // toast.
                                    if (translate != null && translate.size() > 0) {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                render.setVisibility(View.VISIBLE);

                                                chatItemMenu = new ChatItemMenu(translate, context, flag);
                                                traslateList.setAdapter(chatItemMenu);

                                            }
                                        });
                                    }
                                } else {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "翻译失败！", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }

                            }
                        }).start();
                    } else {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "网络不可用", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                } else if (pos == 4) {
                    if (message.isMulti()) {
                        ((MultiChatFragment) fragment).quoteMessage(message);
                    } else {
                        ((ChatFragment) fragment).quoteMessage(message);
                    }
                } else if (pos == 1) {

                    ForwardImageFragment forwardImageFragment = new ForwardImageFragment();
                    Bundle bundle = new Bundle();
                    // The whole message list is passed with the tapped position, so the forward
                    // screen can find the chosen item itself.
                    bundle.putSerializable("Photos", (Serializable) getMessages());
                    bundle.putInt("Position", position);
                    forwardImageFragment.setArguments(bundle);
                    fragment.getFragmentHost().addFragment(forwardImageFragment);

                } else if (pos == 5) {
                    // Multi-select mode affects every row, so the whole data set is rebound and
                    // other listeners are told through the event bus.
                    selectMode = true;
                    notifyDataSetChanged();
                    EventBus.getDefault().post(new MessageEvent("selectMore"));
                }
            }

            @Override
            public void onDismiss() {
            }
        }).show();
    }
}

package com.zentaria.dallas_mo.message.adapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import com.bumptech.glide.request.g;
import com.zentaria.dallas_core.bean.MessageEvent;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.database.msgdatabase.MessageDatabase;
import com.zentaria.dallas_core.ui.view.FunctionTipView;
import com.zentaria.dallas_core.ui.view.TipMenuItem;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.HeaderAndFooterAdapter;
import com.zentaria.dallas_core.util.dialog.MessageDialog;
import com.zentaria.dallas_core.util.msgutil.MessageTimeUtil;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.BaseMsgFragment;
import com.zentaria.dallas_mo.message.ChatFragment;
import com.zentaria.dallas_mo.message.ForwardImageFragment;
import com.zentaria.dallas_mo.message.MultiChatFragment;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.greenrobot.eventbus.EventBus;

public class ChatAdapterTest extends HeaderAndFooterAdapter {
    private boolean loading = false;
    private boolean loadingMore = false;
    g requestOptions = g.a(roundedTransform);
    private Context context;
    private ViewGroup rootView;
    private int playingPosition = -1;
    public MediaPlayer mediaPlayer;
    private ImageView thumbView;

    private boolean selectMode;
    private AudioManager audioManager;
    private BaseMsgFragment.FragmentCallback fragmentCallback;

    private BaseMsgFragment fragment;
    protected ChatUser chatUser;

    private class MessageLongClickListener implements View.OnLongClickListener {
        private ChatMessage message;

        public MessageLongClickListener(ChatMessage message) {
            this.message = message;
        }

        @Override
        public boolean onLongClick(View v) {
            // for another member's group message, hand over the sender name kept in moreMsg
            if (!message.isMeSend() && message.isMulti()) {
                ChatAdapterTest.this.mentionSender(message.getMoreMsg().split(",")[1]);
            }
            return true;
        }
    }

    /**
     * Builds the full long-press menu for a chat bubble: the item order is forward,
     * delete-or-recall, quote, multi-select, and onItemClick dispatches purely on that position
     * (0..3), so reordering the addItem calls changes what each tap does.
     */
    private void showMessageMenu2(final boolean isRemove, final View view, final int[] location, final ChatMessage message, int sy, final int index) {
        final float x = location[0];
        final float y = location[1];
        String reBack = context.getResources().getString(R.string.delete);
        Bitmap reBackBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_delete_message);
        if (isRemove) {
            // Messages are recallable for two minutes after their send time (2 * 60 * 1000 =
            // 120000 ms); once older, the second menu item stays "delete" and uses the delete
            // icon.
            long interval = System.currentTimeMillis() - MessageTimeUtil.parseMillis(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
            if (interval > 2 * 60 * 1000) {
                reBack = context.getResources().getString(R.string.delete);
            } else {
                reBackBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.msg_back);
                reBack = context.getResources().getString(R.string.msg_back);
            }
        }
        // The menu is anchored horizontally at the bubble's centre (screen x plus half the view
        // width) and vertically at the bubble's top plus the caller's offset sy.
        new FunctionTipView.Builder(context, rootView, (int) (x + view.getWidth() / 2), (int) (y + sy))
                .addItem(new TipMenuItem("转发", BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.forward_icon), context))
                .addItem(new TipMenuItem(reBack, reBackBitmap, context))
                .addItem(new TipMenuItem("引用", BitmapFactory.decodeResource(context.getResources(), R.mipmap.chat_quote), context))
                .addItem(new TipMenuItem("多选", BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_multi_select_icon), context))
                .setOnItemClickListener(new FunctionTipView.OnTipItemClickListener() {

                    @Override
                    public void onItemClick(String result, int pos) {
                        if (pos == 1) {
                            if (result.equals(context.getResources().getString(R.string.msg_back))) {
                                // The age is checked again at tap time because the menu can stay
                                // open past the two-minute limit; a recall that has become too
                                // late shows the dialog instead of recalling.
                                long interval = System.currentTimeMillis() - MessageTimeUtil.parseMillis(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
                                if (interval > 2 * 60 * 1000) {
                                    MessageDialog messageDialog = new MessageDialog(context);
                                    messageDialog.setCallback(new MessageDialog.DialogCallback() {
                                        @Override
                                        public void onConfirm() {
                                        }
                                    });
                                    messageDialog.show();
                                } else {
                                    // Marks the message as recalled locally (type 9) before the
                                    // fragment sends the recall, so the same object carries the
                                    // new type into the conversation record below.
                                    message.setMessageType(9);
                                    // The fragment is cast by the message's own multi flag, so a
                                    // group message must only reach this adapter from a
                                    // MultiChatFragment and a one-to-one message only from a
                                    // ChatFragment, or the cast throws.
                                    if (message.isMulti()) {
                                        ((MultiChatFragment) fragment).recallMessage(message);
                                    } else {
                                        ((ChatFragment) fragment).recallMessage(message);
                                    }
                                    // The conversation record is touched only when the recalled
                                    // message is the last one in the list; index 0 is excluded
                                    // even when it is the only message, so a lone message recalled
                                    // leaves the record untouched.
                                    if (index == getDataList().size() - 1 && index != 0) {
                                        ChatRecord chatRecord = MessageDatabase.getInstance().getDao().queryFirst(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                        chatRecord.setmMessageType(message.getMessageType());
                                        MessageDatabase.getInstance().getDao().update(chatRecord);
                                        EventBus.getDefault().post(chatRecord);
                                    }
                                }
                            } else if (result.equals(context.getResources().getString(R.string.delete))) {
                                getDataList();
                                // Deleting the newest message makes the one before it (index - 1)
                                // the conversation's last message, so its type, content, sender
                                // and send state are copied into the record before the row goes
                                // away.
                                if (index == getDataList().size() - 1 && index != 0) {
                                    ChatRecord chatRecord = MessageDatabase.getInstance().getDao().queryFirst(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                    chatRecord.setLastMessage(((ChatMessage) getDataList().get(index - 1)).getMessageType(), ((ChatMessage) getDataList().get(index - 1)).getContent());
                                    if (((ChatMessage) getDataList().get(index - 1)).isMulti()) {
                                        // For group messages moreMsg is a comma list with the
                                        // sender name in slot 1, matching the long-press mention;
                                        // it is used only when the list has more than two entries,
                                        // otherwise the nickname is cleared.
                                        String[] names = ((ChatMessage) getDataList().get(index - 1)).getMoreMsg().split(",");
                                        if (names.length > 2) {
                                            chatRecord.setFriendNickname(names[1]);
                                        } else {
                                            chatRecord.setFriendNickname("");
                                        }
                                    }
                                    chatRecord.setmMessageType(((ChatMessage) getDataList().get(index - 1)).getMessageType());
                                    chatRecord.setSendOk(((ChatMessage) getDataList().get(index - 1)).isSendOk());
                                    MessageDatabase.getInstance().getDao().update(chatRecord);
                                    // The record is saved before the message row is deleted and
                                    // before the list changes, because index - 1 must still point
                                    // at the new last message while it is being read.
                                    MessageDatabase.getInstance().getDao().delete(message);
                                    getDataList().remove(index);
                                    notifyItemRemoved(index);
                                    // After removing one row, every following row shifts up by
                                    // one, so their bound positions are refreshed from index to
                                    // the end of the list.
                                    notifyItemRangeChanged(index, getDataList().size() - index);
                                    EventBus.getDefault().post(chatRecord);
                                } else if (getDataList().size() == 1 && index == 0) {
                                    ChatRecord chatRecord = MessageDatabase.getInstance().getDao().queryFirst(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                    chatRecord.setLastMessage(message.getMessageType(), "");
                                    chatRecord.setSendOk(true);
                                    MessageDatabase.getInstance().getDao().update(chatRecord);
                                    MessageDatabase.getInstance().getDao().delete(message);
                                    getDataList().remove(index);
                                    notifyItemRemoved(index);
                                    notifyItemRangeChanged(index, getDataList().size() - index);
                                    EventBus.getDefault().post(chatRecord);
                                } else {
                                    MessageDatabase.getInstance().getDao().delete(message);
                                    getDataList().remove(index);
                                    notifyItemRemoved(index);
                                    notifyItemRangeChanged(index, getDataList().size() - index);
                                }
                            }
                        } else if (pos == 0) {
                            ForwardImageFragment forwardImageFragment = new ForwardImageFragment();
                            Bundle bundle = new Bundle();
                            // The whole list is handed over together with the tapped position, so
                            // the forward screen receives every message and picks one out by
                            // index; the cast needs the data list to be Serializable.
                            bundle.putSerializable("Photos", (Serializable) getDataList());
                            bundle.putInt("Position", index);
                            forwardImageFragment.setArguments(bundle);
                            fragment.getParentDelegate().start(forwardImageFragment);
                        } else if (pos == 2) {
                            if (message.isMulti()) {
                                ((MultiChatFragment) fragment).quoteMessage(message);
                            } else {
                                ((ChatFragment) fragment).quoteMessage(message);
                            }
                        } else if (pos == 3) {
                            // Switching into multi-select redraws every row so each can show its
                            // selection state, then broadcasts "selectMore" for the hosting
                            // screen.
                            selectMode = true;
                            notifyDataSetChanged();
                            MessageEvent messageEvent = new MessageEvent("selectMore");
                            EventBus.getDefault().post(messageEvent);
                        }
                    }

                    @Override
                    public void onDismiss() {

                    }


                }).show();
    }

    /**
     * A shorter version of the menu with only forward and delete-or-recall, so positions 0 and 1
     * mean the same as in the full menu and the fragment's recallSimpleMessage is used instead.
     */
    private void showSimpleMessageMenu(final boolean isRemove, final View view, final int[] location, final ChatMessage message, int sy, final int index) {
        final float x = location[0];
        final float y = location[1];
        String reBack = context.getResources().getString(R.string.delete);
        Bitmap reBackBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_delete_message);
        if (isRemove) {
            long interval = System.currentTimeMillis() - MessageTimeUtil.parseMillis(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
            if (interval > 2 * 60 * 1000) {
                reBack = context.getResources().getString(R.string.delete);
            } else {
                reBackBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.msg_back);
                reBack = context.getResources().getString(R.string.msg_back);
            }
        }
        new FunctionTipView.Builder(context, rootView, (int) (x + view.getWidth() / 2), (int) (y + sy))
                .addItem(new TipMenuItem("转发", BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.forward_icon), context))
                .addItem(new TipMenuItem(reBack, reBackBitmap, context))
                .setOnItemClickListener(new FunctionTipView.OnTipItemClickListener() {

                    @Override
                    public void onItemClick(String result, int pos) {
                        if (pos == 1) {
                            if (result.equals(context.getResources().getString(R.string.msg_back))) {
                                // The age is checked again here for the same reason as in the full
                                // menu: the limit may pass while the menu is open.
                                long interval = System.currentTimeMillis() - MessageTimeUtil.parseMillis(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
                                if (interval > 2 * 60 * 1000) {
                                    MessageDialog messageDialog = new MessageDialog(context);
                                    messageDialog.setCallback(new MessageDialog.DialogCallback() {
                                        @Override
                                        public void onConfirm() {
                                        }
                                    });
                                    messageDialog.show();
                                } else {
                                    message.setMessageType(9);
                                    if (message.isMulti()) {
                                        ((MultiChatFragment) fragment).recallSimpleMessage(message);
                                    } else {
                                        ((ChatFragment) fragment).recallSimpleMessage(message);
                                    }
                                    // As in the full menu, the record follows a recall only when
                                    // the message is the last one and not at index 0.
                                    if (index == getDataList().size() - 1 && index != 0) {
                                        ChatRecord chatRecord = MessageDatabase.getInstance().getDao().queryFirst(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                        chatRecord.setmMessageType(message.getMessageType());
                                        MessageDatabase.getInstance().getDao().update(chatRecord);
                                        EventBus.getDefault().post(chatRecord);
                                    }
                                }
                            } else if (result.equals(context.getResources().getString(R.string.delete))) {
                                getDataList();
                                // Same order as the full menu: copy the previous message into the
                                // record and save it before deleting the row and shrinking the
                                // list.
                                if (index == getDataList().size() - 1 && index != 0) {
                                    ChatRecord chatRecord = MessageDatabase.getInstance().getDao().queryFirst(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                    chatRecord.setLastMessage(((ChatMessage) getDataList().get(index - 1)).getMessageType(), ((ChatMessage) getDataList().get(index - 1)).getContent());
                                    if (((ChatMessage) getDataList().get(index - 1)).isMulti()) {
                                        String[] names = ((ChatMessage) getDataList().get(index - 1)).getMoreMsg().split(",");
                                        if (names.length > 2) {
                                            chatRecord.setFriendNickname(names[1]);
                                        } else {
                                            chatRecord.setFriendNickname("");
                                        }
                                    }
                                    chatRecord.setmMessageType(((ChatMessage) getDataList().get(index - 1)).getMessageType());
                                    chatRecord.setSendOk(((ChatMessage) getDataList().get(index - 1)).isSendOk());
                                    MessageDatabase.getInstance().getDao().update(chatRecord);
                                    MessageDatabase.getInstance().getDao().delete(message);
                                    getDataList().remove(index);
                                    notifyItemRemoved(index);
                                    notifyItemRangeChanged(index, getDataList().size() - index);
                                    EventBus.getDefault().post(chatRecord);
                                } else if (getDataList().size() == 1 && index == 0) {
                                    ChatRecord chatRecord = MessageDatabase.getInstance().getDao().queryFirst(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                    chatRecord.setLastMessage(message.getMessageType(), "");
                                    chatRecord.setSendOk(true);
                                    MessageDatabase.getInstance().getDao().update(chatRecord);
                                    MessageDatabase.getInstance().getDao().delete(message);
                                    getDataList().remove(index);
                                    notifyItemRemoved(index);
                                    notifyItemRangeChanged(index, getDataList().size() - index);
                                    EventBus.getDefault().post(chatRecord);
                                } else {
                                    MessageDatabase.getInstance().getDao().delete(message);
                                    getDataList().remove(index);
                                    notifyItemRemoved(index);
                                    notifyItemRangeChanged(index, getDataList().size() - index);
                                }
                            }
                        } else if (pos == 0) {
                            ForwardImageFragment forwardImageFragment = new ForwardImageFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("Photos", (Serializable) getDataList());
                            bundle.putInt("Position", index);
                            forwardImageFragment.setArguments(bundle);
                            fragment.getParentDelegate().start(forwardImageFragment);
                        }
                    }

                    @Override
                    public void onDismiss() {

                    }


                }).show();
    }

    /**
     * Speaker on plays voice messages through the loudspeaker in normal mode; speaker off routes
     * them to the earpiece by entering a communication mode.
     */
    public void setSpeakerOn(boolean isSpeakerOn) {
        if (isSpeakerOn) {
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            audioManager.setSpeakerphoneOn(false);//关闭扬声器
            //把声音设定成Earpiece（听筒）出来
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }
    }

    public void setFaceCallback(BaseMsgFragment.FragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    public boolean isUrl(String url) {
        String regex = "(((https|http)?://)?([a-z0-9]+[.])|(www.))"
                + "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]{0,}+|/?)";//设置正则表达式
        Pattern pat = Pattern.compile(regex.trim());
        Matcher mat = pat.matcher(url.trim());
        boolean rs = mat.matches();
        return rs;
    }

    /**
     * Images wider than 800 px are shrunk to one eighth on each side, e.g. 1600x1200 becomes
     * 200x150; narrower images, and null, come back as given.
     */
    private Bitmap scaleBitmap(Bitmap origin) {
        if (origin == null) {
            return null;
        }
        Bitmap newBM = origin;
        int width = origin.getWidth();
        int height = origin.getHeight();
        if (width > 800) {//压缩大图
            Log.e("width", "width" + ":" + width);
            Log.e("height", "height" + ":" + height);
            Log.d("wersdf","width:"+width+",height:"+height);
            int newWidth = width / 8;
            int newHeight = height / 8;
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            Log.d("wersdf","scaleWidth:"+scaleWidth+",scaleHeight:"+scaleHeight);
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // Bitmap.createBitmap returns a new scaled bitmap and leaves the original as it was.
            newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
            int newWidth2 = newBM.getWidth();
            int newHeight2 = newBM.getHeight();
            Log.e("newWidth", "newWidth" + newBM.getWidth());
            Log.e("newHeight", "newHeight" + newBM.getHeight());
            Log.d("wersdf","newWidth:"+newBM.getWidth()+",newHeight:"+newBM.getHeight());
        }
        return newBM;
    }

    /**
     * Closes the stream quietly: null is ignored and a failure while closing is swallowed.
     */
    public static void closeStream(InputStream inputStream){
        if (inputStream!=null){
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * The text is set only after layout, because the TextView's width is 0 until it has been
     * measured; an empty rawString leaves the view untouched.
     */
    public void setEllipsizedText(final Context context, final TextView view, final int maxLine, final String rawString,
                                  final String tailString, final int color, final boolean isFull) {

        if (!TextUtils.isEmpty(rawString)) {
            //界面绘制完成后获取textview宽高
            ViewTreeObserver vto = view.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (isFull) {
                        view.setText(rawString);
                    } else {
                        int textViewWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
                        TextPaint textPaint = view.getPaint();
                        // The space left for text is the inner width times the line count minus
                        // room for the tail, e.g. 300 px wide, 2 lines and a 3-char tail at 14 px
                        // text size gives 600 - 42 = 558 px.
                        float totalWidth = textViewWidth * maxLine;//最大行数下的总宽度
                        // The tail's width is estimated as one text size per character, not
                        // measured with the paint.
                        float textTailWidth = tailString.length() * view.getTextSize();//省略的字符宽度

                        float wordWidth = totalWidth - textTailWidth;
                        String editString = TextUtils.ellipsize(rawString, textPaint, wordWidth, TextUtils.TruncateAt.END).toString();

                        //判断是显示成多行带省略……, 还是一行显示
                        if (editString.length() < rawString.length()) {
                            editString = editString + tailString;
                            SpannableStringBuilder builder = new SpannableStringBuilder(editString);
                            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), editString.length() - tailString.length(), editString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            view.setText(builder);
                        } else {
                            view.setText(rawString);
                        }
                    }//isFull
                    // The listener removes itself after the first layout so the text is computed
                    // once and not again on each later layout pass; older platforms have only the
                    // older-named removal method.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
    }

    public void setShowSenderName(boolean showSenderName) {
        loading = showSenderName;
    }

    /**
     * Pausing while a voice message plays stops it and redraws that row so its playing state is
     * cleared; stopping happens only when loadingMore is false at that point.
     */
    public void setPaused(boolean paused) {

        loadingMore = paused;
        // playingPosition starts at -1, so a player that is still playing is expected to have set
        // it to a valid row before this notify is reached.
        if (mediaPlayer != null && mediaPlayer.isPlaying() && !loadingMore) {
            stopPlaying();
            notifyItemChanged(playingPosition, thumbView);
        }
    }
}

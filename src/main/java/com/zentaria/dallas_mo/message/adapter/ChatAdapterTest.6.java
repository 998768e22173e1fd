package com.zentaria.dallas_mo.message.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.HeaderAndFooterAdapter;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.ViewHolder;
import com.zentaria.dallas_core.util.log.LogUtil;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.view.MyLinearLayout;
import com.zentaria.dallas_mo.view.ListViewForScrollView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;

/**
 * Adapter for chat message rows. Each inner holder class binds one row type, in a "Me" (sent) or
 * "Receiver" (received) variant.
 */
public class ChatAdapterTest extends HeaderAndFooterAdapter
{
    private Context context;
    public MediaPlayer mediaPlayer;
    private ProgressDialog progressDialog;
    /**
     * This Handler has no Looper argument, so it uses the Looper of the thread that builds the
     * adapter. Build the adapter on the main thread so the Toast below can be shown.
     */
    private Handler errorHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Only what 0X08 (download failed) shows a Toast. Any other code, including the 0X10
            // success message from DownloadThread, gets no action here.
            switch (msg.what) {
                case 0X08:
                    Toast.makeText(context, "下载失败！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    // Downloads url into filePath and reports the result to the adapter's handler
    public class DownloadThread extends Thread {
        private String url;
        private String filePath;
        ChatAdapterTest adapter;
        @Override
        public void run() {
            super.run();

            InputStream is = null;
            RandomAccessFile saveFile = null;
            try {
                URL url1 = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                conn.setRequestMethod("GET");
                // Only a read timeout is set, at 5000 ms between reads. The connect phase uses the
                // connection's default timeout.
                conn.setReadTimeout(5000);
                // getResponseCode() performs the request. Network errors are thrown from here and
                // reach the catch blocks below.
                int code = conn.getResponseCode();

                // The download directory is created for every response code, before the 200 check.
                // The return value of mkdirs() is not checked.
                File file = new File(com.zentaria.dallas_core.app.AppConfig.Paths.FILE_DIR);
                if (!file.exists()) {
                    file.mkdirs();
                }

                // Any status other than 200 writes nothing and sends no message. The only visible
                // effect is the dialog dismissal in finally.
                if (code == 200) {
                    is = conn.getInputStream();
                    //将数据写入文件
                    saveFile = new RandomAccessFile(filePath, "rwd");
                    // Each read fills at most 3 * 1024 = 3072 bytes. A 10000-byte body takes at
                    // least four writes: 3072, 3072, 3072 and 784.
                    byte[] buffer = new byte[3 * 1024];
                    int len = -1;
                    while ((len = is.read(buffer)) != -1) {
                        if (len < 0) {
                            LogUtil.log("len = " + len);
                        }
                        saveFile.write(buffer, 0, len);
                    }
                    Message message = Message.obtain();
                    message.what = 0X10;
                    message.obj = filePath;
                    // Success is reported through the same handler as failures, with what = 0X10
                    // and the file path in obj.
                    adapter.errorHandler.sendMessage(message);
                    saveFile.close();
                    saveFile.close();
                }

            } catch (SocketException e) {
                e.printStackTrace();
                if (adapter.progressDialog != null) {
                    adapter.progressDialog.dismiss();
                    adapter.progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Message message = Message.obtain();
                message.what = 0X08;
                message.obj = filePath;
                adapter.errorHandler.sendMessage(message);
            } finally {
                // The file and the stream are closed here on every path. This covers an exception
                // thrown partway through the copy loop.
                if (null != saveFile) {
                    try {
                        saveFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != is) {
                    closeStream(is);
                }
                // The dialog is dismissed and the field is cleared on every exit path. The null
                // check makes this harmless after the SocketException branch has already done it.
                if (adapter.progressDialog != null) {
                    adapter.progressDialog.dismiss();
                    adapter.progressDialog = null;
                }
            }
        }

    }

    /**
     * Holder for a complaint notice sent by this user. It holds only a time label and a notice
     * label.
     */
    public class ChatViewComplaintMeHolder extends ViewHolder {
        public TextView msgTimeView;
        public TextView noticeView;

        public ChatViewComplaintMeHolder(View itemView) {
            super(itemView);
            msgTimeView = (TextView) itemView.findViewById(R.id.tv_chat_msg_time);
            noticeView = (TextView) itemView.findViewById(R.id.tv_chat_notice_msg);
        }
    }


    /**
     * Holder for a received complaint notice. It uses the same two view ids as the sent variant.
     */
    public class ChatViewComplaintReceiverHolder extends ViewHolder {

        public TextView msgTimeView;
        public TextView noticeView;

        public ChatViewComplaintReceiverHolder(View itemView) {
            super(itemView);
            msgTimeView = (TextView) itemView.findViewById(R.id.tv_chat_msg_time);
            noticeView = (TextView) itemView.findViewById(R.id.tv_chat_notice_msg);
        }
    }

    /**
     * The four ServiceTips holders that use ly_tips all look up the same view ids. Their layouts
     * must define those ids, or the fields stay null.
     */
    public class ChatViewServiceTips04ReceiverHolder extends ViewHolder {

        public TextView timeText;
        public LinearLayout tipsLayout;
        public TextView text1;
        public TextView text2;
        public TextView tipsTitle;
        public TextView tipsSubTitle;
        public ListViewForScrollView tipsList;
        public TextView tipsDetail;

        public ChatViewServiceTips04ReceiverHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_chat_msg_time);
            tipsLayout = (LinearLayout) itemView.findViewById(R.id.ly_tips);
            text1 = (TextView) itemView.findViewById(R.id.tv_tx1);
            text2 = (TextView) itemView.findViewById(R.id.tv_tx2);
            tipsTitle = (TextView) itemView.findViewById(R.id.tv_tips_title);
            tipsSubTitle = (TextView) itemView.findViewById(R.id.tv_tips_sub_title);
            tipsList = (ListViewForScrollView) itemView.findViewById(R.id.list_tips);
            tipsDetail = (TextView) itemView.findViewById(R.id.tv_tips_detail);
        }
    }

    public class ChatViewServiceTips03ReceiverHolder extends ViewHolder {

        public TextView timeText;
        public LinearLayout tipsLayout;
        public TextView text1;
        public TextView text2;
        public TextView tipsTitle;
        public TextView tipsSubTitle;
        public ListViewForScrollView tipsList;
        public TextView tipsDetail;

        public ChatViewServiceTips03ReceiverHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_chat_msg_time);
            tipsLayout = (LinearLayout) itemView.findViewById(R.id.ly_tips);
            text1 = (TextView) itemView.findViewById(R.id.tv_tx1);
            text2 = (TextView) itemView.findViewById(R.id.tv_tx2);
            tipsTitle = (TextView) itemView.findViewById(R.id.tv_tips_title);
            tipsSubTitle = (TextView) itemView.findViewById(R.id.tv_tips_sub_title);
            tipsList = (ListViewForScrollView) itemView.findViewById(R.id.list_tips);
            tipsDetail = (TextView) itemView.findViewById(R.id.tv_tips_detail);
        }
    }

    public class ChatViewServiceTips02ReceiverHolder extends ViewHolder {

        public TextView timeText;
        public LinearLayout tipsLayout;
        public TextView text1;
        public TextView text2;
        public TextView tipsTitle;
        public TextView tipsSubTitle;
        public ListViewForScrollView tipsList;
        public TextView tipsDetail;

        public ChatViewServiceTips02ReceiverHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_chat_msg_time);
            tipsLayout = (LinearLayout) itemView.findViewById(R.id.ly_tips);
            text1 = (TextView) itemView.findViewById(R.id.tv_tx1);
            text2 = (TextView) itemView.findViewById(R.id.tv_tx2);
            tipsTitle = (TextView) itemView.findViewById(R.id.tv_tips_title);
            tipsSubTitle = (TextView) itemView.findViewById(R.id.tv_tips_sub_title);
            tipsList = (ListViewForScrollView) itemView.findViewById(R.id.list_tips);
            tipsDetail = (TextView) itemView.findViewById(R.id.tv_tips_detail);
        }
    }

    /**
     * Holder for a received text-style tips message. It includes a translation list and a
     * quoted-text label.
     */
    public class ChatViewServiceTips01ReceiverHolder extends ViewHolder {

        public TextView timeText;
        public CheckBox checkBox;
        public ImageView avatar;
        public TextView usernameText;
        public TextView nickNameText;
        public TextView contentText;
        private TextView quoteText;
        private LinearLayout contentLayout;
        public ListViewForScrollView translateList;
        public RelativeLayout translateLayout;

        public ChatViewServiceTips01ReceiverHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_chat_msg_time);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_more);
            avatar = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
            usernameText = (TextView) itemView.findViewById(R.id.tv_chat_msg_username);
            nickNameText = (TextView) itemView.findViewById(R.id.tv_chat_msg_usernick_name);
            contentText = (TextView) itemView.findViewById(R.id.tv_chat_msg_content_text);
            translateList = (ListViewForScrollView) itemView.findViewById(R.id.list_translate);
            translateLayout = (RelativeLayout) itemView.findViewById(R.id.lin_tranalate);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_chat_msg_content_layout);
            quoteText = (TextView) itemView.findViewById(R.id.tx_quote);
        }
    }

    /**
     * Holder for a sent bundle of several messages, shown as a title, a list and a detail line.
     */
    public class ChatViewMoreMeHolder extends ViewHolder {
        public TextView timeText;
        public CheckBox checkBox;
        public ImageView avatar;
        public MyLinearLayout moreLayout;
        public TextView moreTitle;
        public ListViewForScrollView moreList;
        public TextView moreDetail;
        public ChatViewMoreMeHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_chat_msg_time);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_more);
            avatar = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
            moreLayout = (MyLinearLayout) itemView.findViewById(R.id.ly_more_messages);
            // This call runs inside the constructor. The layout must contain ly_more_messages, or
            // building the holder throws a NullPointerException.
            moreLayout.setChildClickable(false);
            moreTitle = (TextView) itemView.findViewById(R.id.tv_more_messages_title);
            moreList = (ListViewForScrollView) itemView.findViewById(R.id.list_more_messages);
            // Disabling the nested list stops it from handling item clicks and pressed states.
            // Touches are then left to the surrounding row.
            moreList.setEnabled(false);
            moreList.setPressed(false);
            moreDetail = (TextView) itemView.findViewById(R.id.tv_more_messages_detail);
        }
    }

    /**
     * Received variant of the multi-message holder. It adds the sender's user name and nickname
     * labels.
     */
    public class ChatViewMoreReceiverHolder extends ViewHolder {
        public TextView timeText;
        public CheckBox checkBox;
        public ImageView avatar;
        public TextView usernameText;
        public TextView nickNameText;
        public MyLinearLayout moreLayout;
        public TextView moreTitle;
        public ListViewForScrollView moreList;
        public TextView moreDetail;
        public ChatViewMoreReceiverHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_chat_msg_time);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_more);
            avatar = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
            usernameText = (TextView) itemView.findViewById(R.id.tv_chat_msg_username);
            nickNameText = (TextView) itemView.findViewById(R.id.tv_chat_msg_usernick_name);
            moreLayout = (MyLinearLayout) itemView.findViewById(R.id.ly_more_messages);
            // As in the sent variant, the layout must contain ly_more_messages, or this line
            // throws a NullPointerException.
            moreLayout.setChildClickable(false);
            moreTitle = (TextView) itemView.findViewById(R.id.tv_more_messages_title);
            moreList = (ListViewForScrollView) itemView.findViewById(R.id.list_more_messages);
            moreList.setEnabled(false);
            moreList.setPressed(false);
            moreDetail = (TextView) itemView.findViewById(R.id.tv_more_messages_detail);
        }
    }

    /**
     * Holder for a call record sent by this user, shown as plain content text next to the avatar.
     */
    public class ChatViewCallRecordMeHolder extends ViewHolder {
        public TextView msgTimeView;
        public CheckBox checkBox;
        public ImageView avatarView;
        public TextView contentText;

        public ChatViewCallRecordMeHolder(View itemView) {
            super(itemView);
            msgTimeView = (TextView) itemView.findViewById(R.id.tv_chat_msg_time);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_more);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
            contentText = (TextView) itemView.findViewById(R.id.tv_chat_msg_content_text);
        }
    }


    /**
     * Received call record holder. It also shows the sender's user name and nickname.
     */
    public class ChatViewCallRecordReceiverHolder extends ViewHolder {
        public TextView timeText;
        public CheckBox checkBox;
        public ImageView avatar;
        public TextView usernameText;
        public TextView nickNameText;
        public TextView contentText;

        public ChatViewCallRecordReceiverHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_chat_msg_time);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_more);
            avatar = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
            usernameText = (TextView) itemView.findViewById(R.id.tv_chat_msg_username);
            nickNameText = (TextView) itemView.findViewById(R.id.tv_chat_msg_usernick_name);
            contentText = (TextView) itemView.findViewById(R.id.tv_chat_msg_content_text);
        }
    }

    /**
     * Call state rows are notice-style. They carry only a time and a notice label, like the
     * complaint holders.
     */
    public class ChatViewCallStateMeHolder extends ViewHolder {
        public TextView msgTimeView;
        public TextView noticeView;

        public ChatViewCallStateMeHolder(View itemView) {
            super(itemView);
            msgTimeView = (TextView) itemView.findViewById(R.id.tv_chat_msg_time);
            noticeView = (TextView) itemView.findViewById(R.id.tv_chat_notice_msg);
        }
    }


    public class ChatViewCallStateReceiverHolder extends ViewHolder {

        public TextView msgTimeView;
        public TextView noticeView;

        public ChatViewCallStateReceiverHolder(View itemView) {
            super(itemView);
            msgTimeView = (TextView) itemView.findViewById(R.id.tv_chat_msg_time);
            noticeView = (TextView) itemView.findViewById(R.id.tv_chat_notice_msg);
        }
    }

    /**
     * Emotion rows read the "_two" variants of the content text and content layout ids, not the
     * ids used by the text holders.
     */
    public class ChatViewEmotionMeHolder extends ViewHolder {
        public TextView timeText;
        public CheckBox checkBox;
        public ImageView avatar;
        public TextView contentTextTwo;
        public TextView quoteText;
        public LinearLayout contentLayout;

        public ChatViewEmotionMeHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_chat_msg_time);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_more);
            avatar = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
            contentTextTwo = (TextView) itemView.findViewById(R.id.tv_chat_msg_content_text_two);
            quoteText = (TextView) itemView.findViewById(R.id.tx_quote);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_chat_msg_content_layout_two);
        }
    }


    /**
     * Received emotion holder. It uses the same "_two" ids as the sent variant, plus the user name
     * and nickname labels.
     */
    public class ChatViewEmotionReceiverHolder extends ViewHolder {
        public TextView timeText;
        public CheckBox checkBox;
        public ImageView avatar;
        public TextView usernameText;
        public TextView nickNameText;
        public TextView contentTextTwo;
        public TextView quoteText;
        public LinearLayout contentLayout;

        public ChatViewEmotionReceiverHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_chat_msg_time);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_more);
            avatar = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
            usernameText = (TextView) itemView.findViewById(R.id.tv_chat_msg_username);
            nickNameText = (TextView) itemView.findViewById(R.id.tv_chat_msg_usernick_name);
            contentTextTwo = (TextView) itemView.findViewById(R.id.tv_chat_msg_content_text_two);
            quoteText = (TextView) itemView.findViewById(R.id.tx_quote);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_chat_msg_content_layout_two);
        }
    }



}

/*
 * Decrypts the server reply to a file upload, parses it with fastjson and branches on IsOK and
 * Msg. A success reply starts an RxJava chain that creates its value on an io thread and delivers
 * it on the main thread to ImageSendAction3, which is given this listener. Failure handling
 * appears three times: for a null parse result, a rejected reply and any exception. Each time it
 * reloads the stored message matching sourceMessage, flags it unsent with status "3", writes it
 * through the chat database and posts it on the default EventBus.
 */
package app.chat.ui;

import com.alibaba.fastjson.JSONObject;
import com.zentaria.dallas_core.util.msgutil.MessageType;

import app.log.DebugLog;

/**
 * Handles the upload response for an image or voice file. On success it builds two URLs and runs
 * ImageSendAction3. On failure, only image records are marked as failed, and other types get no
 * record.
 */
public class MessageSendListener implements app.net.callback.StringCallback {

    /**
     * All fields are fixed in the constructor and are public to code holding this listener, such
     * as ImageSendAction3.
     */
    public final ChatFragment3 fragment;
    public final com.zentaria.dallas_core.bean.msgbean.ChatMessage sourceMessage;
    /**
     * Compared with MessageType.MESSAGE_TYPE_IMAGE.value() to decide whether a failure updates a
     * stored record.
     */
    public final int messageType;
    public final String sendTime;
    public final com.zentaria.dallas_mo.message.bean.MoreValueBean moreValue;
    /**
     * Only the voice branch of ImageSendAction3 reads voiceTime.
     */
    public final String voiceTime;

    public MessageSendListener(ChatFragment3 fragment, com.zentaria.dallas_core.bean.msgbean.ChatMessage sourceMessage, int messagetype, String sendTime, com.zentaria.dallas_mo.message.bean.MoreValueBean moreValue, String voiceTime) {
        this.fragment = fragment;
        this.sourceMessage = sourceMessage;
        this.messageType = messagetype;
        this.sendTime = sendTime;
        this.moreValue = moreValue;
        this.voiceTime = voiceTime;
    }

    @Override
    public void onSuccess(String json) {

        try {
            // Any exception from decrypting or parsing goes to the catch block below.
            String decryptJson = app.crypto.AesCipher.decryptLogged(json);
            JSONObject obj = com.alibaba.fastjson.JSON.parseObject(decryptJson);

            // A null parse result counts as a network failure: it shows a toast, marks an image
            // failed, and returns before IsOK or Msg is read.
            if (obj == null) {
                android.widget.Toast.makeText(app.chat.ui.ChatFragment3.getActivity(fragment), "网络异常", android.widget.Toast.LENGTH_SHORT).show();

                if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                    // Finds the stored copy of the message. If none is found, nothing is updated
                    // or posted.
                    com.zentaria.dallas_core.bean.msgbean.ChatMessage chatMessage = app.chat.service.ChatQueries.findMessageByContent(sourceMessage);

                    if (chatMessage != null) {
                        chatMessage.setSendOk(false);
                        /*3 发送失败*/
                        chatMessage.setMsgStatus("3");

                        app.chat.service.ChatServices.getInstance().getChatDatabase().updateMessage(chatMessage);
                        // Posts the updated object so EventBus subscribers receive its new failed
                        // state.
                        org.greenrobot.eventbus.EventBus.getDefault().post(chatMessage);
                    }
                }
                return;
            }

            String isOk = obj.getString("IsOK");
            String msg = obj.getString("Msg");

            // Requires IsOK to be exactly "1" and Msg to be non-empty. "1" with an empty Msg, or
            // any other IsOK such as "0" or a missing value, takes the failure branch.
            if ("1".equals(isOk) && !android.text.TextUtils.isEmpty(msg)) {

                java.util.List list = new java.util.ArrayList();
                // Msg must contain '|'. Without it, index 1 throws and the catch block marks an
                // image as failed. "a|b" puts ".../Notice/b" first and ".../Notice/a" second,
                // which is the order ImageSendAction3 reads them in.
                String url1 = "https://cdn.portal.example/Notice/" + msg.split("\\|")[1];
                list.add(url1);

                String url2 = "https://cdn.portal.example/Notice/" + msg.split("\\|")[0];
                list.add(url2);


                // ImageSendAction3 ignores its Bitmap argument, so only this listener and the list
                // matter.
                rx.Observable.<android.graphics.Bitmap>create(subscriber -> {
                    // Emits exactly one null value and then completes, so ImageSendAction3 runs
                    // once per successful reply. It runs later on the main thread, so its
                    // exceptions do not reach the catch block below.
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                })
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new ImageSendAction3(this, list));
            } else {
                //提交异常返回
                if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                    // Unlike the null and exception paths, a rejected reply shows no toast before
                    // marking the image failed.
                    com.zentaria.dallas_core.bean.msgbean.ChatMessage chatMessage = app.chat.service.ChatQueries.findMessageByContent(sourceMessage);

                    if (chatMessage != null) {
                        chatMessage.setSendOk(false);
                        /*3 发送失败*/
                        chatMessage.setMsgStatus("3");

                        app.chat.service.ChatServices.getInstance().getChatDatabase().updateMessage(chatMessage);
                        org.greenrobot.eventbus.EventBus.getDefault().post(chatMessage);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logErrorDefault(e.getMessage());
            // Shown for every exception, whatever the message type. Only image records are changed
            // afterwards.
            android.widget.Toast.makeText(app.chat.ui.ChatFragment3.getActivity(fragment), "error", android.widget.Toast.LENGTH_SHORT).show();
            //提交异常返回
            if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                com.zentaria.dallas_core.bean.msgbean.ChatMessage chatMessage = app.chat.service.ChatQueries.findMessageByContent(sourceMessage);

                if (chatMessage != null) {
                    chatMessage.setSendOk(false);
                    /*3 发送失败*/
                    chatMessage.setMsgStatus("3");

                    app.chat.service.ChatServices.getInstance().getChatDatabase().updateMessage(chatMessage);
                    org.greenrobot.eventbus.EventBus.getDefault().post(chatMessage);
                }
            }
        }
    }

}

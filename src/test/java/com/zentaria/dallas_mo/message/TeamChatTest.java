package com.zentaria.dallas_mo.message;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.database.msgdatabase.DBHelper;
import com.zentaria.dallas_core.fragments.ChatWebView;
import com.zentaria.dallas_core.smack.SmackExt;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.service.ConnectService;
import com.zentaria.ichat.MainActivity;
import com.zentaria.testsupport.Screens;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.function.BooleanSupplier;

import app.chat.invite.XmppManager;
import backend.BackEnd;

import static com.zentaria.testsupport.Screens.awaitReplies;
import static com.zentaria.testsupport.Screens.inbox;
import static com.zentaria.testsupport.Screens.peer;
import static com.zentaria.testsupport.Screens.poll;
import static com.zentaria.testsupport.Screens.press;
import static com.zentaria.testsupport.Screens.PORT;
import static com.zentaria.testsupport.Screens.rowWhere;
import static com.zentaria.testsupport.Screens.rowWithText;
import static com.zentaria.testsupport.Screens.runServices;
import static com.zentaria.testsupport.Screens.sendText;
import static com.zentaria.testsupport.Screens.signOutPeers;
import static com.zentaria.testsupport.Screens.startMainOnline;
import static com.zentaria.testsupport.Screens.texts;
import static com.zentaria.testsupport.Screens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Team / helpdesk chat (xxt001) and bulk send (xxt002) from the Chats tab of the signed-in seeded user E1001:
 * the service accounts write to the user (prosody accounts registered by stubs/prosody/start.sh), their rows open the
 * screens; the other parties are plain Smack clients.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamChatTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ConnectService> connect;
    private MainActivity main;

    @BeforeClass
    public static void startServers() throws Exception {
        Screens.startServers();
    }

    @Before
    public void setUp() {
        Screens.signIn(app, "E1001");
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BackEnd.store().homeSettings.put("XmppServerPort", PORT);
        DBHelper.getInstance().getSQLiteDB().deleteAll(ChatMessage.class);
        DBHelper.getInstance().getSQLiteDB().deleteAll(ChatRecord.class);
        // contacts as after a fresh sign-in: the Contacts tab stores the roster after the chat login
        DBHelper.getInstance().getSQLiteDB().deleteAll(ContactEntityAddress.class);
    }

    @After
    public void tearDown() {
        awaitReplies();
        XmppManager.getInstance().disconnect();
        signOutPeers();
    }

    /** The helpdesk's message shows in Chats; its row opens the team chat: answer it, common questions open their page. */
    @Test
    public void teamChatFromTheHelpdeskRow() throws Exception {
        XMPPTCPConnection desk = peer("xxt001");
        BlockingQueue<Message> toDesk = inbox(desk);
        ChatTeamFragment team = openTeamChat(desk);
        assertEquals("小助手", ((TextView) team.getView().findViewById(R.id.title)).getText().toString());

        press(team.mChatKyboard.getmToolBoxView().getmButtonTeam()); // from the team keys to the text input
        ((EditText) team.getView().findViewById(R.id.keyboard_input_editText)).setText("my password expired");
        press(team.getView().findViewById(R.id.keyboard_sendText_button));
        Message m = poll(toDesk, this::await);
        assertEquals("my password expired", m.getBody());
        assertTrue(SmackExt.getMoreMsg(m).startsWith("E1001,"));

        // "+" -> album: the picked picture is uploaded and its URL goes out to the helpdesk
        File picked = new File(app.getCacheDir(), "picked.jpg");
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picked));
        press(team.mChatKyboard.getmToolBoxView().getmButtonMoreFun());
        RecyclerView more = team.getView().findViewById(R.id.moreFunGridView);
        await(() -> Screens.layout(main) && more.isShown() && more.getChildCount() > 0);
        Screens.tap(more, more.getChildAt(0));
        ShadowActivity.IntentForResult[] pick = new ShadowActivity.IntentForResult[1];
        await(() -> (pick[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        shadowOf(main).receiveResult(pick[0].intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Message picture = poll(toDesk, this::await);
        assertEquals("2", SmackExt.getBodyType(picture));
        assertTrue(SmackExt.getImgBody(picture).contains("/Notice/"));
        byte[] down = Screens.download(SmackExt.getImgBody(picture));
        Bitmap got = android.graphics.BitmapFactory.decodeByteArray(down, 0, down.length);
        assertEquals("120x90", got.getWidth() + "x" + got.getHeight()); // the picked picture
        await(() -> stored().size() == 3 && "2".equals(stored().get(2).getMsgStatus()));
        assertEquals(SmackExt.getImgBody(picture), stored().get(2).getContent());

        // back to the team keys: the questions button opens its list once the getCommonQuestion reply is in; a question opens its answer page
        press(team.mChatKyboard.getmToolBoxView().getmButtonTeam());
        View questions = team.mChatKyboard.getmToolBoxView().getmButtonTeamQuestion();
        PopupWindow[] popup = new PopupWindow[1];
        await(() -> {
            press(questions);
            popup[0] = shadowOf(app).getLatestPopupWindow();
            return popup[0] != null && popup[0].isShowing();
        });
        ListView items = popup[0].getContentView().findViewById(R.id.my_listview);
        await(() -> items.getChildCount() > 0);
        TextView question = items.getChildAt(0).findViewById(R.id.tx_name);
        assertEquals("How do I reset my password?", question.getText().toString());
        press(question);
        await(() -> top(main) instanceof ChatWebView);
        assertEquals("https://www.company.example/h5page/faq/password.html", top(main).getArguments().getString("WEB_URL"));
    }

    /** Error path: a text sent while the chat connection is lost is kept as failed; once back, a tap on the failure mark resends it; a voice clip that cannot be uploaded is kept as failed. */
    @Test
    public void teamChatResendsAFailedText() throws Exception {
        XMPPTCPConnection desk = peer("xxt001");
        BlockingQueue<Message> toDesk = inbox(desk);
        ChatTeamFragment team = openTeamChat(desk);

        XmppManager.getInstance().getConnection().disconnect(); // the network goes away
        press(team.mChatKyboard.getmToolBoxView().getmButtonTeam()); // from the team keys to the text input
        ((EditText) team.getView().findViewById(R.id.keyboard_input_editText)).setText("are you there?");
        press(team.getView().findViewById(R.id.keyboard_sendText_button));
        await(() -> stored().size() == 2 && status(team, 1) != null && status(team, 1).isShown());
        assertEquals("3", stored().get(1).getMsgStatus());
        assertTrue(toDesk.isEmpty());

        assertTrue(XmppManager.getInstance().login("e1001", "e1001").isSuccess()); // back: the service logs in again
        press(status(team, 1));
        Message resent = poll(toDesk, this::await);
        assertEquals("are you there?", resent.getBody());
        assertEquals(stored().get(1).getmSendTime(), SmackExt.getSendTime(resent));
        await(() -> "2".equals(stored().get(1).getMsgStatus()) && !status(team, 1).isShown());

        // a voice clip while the upload server is unreachable: the clip is kept as a failed voice message
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        press(team.getView().findViewById(R.id.keyboard_voice_button));
        View talk = team.getView().findViewById(R.id.keyboard_record_voice_button);
        BackEnd.stop();
        try {
            long t = android.os.SystemClock.uptimeMillis();
            talk.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
            java.nio.file.Files.write(team.mChatKyboard.getmToolBoxView().recorder.getOutputFile().toPath(), new byte[]{1, 2, 3});
            Thread.sleep(1500);
            talk.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1500, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
            await(() -> stored().size() == 3 && team.mMessages.size() == 3);
        } finally {
            BackEnd.start();
        }
        assertEquals(com.zentaria.dallas_core.util.msgutil.MessageType.MESSAGE_TYPE_VOICE.value(), stored().get(2).getMessageType());
        assertEquals(team.mChatKyboard.getmToolBoxView().recorder.getOutputFile().getAbsolutePath(), stored().get(2).getContent());
        assertTrue(!stored().get(2).isSendOk() && "3".equals(stored().get(2).getMsgStatus()));
    }

    /** The bulk-send assistant's row opens its list; "new": pick all friends, write once, each friend gets it; the list shows the send. */
    @Test
    public void bulkSendToAllFriends() throws Exception {
        XMPPTCPConnection assistant = peer("xxt002");
        BlockingQueue<Message> toNa = inbox(peer("e1002"));
        BlockingQueue<Message> toFang = inbox(peer("e1003"));
        main = startMainOnline(assistant, this::await);
        sendText(assistant, "e1001", "群发助手：一条消息发给多位同事", "XXT002,消息群发,1,app");
        RecyclerView list = main.findViewById(R.id.rv_msg_home);
        await(() -> rowWhere(list, R.id.tv_name, "消息群发"::equals) != null);
        press(rowWhere(list, R.id.tv_name, "消息群发"::equals));
        await(() -> top(main) instanceof MsgSendsListFrgment);
        RecyclerView sends = top(main).getView().findViewById(R.id.recycler_msg);
        await(() -> sends.getAdapter() != null && sends.getAdapter().getItemCount() == 1);

        // the picker lists the friends the Contacts tab stored after sign-in
        await(() -> DBHelper.getInstance().getSQLiteDB().queryAll(ContactEntityAddress.class).size() == 2);
        press(top(main).getView().findViewById(R.id.rl_new_msgs));
        await(() -> top(main) instanceof MsgSendsFrgment);
        press(top(main).getView().findViewById(R.id.tx_all_in));
        press(top(main).getView().findViewById(R.id.tv_create));
        await(() -> top(main) instanceof MsgSendsFriendsFrgment);
        View compose = top(main).getView();
        assertTrue(((TextView) compose.findViewById(R.id.tv_friends_num)).getText().toString().contains("2"));
        ((EditText) compose.findViewById(R.id.keyboard_input_editText)).setText("meeting at 3pm");
        press(compose.findViewById(R.id.keyboard_sendText_button));

        assertEquals("meeting at 3pm", poll(toNa, this::await).getBody());
        assertEquals("meeting at 3pm", poll(toFang, this::await).getBody());
        // the compose page closes and a list with the send opens
        await(() -> top(main) instanceof MsgSendsListFrgment && top(main).getView() != null
                && ((RecyclerView) top(main).getView().findViewById(R.id.recycler_msg)).getAdapter() != null
                && ((RecyclerView) top(main).getView().findViewById(R.id.recycler_msg)).getAdapter().getItemCount() == 2);
        Fragment sendsList = top(main);
        RecyclerView after = sendsList.getView().findViewById(R.id.recycler_msg);
        Screens.layout(main);
        String shown = String.join(" ", texts(after));
        assertTrue(shown, shown.contains("meeting at 3pm") && shown.contains("李娜") && shown.contains("王芳"));

        // a past send's "go": the same friends again; the list reloads with the new send
        press(rowWithText(after, "meeting at 3pm").findViewById(R.id.tv_go));
        await(() -> top(main) instanceof MsgSendsFriendsFrgment);
        View compose2 = top(main).getView();
        ((EditText) compose2.findViewById(R.id.keyboard_input_editText)).setText("moved to 4pm");
        press(compose2.findViewById(R.id.keyboard_sendText_button));
        assertEquals("moved to 4pm", poll(toNa, this::await).getBody());
        assertEquals("moved to 4pm", poll(toFang, this::await).getBody());
        await(() -> top(main) == sendsList && after.getAdapter().getItemCount() == 3);

        // the connection drops: a send that fails tells the user
        XmppManager.getInstance().getConnection().disconnect();
        press(rowWithText(after, "moved to 4pm").findViewById(R.id.tv_go));
        await(() -> top(main) instanceof MsgSendsFriendsFrgment);
        ((EditText) top(main).getView().findViewById(R.id.keyboard_input_editText)).setText("cancelled");
        press(top(main).getView().findViewById(R.id.keyboard_sendText_button));
        Screens.awaitToast("error");
    }

    // ------------------------------------------------------------------ helpers

    /** The helpdesk's first message shows as a Chats row; the row opens the team chat with it. */
    private ChatTeamFragment openTeamChat(XMPPTCPConnection desk) throws Exception {
        main = startMainOnline(desk, this::await);
        sendText(desk, "e1001", "您好，请问有什么可以帮您？", "XXT001,小助手,1,app");
        RecyclerView list = main.findViewById(R.id.rv_msg_home);
        await(() -> rowWhere(list, R.id.tv_name, "小助手"::equals) != null);
        press(rowWhere(list, R.id.tv_name, "小助手"::equals));
        await(() -> top(main) instanceof ChatTeamFragment && ((ChatTeamFragment) top(main)).mMessages.size() == 1);
        return (ChatTeamFragment) top(main);
    }

    /** The stored messages with the helpdesk, oldest first. */
    private static List<ChatMessage> stored() {
        return DBHelper.getInstance().getSQLiteDB().queryList(ChatMessage.class, "meUserName=? and friendUserName=?", new String[]{"e1001", "xxt001"}, "mDatetime", "ASC");
    }

    /** The send-status mark of the chat's bubble at position (null until laid out). */
    private static View status(ChatTeamFragment chat, int position) {
        RecyclerView.ViewHolder holder = chat.mMessageListView.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView.findViewById(R.id.img_msg_status);
    }

    /** Runs the main looper (its clock moving on, for delayed posts) and the services the program started until the condition holds. */
    private void await(BooleanSupplier condition) {
        Screens.awaitTicking(condition, () -> connect = runServices(app, connect), () -> "condition not reached; top " + (main == null ? null : top(main)));
    }
}

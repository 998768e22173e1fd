/*
 * Robolectric tests that drive the signed-in user's main screen through forwarding a received
 * picture, searching friends and earlier words, and opening chat history by date, while peer Smack
 * connections send messages and collect what the app sends back. Each test runs after the shared
 * servers start once per class and setUp signs in and empties the stored messages and chat
 * records. Tests set main through startMainOnline and then step the screen only through await,
 * which pumps the main looper and the app's services and reports the stored messages on timeout.
 * The helpers item, fragment and tapTip all read main or its views, so they must run after main is
 * set; tearDown drains pending replies, drops the app's chat connection and signs the peers out.
 */
package com.zentaria.dallas_mo.message;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.database.msgdatabase.DBHelper;
import com.zentaria.dallas_core.database.msgdatabase.util.DateUtil;
import com.zentaria.dallas_core.smack.SmackExt;
import com.zentaria.dallas_core.ui.view.FunctionTipViewFor5;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.service.ConnectService;
import com.zentaria.ichat.MainActivity;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import com.zentaria.testsupport.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.function.BooleanSupplier;

import app.chat.invite.XmppManager;
import app.chat.ui.ForwardChatFragment;
import app.prefs.AppPrefs;
import backend.BackEnd;

import static com.zentaria.testsupport.Screens.awaitReplies;
import static com.zentaria.testsupport.Screens.findView;
import static com.zentaria.testsupport.Screens.idle;
import static com.zentaria.testsupport.Screens.inbox;
import static com.zentaria.testsupport.Screens.layout;
import static com.zentaria.testsupport.Screens.peer;
import static com.zentaria.testsupport.Screens.poll;
import static com.zentaria.testsupport.Screens.press;
import static com.zentaria.testsupport.Screens.PORT;
import static com.zentaria.testsupport.Screens.rowWhere;
import static com.zentaria.testsupport.Screens.runServices;
import static com.zentaria.testsupport.Screens.signOutPeers;
import static com.zentaria.testsupport.Screens.startMainOnline;
import static com.zentaria.testsupport.Screens.tap;
import static com.zentaria.testsupport.Screens.tapAt;
import static com.zentaria.testsupport.Screens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Forward, search and history from the main screen of the signed-in seeded user E1001, against
 * prosody and the back-end replacement; the other parties are plain Smack clients.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {


    /**
     * The Robolectric application, used for sign-in, running services and resource strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller of the connection service; each await poll replaces it with what runServices
     * returns, so the service the app started keeps running across polls; it is null until the
     * first poll.
     */
    private ServiceController<ConnectService> connect;
    /**
     * Set by startMainOnline in each test; item, fragment and await's failure text read it, and
     * await prints null for the top fragment while it is unset.
     */
    private MainActivity main;

    /**
     * The servers are shared by all tests in the class, so they start once rather than per test.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        Screens.startServers();
    }

    @Before
    public void setUp() {
        // Every test starts as E1001; tests that need another user sign in again, after the stores
        // below have been emptied.
        Screens.signIn(app, "E1001");
        // Points the app's home settings at the test XMPP server's port, so the app's chat login
        // reaches it.
        BackEnd.store().homeSettings.put("XmppServerPort", PORT);
        // Emptying messages and chat records lets the tests count exactly, e.g. wait for 4 stored
        // messages or 1 sent picture per friend.
        DBHelper.getInstance().getSQLiteDB().deleteAll(ChatMessage.class);
        DBHelper.getInstance().getSQLiteDB().deleteAll(ChatRecord.class);
    }

    @After
    public void tearDown() {
        awaitReplies(); // no reply of a test may reach the next one
        // Drops the app's own chat connection before the peers sign out.
        XmppManager.getInstance().disconnect();
        signOutPeers();
    }

    /** Long-press a received picture, forward, pick two recent chats in multi-select mode, send. */
    @Test
    public void forwardPictureToTwoContacts() throws Exception {
        // Two peer accounts sign in; their inboxes queue every message the app sends them, so a
        // forward is checked on the receiving side.
        XMPPTCPConnection na = peer("e1002");
        XMPPTCPConnection fang = peer("e1003");
        BlockingQueue<Message> toNa = inbox(na);
        BlockingQueue<Message> toFang = inbox(fang);
        // Opens the main screen once the app is online, stepping it with this test's await.
        main = startMainOnline(na, this::await);
        // The stored file's key is appended to the picture URL; the same string is later expected
        // inside each forwarded message and in the stored copy.
        String url = "https://cdn.chat.example/Notice/" + BackEnd.store().putFile("cat.png", png());
        // A plain text from the second peer gives the chat list a second row, which makes the
        // forward screen list two recent chats.
        send(fang, "e1001", "morning", "0", null, null);
        // Type "2" sends a picture, with the URL given for both the image and its compressed form.
        send(na, "e1001", "[picture]", "2", url, url);
        RecyclerView list = main.findViewById(R.id.rv_msg_home);
        // Both chat rows must be on the list before tapping, since the forward screen expects two
        // recent chats.
        await(() -> rowWhere(list, R.id.tv_name, name -> name.startsWith("李娜")) != null && rowWhere(list, R.id.tv_name, name -> name.startsWith("王芳")) != null);
        press(rowWhere(list, R.id.tv_name, name -> name.startsWith("李娜")));
        // Waits for the chat to be on top with its single picture loaded, so item 0 of its list is
        // the picture bubble.
        await(() -> top(main) instanceof ChatFragment && ((ChatFragment) top(main)).mMessages.size() == 1);
        ChatFragment chat = (ChatFragment) top(main);
        // the bubble's long-press menu: item 0 "转发"
        item(chat.mMessageListView, 0).findViewById(R.id.iv_chat_msg_content_image).performLongClick();
        // Item 0 of the tip opens the forward screen.
        tapTip((ViewGroup) chat.getView(), 0);
        await(() -> top(main) instanceof ForwardChatFragment);
        ForwardChatFragment forward = (ForwardChatFragment) top(main);
        RecyclerView chats = forward.getView().findViewById(R.id.recycler_item);
        // Two items: one per chat that received a message.
        await(() -> chats.getAdapter() != null && chats.getAdapter().getItemCount() == 2);

        // "多选", "发送" with nothing ticked is refused; tick both chats, "发送(2)", then the dialog's send
        press(forward.getView().findViewById(R.id.tv_more));
        press(forward.getView().findViewById(R.id.tv_more));
        assertTrue(ShadowDialog.getLatestDialog() instanceof app.ui.dialog.ForwardTipsDialog);
        // Dismissing it lets getLatestDialog below return the send confirmation rather than this
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();
        press(item(chats, 0).findViewById(R.id.ly_parent));
        press(item(chats, 1).findViewById(R.id.ly_parent));
        // Lets the two row taps finish before the selection count is read.
        idle();
        assertEquals(2, forward.selectedChats.size());
        // A third press with both chats ticked opens the confirmation dialog whose OK sends.
        press(forward.getView().findViewById(R.id.tv_more));
        Dialog dialog = ShadowDialog.getLatestDialog();
        press(dialog.findViewById(R.id.btn_ok));

        // Each peer must receive a picture message (body type "2") whose XML carries the forwarded
        // URL; poll waits through await.
        for (BlockingQueue<Message> q : List.of(toNa, toFang)) {
            Message m = poll(q, this::await);
            assertEquals("2", SmackExt.getBodyType(m));
            assertTrue(m.toXML().toString().contains(url));
        }
        // Waits until each friend has one stored outgoing picture, as filtered by sent.
        await(() -> sent("e1003").size() == 1 && sent("e1002").size() == 1);
        // The stored copy holds the same URL as its content.
        assertEquals(url, sent("e1003").get(0).getContent());
    }

    /** E1002 forwards a received picture to a friend found in the forward's friend search by his Chinese name alone (阮文安, shown as "Nguyen Van An"). */
    @Test
    public void forwardPictureToAFriendFoundByChineseName() throws Exception {
        // Signs in as E1002 for this test only; setUp already emptied the stores.
        Screens.signIn(app, "E1002");
        XMPPTCPConnection fang = peer("e1003");
        // The friend found by the search signs in so the forwarded picture can be read from his
        // inbox.
        XMPPTCPConnection an = peer("v2001");
        BlockingQueue<Message> toAn = inbox(an);
        // The app comes online with the first peer as its waiting connection.
        main = startMainOnline(fang, this::await);
        // the Contacts tab loads the friends the forward screens pick from
        Screens.openContactsTab(main);
        // Presses the first button of the bottom bar to come back to the tab with the chat list.
        press(((MessageBottomFragment) main.getSupportFragmentManager().getFragments().get(0)).getBottomBar().getChildAt(0));
        String url = "https://cdn.chat.example/Notice/" + BackEnd.store().putFile("dog.png", png());
        send(fang, "e1002", "[picture]", "2", url, url);
        RecyclerView list = main.findViewById(R.id.rv_msg_home);
        // Waits for layout and the sender's row before tapping it.
        await(() -> layout(main) && rowWhere(list, R.id.tv_name, name -> name.startsWith("王芳")) != null);
        press(rowWhere(list, R.id.tv_name, name -> name.startsWith("王芳")));
        await(() -> top(main) instanceof ChatFragment && ((ChatFragment) top(main)).mMessages.size() == 1);
        ChatFragment chat = (ChatFragment) top(main);
        // Long-press the picture bubble to show the tip, whose item 0 forwards.
        item(chat.mMessageListView, 0).findViewById(R.id.iv_chat_msg_content_image).performLongClick();
        tapTip((ViewGroup) chat.getView(), 0);
        await(() -> top(main) instanceof ForwardChatFragment);

        // "选择联系人" -> its search: "阮" matches the Chinese name only; tap the friend, send
        press(top(main).getView().findViewById(R.id.ll_select_chat));
        // The contact picker opens on top; its search box leads to the friend search.
        await(() -> top(main) instanceof app.chat.ui.ForwardSelectFriendFragment);
        press(top(main).getView().findViewById(R.id.ly_search));
        await(() -> top(main) instanceof app.chat.ui.ForwardSearchFragment2);
        View search = top(main).getView();
        ((EditText) search.findViewById(R.id.et_search)).setText("阮");
        // Lets the text change run the search before the hits are counted.
        idle();
        RecyclerView hits = search.findViewById(R.id.mrv_result);
        // One hit: the typed character matches only the friend's Chinese name, not his shown name.
        assertEquals(1, hits.getAdapter().getItemCount());
        View row = item(hits, 0);
        // The hit is shown with its nickname followed by the English name in brackets.
        assertEquals("Nguyen Van An (An Nguyen)", ((TextView) row.findViewById(R.id.chat_friend_nickname)).getText().toString());
        press(row.findViewById(R.id.ly_parent));
        idle();
        // Confirms the send in the dialog the friend's tap opened.
        press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));

        // The friend receives a picture message carrying the same URL.
        Message m = poll(toAn, this::await);
        assertEquals("2", SmackExt.getBodyType(m));
        assertTrue(m.toXML().toString().contains(url));
    }

    /** The Chats tab's search finds a friend by his Chinese name alone (阮文安, shown as "Nguyen Van An"). */
    @Test
    public void searchAFriendByChineseName() throws Exception {
        // Signs in as E1002, whose friends include the one searched for.
        Screens.signIn(app, "E1002");
        XMPPTCPConnection an = peer("v2001");
        main = startMainOnline(an, this::await);
        // Loads the friends through the Contacts tab, then presses the first bottom-bar button to
        // go back to the chat list.
        Screens.openContactsTab(main);
        press(((MessageBottomFragment) main.getSupportFragmentManager().getFragments().get(0)).getBottomBar().getChildAt(0));
        // Waits until the chat list tab is laid out and visible before pressing its search bar.
        await(() -> layout(main) && fragment(MsgHomeFragment.class).getView().isShown());
        press(fragment(MsgHomeFragment.class).getView().findViewById(R.id.ll_search));
        await(() -> top(main) instanceof HomeSearchFragment);
        View search = top(main).getView();
        ((EditText) search.findViewById(R.id.et_search)).setText("阮");
        idle();
        RecyclerView sections = search.findViewById(R.id.mrv_result);
        // One section in the results; its rows sit in a nested list inside that section's item.
        assertEquals(1, sections.getAdapter().getItemCount());
        // Row 0 of the nested list is the only friend found.
        View row = item(item(sections, 0).findViewById(R.id.recycler_item), 0);
        assertEquals("Nguyen Van An (An Nguyen)", ((TextView) row.findViewById(R.id.chat_friend_nickname)).getText().toString());
    }

    /** The Chats tab's search finds a word sent earlier: a chat with two hits lists them, a chat with one hit opens there. */
    @Test
    public void searchAWordSentEarlier() throws Exception {
        XMPPTCPConnection na = peer("e1002");
        XMPPTCPConnection fang = peer("e1003");
        main = startMainOnline(na, this::await);
        // Three of the four messages contain the searched word: two from the first peer, one from
        // the second.
        send(na, "e1001", "quarterly report draft", "0", null, null);
        send(na, "e1001", "quarterly numbers attached", "0", null, null);
        send(fang, "e1001", "see the quarterly plan", "0", null, null);
        send(fang, "e1001", "lunch?", "0", null, null);
        // All four messages must be stored before searching, since the search reads stored
        // messages.
        await(() -> DBHelper.getInstance().getSQLiteDB().queryAll(ChatMessage.class).size() == 4);
        press(fragment(MsgHomeFragment.class).getView().findViewById(R.id.ll_search));
        await(() -> top(main) instanceof HomeSearchFragment);
        View search = top(main).getView();
        ((EditText) search.findViewById(R.id.et_search)).setText("quarterly");
        idle();
        // one section (chat records), its rows: 李娜 with a count, 王芳 with the matching text
        RecyclerView sections = search.findViewById(R.id.mrv_result);
        // A single section holds the chat-record hits.
        assertEquals(1, sections.getAdapter().getItemCount());
        RecyclerView records = item(sections, 0).findViewById(R.id.recycler_item);
        // Two rows, one per chat that has a hit.
        assertEquals(2, records.getAdapter().getItemCount());
        View many = null;
        View one = null;
        // The row showing the exact text is the chat with one hit; the row whose text starts with
        // "2" shows the hit count of the chat with two hits.
        for (int i = 0; i < 2; i++) {
            View r = item(records, i);
            String text = ((TextView) r.findViewById(R.id.chat_message)).getText().toString();
            if (text.equals("see the quarterly plan")) {
                one = r;
            } else if (text.startsWith("2")) {
                many = r;
            }
        }
        // The row with two hits opens a list of its matches rather than the chat.
        press(many.findViewById(R.id.ly_parent));
        await(() -> top(main) instanceof HomeSearchRecordItemFragment);
        RecyclerView hits = top(main).getView().findViewById(R.id.mrv_result);
        await(() -> hits.getAdapter() != null && hits.getAdapter().getItemCount() == 2);
        // The page header states the count of related chat records, here 2.
        assertEquals("2条相关聊天记录", ((TextView) top(main).getView().findViewById(R.id.tv_num)).getText().toString());

        // Back to the search, whose result rows are still the ones found above.
        main.getOnBackPressedDispatcher().onBackPressed();
        await(() -> top(main) instanceof HomeSearchFragment);
        // The one-hit row opens the chat itself, with the second peer.
        press(one.findViewById(R.id.ly_parent));
        await(() -> top(main) instanceof ChatFragment);
        assertEquals("e1003", ((ChatFragment) top(main)).mChatUser.getFriendUsername());

        // a word nobody sent: the no-result line names it
        main.getOnBackPressedDispatcher().onBackPressed();
        // Back on the search page, a new query replaces the earlier results.
        await(() -> top(main) instanceof HomeSearchFragment);
        ((EditText) top(main).getView().findViewById(R.id.et_search)).setText("zebra");
        idle();
        // The empty-result line quotes the typed word in curly quotes.
        assertTrue(((TextView) top(main).getView().findViewById(R.id.tv_search_result)).getText().toString().contains("“zebra”"));
    }

    /** The keyboard's "+" -> history: the calendar marks the day with messages and reopens the chat there; search in the chat. */
    @Test
    public void historyByDateAndSearchInTheChat() throws Exception {
        XMPPTCPConnection na = peer("e1002");
        main = startMainOnline(na, this::await);
        // Three messages from one peer, all sent today, two of them containing the word searched
        // later.
        send(na, "e1001", "budget meeting at ten", "0", null, null);
        send(na, "e1001", "bring the budget sheet", "0", null, null);
        send(na, "e1001", "thanks", "0", null, null);
        RecyclerView list = main.findViewById(R.id.rv_msg_home);
        // Waits for all three to be stored and the peer's row to show.
        await(() -> DBHelper.getInstance().getSQLiteDB().queryAll(ChatMessage.class).size() == 3 && rowWhere(list, R.id.tv_name, name -> name.startsWith("李娜")) != null);
        press(rowWhere(list, R.id.tv_name, name -> name.startsWith("李娜")));
        await(() -> top(main) instanceof ChatFragment);
        ChatFragment chat = (ChatFragment) top(main);

        // the keyboard's "+" -> history
        press(chat.mChatKyboard.getmToolBoxView().getmButtonMoreFun());
        ViewGroup grid = main.findViewById(R.id.moreFunGridView);
        // The history entry is found by its resource label, not by its position in the grid.
        String history = app.getString(R.string.keyboard_more_record);
        // Waits for layout and the labelled cell before tapping it.
        await(() -> layout(main) && Screens.rowWithText(grid, history) != null);
        tap(grid, Screens.rowWithText(grid, history));
        await(() -> top(main) instanceof app.chat.ui.GroupCalendarFragment);
        View calendar = top(main).getView();

        // today is marked; tapping it reopens the chat at that day
        String today = new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date());
        // The calendar days are rows of a list; each cell shows its day number.
        RecyclerView days = calendar.findViewById(R.id.recycler_view);
        int todayCell = -1;
        // The day part of today's date is parsed to drop a leading zero, e.g. "07" becomes "7",
        // then matched against each cell's text; the last matching cell is kept.
        for (int i = 0; i < days.getAdapter().getItemCount(); i++) {
            if (String.valueOf(Integer.parseInt(today.substring(8))).equals(((TextView) item(days, i).findViewById(R.id.tv_name)).getText().toString())) {
                todayCell = i;
            }
        }
        press(item(days, todayCell).findViewById(R.id.ly_parent));
        // A new chat fragment, not the one opened earlier, must come on top for the chosen day.
        await(() -> top(main) instanceof ChatFragment && top(main) != chat);
        // All three messages from today are shown in the reopened chat.
        assertEquals(3, ((ChatFragment) top(main)).mMessages.size());
        // The static history date read after the chat opens is expected to be "0".
        assertEquals("0", GroupCalendarFragment.HISTORY_DATE);
        main.getOnBackPressedDispatcher().onBackPressed();
        await(() -> top(main) instanceof app.chat.ui.GroupCalendarFragment);

        // search in this chat: an empty search is refused, a word lists its messages
        press(top(main).getView().findViewById(R.id.ly_search));
        await(() -> top(main) instanceof app.chat.ui.ChatSearchFragment);
        EditText input = top(main).getView().findViewById(R.id.et_search);
        // A search action with an empty box must be refused with a toast, checked next.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        input.setText("budget");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        RecyclerView hits = top(main).getView().findViewById(R.id.mrv_result);
        // The two messages containing the word are listed.
        await(() -> hits.getAdapter().getItemCount() == 2);
        // Compared as sets, so the order of the two hits does not matter.
        assertEquals(new java.util.HashSet<>(List.of("budget meeting at ten", "bring the budget sheet")), new java.util.HashSet<>(List.of(
                ((TextView) item(hits, 0).findViewById(R.id.chat_message)).getText().toString(),
                ((TextView) item(hits, 1).findViewById(R.id.chat_message)).getText().toString())));
    }

    // ------------------------------------------------------------------ helpers

    /** A tap on a list row as a finger gives it (the list reads its own touch events). */
    private void tapRow(RecyclerView list, int row) throws InterruptedException {
        // Waits for layout and enough attached children; row is the child index among attached
        // views, not an adapter position.
        await(() -> layout(main) && list.getChildCount() > row);
        View child = list.getChildAt(row);
        tap(list, child);
        idle();
    }

    /**
     * Breadth-first over the activity's fragments and their child fragments; returns the first of
     * the type, or null when none is attached.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        List<Fragment> todo = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        while (!todo.isEmpty()) {
            Fragment f = todo.remove(0);
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            todo.addAll(f.getChildFragmentManager().getFragments());
        }
        return null;
    }

    /** Taps item i of the long-press tip shown over the chat list (drawn once so its item boxes exist). */
    private void tapTip(ViewGroup root, int i) throws InterruptedException {
        // A one-element array lets the wait's lambda store the tip it finds.
        FunctionTipViewFor5[] tip = new FunctionTipViewFor5[1];
        await(() -> (tip[0] = findView(root, FunctionTipViewFor5.class)) != null);
        View v = tip[0];
        // A fixed 1080 by 1920 measure, layout and draw fill the tip's item boxes, which are only
        // known after drawing.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        v.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        // Taps the centre of item i's box, then lets the click run.
        android.graphics.Rect r = tip[0].itemRects.get(i);
        tapAt(v, r.centerX(), r.centerY());
        idle();
    }

    /**
     * An 8 by 8 bitmap encoded as PNG gives small real picture bytes to store as the shared file.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Sends a chat message as the other party's app would; returns its sendTime. */
    private static String send(XMPPTCPConnection from, String to, String text, String type, String url, String compress) throws Exception {
        // The sender's id is the local part of its JID in upper case, e.g. a JID starting "e1002@"
        // gives "E1002".
        String me = from.getUser().split("@")[0].toUpperCase();
        // Adds the display name: the first for E1002, the second for every other sender.
        me = me + "," + ("E1002".equals(me) ? "李娜" : "王芳");
        // Opens a chat to the recipient's JID on the test domain.
        org.jivesoftware.smack.chat.Chat c = ChatManager.getInstanceFor(from).createChat(to + "@chat.example");
        // The ISO-8601 timestamp goes out as the message's send time and is also returned.
        String time = DateUtil.getISO8601Timestamp();
        // Type "2" sends a picture with its URL and compressed URL; any other type goes out as
        // text with an empty JSON extra.
        if ("2".equals(type)) {
            SmackExt.sendMessageImage(c, text, type, me + ",1,app", url, compress, null, null, time);
        } else {
            SmackExt.sendMessageText(c, text, type, me + ",1,app", null, null, null, time, "{}");
        }
        return time;
    }

    /** Pictures the user sent to a friend, as stored. */
    private static List<ChatMessage> sent(String friend) {
        // Keeps messages the app sent as E1001 to the given friend whose type is image.
        List<ChatMessage> out = new ArrayList<>();
        for (ChatMessage m : DBHelper.getInstance().getSQLiteDB().queryAll(ChatMessage.class)) {
            if (m.isMeSend() && friend.equals(m.getFriendUsername()) && "e1001".equals(m.getMeUsername())
                    && m.getMessageType() == com.zentaria.dallas_core.util.msgutil.MessageType.MESSAGE_TYPE_IMAGE.value()) {
                out.add(m);
            }
        }
        return out;
    }

    /** The shown view of a list's item at a position: the list scrolled to it, the screen laid out. */
    private View item(RecyclerView list, int position) {
        // Scrolls, then lays out so the holder at that position is bound before its item view is
        // taken.
        list.scrollToPosition(position);
        layout(main);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper and the services the program started until the condition holds; a timeout lists the stored messages. */
    private void await(BooleanSupplier condition) {
        // Each poll restarts or runs the app's services; on timeout the message lists every stored
        // message as sender, friend, sent-by-me flag, type and content, then the top fragment.
        Screens.await(condition, () -> connect = runServices(app, connect), () -> {
            StringBuilder b = new StringBuilder("condition not reached; stored:");
            for (ChatMessage m : DBHelper.getInstance().getSQLiteDB().queryAll(ChatMessage.class)) {
                b.append(' ').append(m.getMeUsername()).append('>').append(m.getFriendUsername()).append('/').append(m.isMeSend()).append('/').append(m.getMessageType()).append('/').append(m.getContent());
            }
            // Prints null as the top fragment when main is not set yet.
            b.append("; top ").append(main == null ? null : top(main));
            return b.toString();
        });
    }
}

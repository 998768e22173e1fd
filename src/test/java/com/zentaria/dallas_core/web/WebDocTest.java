/*
 * Drives the app's in-app web pages under Robolectric and checks where each one leads. Page HTML
 * is fetched over HTTP with get, and links or titles are pulled out of it with find. Bridge calls
 * are made with js, and the WebView's chrome, web and download callbacks are invoked directly. The
 * back end is started once for the class, so its store and request records last across tests.
 * Tests that reach the main screen assign main before calling top, and the chat test keeps the
 * service controller in connect between polls.
 */
package com.zentaria.dallas_core.web;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import android.text.Spanned;
import android.text.style.ClickableSpan;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_mo.main.FrgWebView;
import com.zentaria.dallas_mo.message.ChatFragment;
import com.zentaria.dallas_mo.message.service.ConnectService;

import org.robolectric.android.controller.ServiceController;

import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import app.about.AboutFragment;
import com.zentaria.dallas_mo.message.MessageBottomFragment;
import com.zentaria.ichat.LauncherActivity;
import com.zentaria.ichat.MainActivity;
import com.zentaria.ichat.R;
import com.zentaria.ichat.WebViewActivity;
import com.zentaria.testsupport.Screens;
import com.zentaria.testsupport.Screens.Probe;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.chat.invite.XmppManager;
import app.config.WebFragment;
import app.core.StorageUtils;
import app.prefs.AppPrefs;
import backend.BackEnd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.zentaria.testsupport.Screens.press;
import static org.robolectric.Shadows.shadowOf;

/**
 * In-app web pages as the program opens them: the consent dialog's privacy page links the user agreement
 * through the page's JS bridge into WebViewActivity, whose page offers a PDF download (the web client's download
 * handling); About's agreement rows open the web page screen. Robolectric's WebView runs no script and fetches
 * nothing: the test reads each page from the back-end replacement and makes the calls the page makes.
 */
@RunWith(RobolectricTestRunner.class)
public class WebDocTest {

    /**
     * Every asserted page URL must start with this prefix, and get fetches those same URLs, so
     * they must resolve to the running back end.
     */
    private static final String SITE = "https://www.company.example";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read by top, so only tests that have assigned it may call top; the consent test never does.
     */
    private MainActivity main;
    /**
     * Handed to Screens.runServices on each poll of the chat test and replaced by its result, so
     * the same controller carries from one poll to the next.
     */
    private ServiceController<ConnectService> connect;

    @BeforeClass
    public static void startBackEnd() {
        // Once per class, not per test: request counts and stored files accumulate across the
        // tests of this class.
        BackEnd.start();
    }

    @Before
    public void setUp() {
        // Downloads write into StorageUtils.Paths.fileDir, so external storage is reported as
        // mounted before each test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppPrefs.setEmpNo("E1001");
        AppPrefs.setEmpName("张伟");
    }

    /** No reply of a test may reach the next one. */
    @After
    public void tearDown() {
        com.zentaria.testsupport.Screens.awaitReplies();
    }

    /** Consent page -> bridge getCall -> WebViewActivity (progress, title); its PDF link downloads (a missing file fails) and opens as a PDF; back closes. */
    @Test
    public void consentPageLinkOpensWebScreenAndPdfDownloads() throws Exception {
        // With this flag false the test expects the launcher to show the consent dialog, whose
        // WebView is taken from the latest dialog next.
        AppPrefs.setFirst(app, false);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        WebView consent = ShadowDialog.getLatestDialog().findViewById(R.id.Draft_Web_Browser);
        String privacy = shadowOf(consent).getLastLoadedUrl();
        assertTrue(privacy, privacy.startsWith(SITE + "/h5page/assets/statichtml/xxt/xxtPersonalPrivacy.html?Language="));

        // the page's link runs android.getCall('{"url": ...}')
        String call = find(get(privacy), "android\\.getCall\\('([^']*)'\\)").replace("&quot;", "\"");
        // The bridge is registered under the name "android"; js also asserts that getCall carries
        // @JavascriptInterface.
        js(shadowOf(consent).getJavascriptInterface("android"), "getCall", call);
        // getNextStartedActivity removes the intent it returns, so this is the launch caused by
        // the bridge call.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        String agreement = shadowOf(web.webView).getLastLoadedUrl();
        assertEquals(SITE + "/h5page/assets/statichtml/xxt/xxtUserAgreemens.html", agreement);

        // as the page loads: its progress on the top bar, its title in the title bar, then the back button
        WebChromeClient chrome = shadowOf(web.webView).getWebChromeClient();
        // A progress of 40 must be copied straight onto the activity's progress indicator.
        chrome.onProgressChanged(web.webView, 40);
        assertEquals(40, web.webView.progressIndicator.getProgress());
        // The title is taken from the agreement page's own <title>, and both page callbacks run
        // before the title bar is checked.
        chrome.onReceivedTitle(web.webView, find(get(agreement), "<title>([^<]*)</title>"));
        shadowOf(web.webView).getWebViewClient().onPageStarted(web.webView, agreement, null);
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, agreement);
        assertEquals("User agreement", web.titleView.getText().toString());
        assertEquals(View.VISIBLE, web.backButton.getVisibility());

        // a download link the server lacks: the download fails and leaves no file
        File dir = new File(StorageUtils.Paths.fileDir);
        // Plain http and a file the server lacks. The listener shows a confirm dialog, and its
        // positive button starts the download.
        shadowOf(web.webView).getDownloadListener().onDownloadStart("http://www.company.example/h5page/files/missing.pdf", "", "", "application/pdf", 0);
        press(button(DialogInterface.BUTTON_POSITIVE));
        await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(dir, "missing.pdf").exists());

        // the page's PDF link: confirm, download from the server, then open it in a document viewer
        String pdf = find(get(agreement), "href=\"([^\"]*\\.pdf)\"");
        shadowOf(web.webView).getDownloadListener().onDownloadStart(pdf, "", "", "application/pdf", 0);
        press(button(DialogInterface.BUTTON_POSITIVE));
        // Success is signalled by an alert titled "下载完成". Its positive button is what launches the
        // ACTION_VIEW intent checked below.
        await(() -> "下载完成".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        File file = new File(dir, "handbook.pdf");
        assertArrayEquals(BackEnd.store().file("/h5page/files/handbook.pdf"), Files.readAllBytes(file.toPath()));
        press(button(DialogInterface.BUTTON_POSITIVE));
        Intent view = await(() -> shadowOf(web).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The intent's data URI must be openable through the content resolver, and its bytes must
        // match the saved file.
        try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }

        // back with no page history closes the screen
        press(web.findViewById(R.id.ivBack));
        assertTrue(web.isFinishing());
    }

    /** From About: the privacy row opens the page screen on the privacy page of the user's language. */
    @Test
    public void aboutPrivacyRowOpensPage() throws Exception {
        // With the flag true the launcher starts the next activity without the consent dialog, and
        // the main screen is built from that intent.
        AppPrefs.setFirst(app, true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = await(() -> shadowOf(launcher).getNextStartedActivity());
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Screens.idle(10);
        // Presses the third bottom-bar item of the first fragment; the list awaited next is
        // recycler_me.
        press(((MessageBottomFragment) main.getSupportFragmentManager().getFragments().get(0)).getBottomBar().getChildAt(2));
        Screens.idle(10);
        MsgRecyclerView list = main.findViewById(com.zentaria.dallas_mo.R.id.recycler_me);
        // At least three rows must be laid out, because the third row (index 2) is tapped.
        await(() -> list.isShown() && list.getChildCount() > 2);
        View row = list.getChildAt(2);
        // The tap is a DOWN/UP pair 50 ms apart at the row's centre, sent through the list's
        // dispatchTouchEvent so the list's own touch handling decides the click.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // top waits until About is the visible top fragment before its tv_person row is pressed.
        press(top(AboutFragment.class).getView().findViewById(com.zentaria.dallas_mo.R.id.tv_person));
        WebFragment page = top(WebFragment.class);
        String url = shadowOf(page.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(SITE + "/h5page/assets/statichtml/xxt/xxtPersonalPrivacy.html?Language="));
        assertTrue(get(url).contains("<title>Privacy policy</title>"));
        assertEquals("帮助与反馈", page.titleView.getText().toString());
        press(page.backButton);
        // Fails by timeout unless back brings About back to the top.
        top(AboutFragment.class);
    }

    /** From a chat: a link in a received text ("www." gets "http://") opens the page screen. */
    @Test
    public void chatLinkOpensPage() throws Exception {
        Screens.startServers();
        // The app takes its chat server port from the home settings, so it connects to the test
        // server started above.
        BackEnd.store().homeSettings.put("XmppServerPort", Screens.PORT);
        AppPrefs.setFirst(app, true);
        try {
            String text = "handbook: www.company.example/h5page/handbook.html";
            // Sent before the main screen exists; the Chats list must show it once the app's chat
            // session is up.
            Screens.sendText(Screens.peer("e1002"), "e1001", text, "E1002,李娜,1,app");
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView chats = main.findViewById(com.zentaria.dallas_mo.R.id.rv_msg_home);
            // Each poll also runs the program's services and keeps the returned controller; the
            // last lambda builds the timeout message.
            Screens.await(() -> Screens.rowWhere(chats, com.zentaria.dallas_mo.R.id.tv_last_msg, text::equals) != null,
                    () -> connect = Screens.runServices(app, connect), () -> "no Chats row " + text);
            press(Screens.rowWhere(chats, com.zentaria.dallas_mo.R.id.tv_last_msg, text::equals));
            ChatFragment chat = top(ChatFragment.class);
            // Yields null until the first message's view holder is bound, so await keeps polling.
            TextView bubble = await(() -> {
                RecyclerView.ViewHolder h = ((RecyclerView) chat.getView().findViewById(com.zentaria.dallas_mo.R.id.chat_msg_list)).findViewHolderForAdapterPosition(0);
                return h == null ? null : (TextView) h.itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_content_text);
            });
            ClickableSpan[] links = ((Spanned) bubble.getText()).getSpans(0, bubble.getText().length(), ClickableSpan.class);
            assertEquals(1, links.length);
            links[0].onClick(bubble);
            FrgWebView page = top(FrgWebView.class);
            assertEquals("http://www.company.example/h5page/handbook.html", shadowOf(page.webView).getLastLoadedUrl());
        } finally {
            // Runs even on failure, so the app's chat connection and the peers do not carry
            // messages into the next test.
            XmppManager.getInstance().disconnect();
            Screens.signOutPeers();
        }
    }

    // ---- helpers ----

    private static String get(String url) throws Exception {
        // Reads the whole response body and decodes it as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        // The whole text is the failure message. The pattern needs a capturing group, since group
        // 1 of the first match is returned.
        assertTrue(text, m.find());
        return m.group(1);
    }

    /** Calls the bridge object's @JavascriptInterface method, as the WebView does for the page's script. */
    private static void js(Object bridge, String name, String arg) throws Exception {
        assertNotNull(bridge);
        // getMethod finds only public methods taking a single String, as a page script can call
        // them.
        Method m = bridge.getClass().getMethod(name, String.class);
        assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
        // Allows the call even when the bridge's class is not public.
        m.setAccessible(true);
        m.invoke(bridge, arg);
    }

    private static View button(int which) throws Exception {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert dialog must still be showing; its button for which (for example
        // BUTTON_POSITIVE) is returned.
        assertTrue(d.isShowing());
        return d.getButton(which);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T top(Class<T> type) throws Exception {
        return await(() -> {
            java.util.List<Fragment> list = main.getSupportFragmentManager().getFragments();
            // Fragments are scanned from the last one added backwards; those without a view, or
            // hidden, are skipped. The first visible one decides: it is returned if it has the
            // wanted type, otherwise null keeps await polling. For [MessageBottomFragment, hidden
            // AboutFragment, WebFragment], only WebFragment can be returned.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getView() != null && !list.get(i).isHidden()) {
                    return type.isInstance(list.get(i)) ? (T) list.get(i) : null;
                }
            }
            return null;
        });
    }

    private static <T> T await(Probe<T> probe) throws Exception {
        // Polls until the probe gives a non-null value; on timeout the message shows the latest
        // toast.
        return Screens.awaitValue(probe, () -> "timed out; toast " + ShadowToast.getTextOfLatestToast());
    }
}

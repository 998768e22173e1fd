/*
 * Robolectric tests that drive the app's screens, receivers, services and helpers, and check what
 * they show, post, store or send to an in-process back end. The back end starts once for the whole
 * class, and its request and log store keeps entries across tests. That is why counts are read
 * relative to a baseline taken first. Before each test the user E1001 is signed in and the cached
 * chat databases are reset. After each test, pending replies are awaited so none of them lands in
 * the next test. The private helpers chain screens together: the language helpers return a newly
 * built main activity that callers must use from then on, and the photo helpers go from the car
 * details screen to the camera, then the editor, then back.
 */
package com.zentaria.dallas_core;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.vivo.push.PushClient;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.zentaria.dallas_core.activites.imgcrop.IMGEditActivity;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.MessageBottomFragment;
import com.zentaria.ichat.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import app.prefs.AppPrefs;
import backend.BackEnd;

import static com.zentaria.testsupport.Screens.nextScreen;
import static com.zentaria.testsupport.Screens.awaitReplies;
import static com.zentaria.testsupport.Screens.await;
import static com.zentaria.testsupport.Screens.idle;
import static com.zentaria.testsupport.Screens.layout;
import static com.zentaria.testsupport.Screens.press;
import static com.zentaria.testsupport.Screens.shown;
import static com.zentaria.testsupport.Screens.signIn;
import static com.zentaria.testsupport.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device and system jobs: language, vendor push, network change, crash reports, photos, native helpers. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * The one application context for the whole run, used for broadcasts, prefs, files and the
     * content resolver.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackEnd() {
        // Started once per class rather than per test. Its store therefore accumulates entries,
        // and tests compare against counts taken first instead of expecting an empty store.
        BackEnd.start();
    }

    @Before
    public void setUp() {
        // The employee number E1001 given here is the one expected in request params and in the
        // chat database name ichatmsg02E1001.db.
        signIn(application, "E1001");
        // a new process: no chat database of an earlier test's application is cached
        com.zentaria.dallas_core.database.msgdatabase.DBHelper.getInstance().changeUser();
        // Cleared after changeUser and before any screen is built, so the test's first database
        // lookup opens a fresh instance for this test's application.
        app.chat.service.DatabaseRegistry.instances.clear();
    }

    /** No reply of a test may reach the next one. */
    @After
    public void tearDown() {
        awaitReplies();
    }

    /** Me > Settings > Language: a choice restarts the main screen, whose tabs, menu and settings then show that language's strings. */
    @Test
    public void languageSettingSwitchesTheScreens() {
        // setup() runs the activity through create, start and resume. idle() then drains the
        // queued main-looper work so the bottom bar is filled before it is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // English is the starting language, so this is the baseline that the later switches are
        // compared against.
        assertEquals("Chats", tabTitle(main, 0));

        // main is reassigned because the old activity is finishing; reading tabs from it would
        // show the previous language.
        main = chooseLanguage(main, "繁體中文");
        assertEquals("聊天", tabTitle(main, 0));
        assertEquals("我的", tabTitle(main, 2));
        // The application context's resources change too, not only the restarted activity's.
        assertEquals("通訊錄", application.getString(R.string.contacts_contacts));
        openSettings(main);
        android.view.View settings = shown(main, com.zentaria.dallas_mo.message.MsgSettingFragment.class).getView();
        assertEquals("設定", ((TextView) settings.findViewById(R.id.title)).getText().toString());
        // The language screen is opened again so the mark on the current choice can be checked.
        press(settings.findViewById(R.id.ll_language));
        idle();
        assertEquals("語言", ((TextView) shown(main, app.common2.AppLanguageFragment.class).getView().findViewById(R.id.title)).getText().toString());
        // languageRow matches by prefix, which is why it still finds the row when a trailing check
        // mark is appended.
        assertTrue(languageRow(main, "繁體中文").getText().toString().endsWith("✓"));

        // The language screen is already showing, so pickLanguage is used here; chooseLanguage
        // would first try to open Settings again.
        main = pickLanguage(main, "Tiếng Việt");
        assertEquals("Danh bạ", tabTitle(main, 1));
        // Choosing to follow the system brings the tabs back to English, the environment's locale,
        // and stores the literal value FollowSystem.
        main = chooseLanguage(main, "Theo hệ thống");
        assertEquals("Me", tabTitle(main, 2));
        assertEquals("FollowSystem", AppPrefs.getLanguageType());
    }

    /** The vendor push channel's pass-through message reaches the project's receiver. */
    @Test
    public void vendorPushMessageReachesTheReceiver() {
        // Clearing the log first means the search below only sees entries written for this
        // broadcast.
        ShadowLog.clear();
        // setPackage makes the broadcast explicit to this app, so a receiver declared in the
        // manifest can receive it.
        application.sendBroadcast(new Intent(PushClient.ACTION_RECEIVE).setPackage(application.getPackageName())
                .putExtra(OpenClientPushMessageReceiver.EXTRA_MESSAGE, "{\"title\":\"hello\"}"));
        idle();
        boolean seen = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushMessageReceiver")) {
            // Any single entry under the tag that contains the payload is enough; the OR keeps
            // seen true once it is set.
            seen |= item.msg.contains("{\"title\":\"hello\"}");
        }
        assertTrue(seen);
    }

    /** A connectivity broadcast posts the connected network on EventBus; none when nothing is connected. */
    @Test
    public void connectivityChangeIsPosted() {
        NetworkEvents events = new NetworkEvents();
        // The matching unregister sits in the finally block, so a failed assertion does not leave
        // a subscriber catching other tests' events.
        EventBus.getDefault().register(events);
        try {
            // Robolectric starts with a connected active network, so exactly one info is expected.
            application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
            assertEquals(1, events.infos.size());
            assertTrue(events.infos.get(0).isConnected());

            // Emptied so the next count reflects only the second broadcast.
            events.infos.clear();
            shadowOf((ConnectivityManager) application.getSystemService(ConnectivityManager.class)).clearAllNetworks();
            application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
            assertTrue(events.infos.isEmpty());

            // a network lost before its info is read (no info) is passed over: the connected one after it is posted
            NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            org.robolectric.shadows.ShadowConnectivityManager cm = shadowOf((ConnectivityManager) application.getSystemService(ConnectivityManager.class));
            // Network 1 has no info, as if it were lost before being read; network 2 carries the
            // connected Wi-Fi info. Only the second one may be posted.
            cm.addNetwork(org.robolectric.shadows.ShadowNetwork.newInstance(1), null);
            cm.addNetwork(org.robolectric.shadows.ShadowNetwork.newInstance(2), wifi);
            application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
            assertEquals(1, events.infos.size());
            // Compared against the very NetworkInfo given to the shadow, so the post must carry
            // that object or an equal one.
            assertEquals(wifi, events.infos.get(0));
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    /** An exception report reaches the server; without a user the batch report sends nothing and texts wait in the cache, which a handled batch clears. */
    @Test
    public void exceptionReportsReachTheServer() {
        // With the baseline n, entry n of the log after the report is the first one this test
        // caused.
        int reports = BackEnd.store().logsOf("Exception-addXxtExceptionInfo").size(); // the store outlives the tests of this class
        app.crash2.ExceptionReporter.report("4", "接口调用异常", "in:x,out:y");
        // Reporting is asynchronous, so the test polls until the log grows instead of checking
        // right away.
        await(() -> BackEnd.store().logsOf("Exception-addXxtExceptionInfo").size() > reports);
        JSONObject params = BackEnd.store().logsOf("Exception-addXxtExceptionInfo").get(reports).getJSONObject("Params");
        assertEquals("E1001", params.getString("EmpNo"));
        assertEquals("接口调用异常", params.getString("ExceptionModule"));
        assertEquals("in:x,out:y", params.getString("ExceptionDesc"));

        // An empty employee number stands for no signed-in user.
        AppPrefs.setEmpNo("");
        app.common2.ExceptionReporter.reportException("crash two", true);
        // Texts are joined with ';' in arrival order: after "crash two" and then "crash three" the
        // cache reads "crash two;crash three".
        app.common2.ExceptionReporter.cacheException("crash two");
        await(() -> !AppPrefs.getExceptionInfos(application).isEmpty());
        assertEquals("crash two", AppPrefs.getExceptionInfos(application));
        app.common2.ExceptionReporter.cacheException("crash three");
        await(() -> "crash two;crash three".equals(AppPrefs.getExceptionInfos(application)));
        // The batch log stays empty while there is no user, so index 0 used later is the batch
        // sent after the user is restored.
        assertTrue(BackEnd.store().logsOf("框架-Exception-addXxtExceptionBatch").isEmpty());

        // The user is restored before the batch report. The handled batch then empties the cache,
        // which is what the await below waits for.
        AppPrefs.setEmpNo("E1001");
        app.common2.ExceptionReporter.reportException("crash two;crash three", true);
        await(() -> AppPrefs.getExceptionInfos(application).isEmpty());
        assertEquals("crash two;crash three", BackEnd.store().logsOf("框架-Exception-addXxtExceptionBatch").get(0).getJSONObject("Params").getString("ExceptionInfos"));
    }

    /** The debug browser lists the user's chat database and shows its messages. */
    @Test
    public void debugBrowserShowsChatDatabaseMessages() {
        com.zentaria.dallas_core.bean.msgbean.ChatMessage message = new com.zentaria.dallas_core.bean.msgbean.ChatMessage();
        message.setContent("hello database");
        message.setDatetime("2026-12-17 03:00:00");
        // The message is saved into the current user's database, which setUp reset, so the message
        // list should show exactly this one row.
        com.zentaria.dallas_core.database.msgdatabase.DBHelper.getInstance().getSQLiteDB().save(message);

        com.zentaria.ichat.AtyDBlist dbList = Robolectric.buildActivity(com.zentaria.ichat.AtyDBlist.class).setup().get();
        android.widget.ListView names = dbList.findViewById(com.zentaria.ichat.R.id.lv_db_list);
        int position = -1;
        // The whole adapter is scanned and the match's index is kept; -1 means the user's database
        // is not listed.
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            if ("ichatmsg02E1001.db".equals(names.getAdapter().getItem(i))) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        // Clicking the row should start the message list with the database name in the DBNAME
        // extra. Robolectric only records that start, so the intent is taken from the shadow.
        shadowOf(names).performItemClick(position);
        Intent next = shadowOf(dbList).getNextStartedActivity();
        assertEquals("ichatmsg02E1001.db", next.getStringExtra("DBNAME"));

        // The next activity is built from the recorded intent, so it reads the same extra a real
        // start would pass.
        com.zentaria.ichat.AtyMsglist msgList = Robolectric.buildActivity(com.zentaria.ichat.AtyMsglist.class, next).setup().get();
        android.widget.ListView messages = msgList.findViewById(com.zentaria.ichat.R.id.lv_db_list);
        assertEquals(1, messages.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row to read.
        android.view.View row = messages.getAdapter().getView(0, null, messages);
        assertEquals("hello database", ((TextView) row.findViewById(com.zentaria.ichat.R.id.tv_item_key)).getText().toString());
        assertEquals("2026-12-17 03:00:00", ((TextView) row.findViewById(com.zentaria.ichat.R.id.tv_item_value)).getText().toString());
    }

    /** The TOTP code of RFC 6238's test secret at its test times (6 digits, 30 s step). */
    @Test
    public void totpCodeFollowsRfc6238() {
        String secret = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";
        // Times are in milliseconds with a 30 s step. For example, 59_000 ms is 59 s, and 59 / 30
        // gives counter 1; 1_234_567_890 s / 30 gives counter 41152263. The expected strings keep
        // their leading zeros, so the code is padded to 6 digits.
        assertEquals("287082", otp.v1.TotpGenerator.generateTotp(secret, 59_000L, 30, 6));
        assertEquals("081804", otp.v1.TotpGenerator.generateTotp(secret, 1_111_111_109_000L, 30, 6));
        // The same secret in lower case with '=' padding must give the published code, so both
        // case and padding are accepted.
        assertEquals("005924", otp.v1.TotpGenerator.generateTotp(secret.toLowerCase() + "====", 1_234_567_890_000L, 30, 6));
    }

    /** On the car details screen the camera app's picture is cropped in the editor and comes back through ON_CROP into the first slot; a cancelled shot leaves it empty. */
    @Test
    public void takenPhotoIsCroppedAndDeliveredToTheAskingScreen() throws Exception {
        MainActivity main = openCarDetails();
        // The first press on the left slot starts the camera for a result. That request is
        // answered with a cancel, and the add placeholder must remain.
        press(main.findViewById(R.id.iv_car1_add_pic_left));
        idle();
        Intent cancelled = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, cancelled.getAction());
        shadowOf(main).receiveResult(cancelled, android.app.Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_add_car_left_1).getVisibility());

        // the crop step: the editor opens in clip mode; a touch in the middle pulls the frame's nearest corner there
        press(main.findViewById(R.id.iv_car1_add_pic_left));
        idle();
        // takePhoto answers the camera with a 64x48 red picture and returns the editor it opens,
        // already laid out so touches can be mapped onto the image.
        IMGEditActivity editor = takePhoto(main, android.graphics.Color.RED);
        touch(editor.imageCanvas, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        touch(editor.imageCanvas, MotionEvent.ACTION_UP, 0.5f, 0.5f);
        // The clip is confirmed first; finishEditor then presses the editor's own done button.
        press(editor.findViewById(com.zentaria.dallas_core.R.id.ib_clip_done));
        Bitmap cropped = finishEditor(main, editor);
        // Moving one corner of the full 64x48 frame to the centre leaves a quarter of the picture:
        // 64 / 2 = 32 wide and 48 / 2 = 24 high.
        assertEquals(32, cropped.getWidth());
        assertEquals(24, cropped.getHeight());
        // The delete icon appearing and the add placeholder disappearing show that the picture
        // reached the first slot.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_delete_car1_left).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_add_car_left_1).getVisibility());
    }

    /** I1: in the editor the photo is turned, doodled on (undo takes a stroke back), mosaicked and given a text; done delivers that picture. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void editorTurnsDrawsAndWritesOnThePhoto() throws Exception {
        MainActivity main = openCarDetails();
        press(main.findViewById(R.id.iv_car1_add_pic_left));
        idle();
        // White keeps every later mark readable by its colour channels. NATIVE graphics mode draws
        // real pixels, so getPixel returns them.
        IMGEditActivity editor = takePhoto(main, android.graphics.Color.WHITE);
        press(editor.findViewById(com.zentaria.dallas_core.R.id.ib_clip_rotate));
        // Confirming the rotation leaves clip mode, so the doodle and mosaic buttons act on the
        // turned image.
        press(editor.findViewById(com.zentaria.dallas_core.R.id.ib_clip_done));
        assertEquals(com.zentaria.dallas_core.activites.imgcrop.core.IMGMode.NONE, editor.imageCanvas.getMode());

        press(editor.findViewById(com.zentaria.dallas_core.R.id.rb_doodle));
        // Fractions refer to the turned 48x64 image, so 0.75 is row 48 and 0.25 is row 16, with
        // column 24 in the middle.
        stroke(editor.imageCanvas, 0.75f);          // taken back below
        press(editor.findViewById(com.zentaria.dallas_core.R.id.btn_undo));
        stroke(editor.imageCanvas, 0.25f);
        // The mosaic stroke lies near row 58, away from the rows checked below; only the mode
        // switch is asserted.
        press(editor.findViewById(com.zentaria.dallas_core.R.id.rb_mosaic));
        assertEquals(com.zentaria.dallas_core.activites.imgcrop.core.IMGMode.MOSAIC, editor.imageCanvas.getMode());
        stroke(editor.imageCanvas, 0.9f);
        press(editor.findViewById(com.zentaria.dallas_core.R.id.btn_text));
        android.app.Dialog text = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) text.findViewById(com.zentaria.dallas_core.R.id.et_text)).setText("AB");
        press(text.findViewById(com.zentaria.dallas_core.R.id.tv_done));

        Bitmap edited = finishEditor(main, editor);
        // The 64x48 photo turned a quarter turn swaps its sides to 48 wide and 64 high.
        assertEquals(48, edited.getWidth());
        assertEquals(64, edited.getHeight());
        // The lower green value of rows 15 and 16 is used, so the stroke passes whichever row its
        // width covers. It must then be strongly red with little green.
        int drawn = Math.min(edited.getPixel(24, 15) & 0xff00, edited.getPixel(24, 16) & 0xff00) >> 8;
        assertTrue("green " + drawn, android.graphics.Color.red(edited.getPixel(24, 16)) > 180 && drawn < 150);
        assertTrue(android.graphics.Color.green(edited.getPixel(24, 48)) > 230);  // the undone stroke left no mark
        boolean written = false;
        // The scan stops at the first pixel of row 30 whose red is below 128. Neither the white
        // photo nor the red stroke checked above gives such a pixel.
        for (int x = 0; x < 48 && !written; x++) {
            written = android.graphics.Color.red(edited.getPixel(x, 30)) < 128;
        }
        assertTrue(written);
    }

    /** Dictation of a voice clip (the recogniser behind the chat's "to text") gives the clip's words. */
    @Test
    public void dictationGivesTheWordsOfTheClip() throws Exception {
        // 8000 bytes read as 16-bit mono at 8000 Hz make 4000 samples, that is half a second of a
        // sine wave.
        byte[] pcm = new byte[8000];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) (Math.sin(i / 4.0) * 100);
        }
        java.io.File transcripts = new java.io.File(application.getFilesDir(), "iflytek/iat");
        // mkdirs must return true, so the folder cannot exist yet in this test's files directory.
        assertTrue(transcripts.mkdirs());
        StringBuilder digest = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(pcm)) {
            // %02x keeps each byte's leading zero, so the 32 digest bytes always give 64 lowercase
            // hex characters.
            digest.append(String.format("%02x", b));
        }
        // The expected words are stored under the clip's digest, and dictate is then expected to
        // return exactly that text.
        java.nio.file.Files.write(new java.io.File(transcripts, digest + ".txt").toPath(), "明天上午十点开会".getBytes("UTF-8"));

        assertEquals("明天上午十点开会", dictate(pcm));
    }

    /** Voice: holding the chat keyboard's talk button records an AAC clip into the voice folder; released after a second it is handed on with its length, a short press hands on no clip. */
    @Test
    public void holdingTheTalkButtonRecordsAClip() throws Exception {
        // Without the microphone permission the recording could not start, so it is granted before
        // the keyboard is built.
        shadowOf(application).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the chat screens' keyboard, set up as they set it up (BaseMsgFragment.init)
        com.zentaria.dallas_core.ui.view.keyboard.ChatKeyboard keyboard = new com.zentaria.dallas_core.ui.view.keyboard.ChatKeyboard(main);
        keyboard.initKeyboard(main, main.getWindow().getDecorView());
        // Each voice callback is stored as a pair of file and seconds, so the order and number of
        // calls can be checked.
        List<Object[]> sent = new ArrayList<>();
        keyboard.setKeyboardOperateListener(new com.zentaria.dallas_core.ui.view.keyboard.ChatKeyboard.KeyboardOperateListener() {
            public void onMoreFunSelected(com.zentaria.dallas_core.util.msgutil.KeyBoardMoreFunType type) {
            }

            public void onTextSend(String text) {
            }

            public void onVoiceSend(java.io.File file, int second) {
                sent.add(new Object[]{file, second});
            }

            public void onVoiceCancel() {
            }

            public void onEmotionSend(String emotion) {
            }
        });
        View talk = keyboard.getmToolBoxView().findViewById(com.zentaria.dallas_core.R.id.keyboard_record_voice_button);
        long t = android.os.SystemClock.uptimeMillis();
        // The down event starts recording straight away, which is why the recorder state is read
        // right after it.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        org.robolectric.shadows.ShadowMediaRecorder recorder = shadowOf(keyboard.getmToolBoxView().recorder.recorder);
        assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(android.media.MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        String recording = recorder.getOutputPath();
        // A real sleep makes the hold pass a second of wall time as well as of event time.
        Thread.sleep(1100);
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 10, 10, 0));
        // Two callbacks are expected: a start with no file, then the clip with its length.
        assertEquals(2, sent.size());
        assertEquals(null, sent.get(0)[0]);                     // the start
        java.io.File clip = (java.io.File) sent.get(1)[0];
        int held = keyboard.getmToolBoxView().recorder.getDurationSeconds(); // 1 s, more when a loaded machine stretches the hold
        assertTrue(held >= 1);
        // The reported length must equal the recorder's own count, since a slow machine can push
        // the count above one.
        assertEquals(held, sent.get(1)[1]);
        assertTrue(clip.getName().endsWith(".aac"));
        assertEquals(app.util.file.FileUtils2.getMessageDir(com.zentaria.dallas_core.util.msgutil.MessageType.MESSAGE_TYPE_VOICE.value()), clip.getParentFile());
        assertEquals(clip.getAbsolutePath(), recording);

        sent.clear();
        // A hold of 100 ms of event time. Only the last callback is checked because the test does
        // not fix how many calls a short press makes.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_DOWN, 10, 10, 0));
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(null, sent.get(sent.size() - 1)[0]);
    }

    /** A photo to send is stamped with the confidential notice and the sender's text, at its own size; the original stays clean. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void watermarkIsStampedOnThePhoto() {
        // A plain white 400x300 bitmap, so any pixel with less red in the saved file comes from
        // the stamp.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(android.graphics.Color.WHITE);
        java.io.File marked = com.zentaria.dallas_core.util.PictureWatermarkUtil.getMarkTextFile(application, photo, "E1001 20261217120000");
        Bitmap out = android.graphics.BitmapFactory.decodeFile(marked.getPath());
        assertEquals(400, out.getWidth());
        assertEquals(300, out.getHeight());
        int stamped = 0;
        // Every second pixel in both directions is sampled, 200 x 150 = 30000 points. More than
        // 100 of them must be marked, while the input bitmap must still be pure white at each
        // point.
        for (int x = 0; x < 400; x += 2) {
            for (int y = 0; y < 300; y += 2) {
                stamped += android.graphics.Color.red(out.getPixel(x, y)) < 252 ? 1 : 0;
                assertEquals(android.graphics.Color.WHITE, photo.getPixel(x, y));
            }
        }
        assertTrue(stamped > 100);
    }

    /** The restart service opens the package's launcher after the asked delay, then stops. */
    @Test
    public void restartServiceRelaunchesTheAppAfterTheDelay() {
        Intent restart = new Intent(application, com.zentaria.dallas_core.util.killSelfService.class)
                .putExtra("Delayed", 2000L).putExtra("PackageName", application.getPackageName());
        org.robolectric.android.controller.ServiceController<com.zentaria.dallas_core.util.killSelfService> service =
                Robolectric.buildService(com.zentaria.dallas_core.util.killSelfService.class, restart).create().startCommand(0, 1);
        // After 1500 ms of the 2000 ms delay nothing has launched yet; the next 600 ms take the
        // clock to 2100 ms, past the delay.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertEquals(null, shadowOf(application).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        Intent launch = shadowOf(application).getNextStartedActivity();
        assertEquals(com.zentaria.ichat.LauncherActivity.class.getName(), launch.getComponent().getClassName());
        // The service must stop itself once it has launched the app.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** The home settings give the group-creation flag (1 owned room of 5: may create); a refused reply leaves it unchanged. */
    @Test
    public void homeSettingsSetTheGroupCreationFlag() {
        // Cleared first, so the await can only pass once the loaded setting has written "1".
        AppPrefs.setIsCreate("");
        app.crash2.HomeSettingLoader.loadHomeSetting();
        await(() -> "1".equals(AppPrefs.getIsCreate()));

        AppPrefs.setEmpNo("E1004");
        // Set to "0" beforehand, so a reply that changed the flag would be seen.
        AppPrefs.setIsCreate("0");
        app.crash2.HomeSettingLoader.loadHomeSetting();
        // The test waits until the request for E1004 is logged, then for the replies, and only
        // then checks that the refused answer left the flag alone.
        await(() -> {
            for (JSONObject request : BackEnd.store().requestsOf("框架-Better-getHomeSetting")) {
                if ("E1004".equals(request.getJSONObject("Params").getString("EmpNo"))) {
                    return true;
                }
            }
            return false;
        });
        awaitReplies();
        assertEquals("0", AppPrefs.getIsCreate());
    }

    public static class NetworkEvents {
        final List<NetworkInfo> infos = new ArrayList<>();

        @Subscribe
        public void onNetwork(NetworkInfo info) {
            infos.add(info);
        }
    }

    private static String tabTitle(MainActivity main, int index) {
        // The first fragment must be the bottom bar fragment; the cast fails if another fragment
        // comes first.
        MessageBottomFragment bottom = (MessageBottomFragment) main.getSupportFragmentManager().getFragments().get(0);
        TextView title = bottom.getBottomBar().getChildAt(index).findViewById(com.zentaria.dallas_core.R.id.tv_bottom_item);
        // This fails with a clear message when the indexed item has no title view.
        assertNotNull(title);
        return title.getText().toString();
    }

    /** Me tab, then its last row (Settings). */
    private static void openSettings(MainActivity main) {
        MessageBottomFragment bottom = (MessageBottomFragment) main.getSupportFragmentManager().getFragments().get(0);
        // Index 2 is the Me tab.
        press(bottom.getBottomBar().getChildAt(2));
        idle();
        // The Me list is laid out before its children are read; without that the recycler may have
        // no child views yet.
        layout(main);
        android.view.ViewGroup menu = main.findViewById(R.id.recycler_me);
        tap(menu, menu.getChildAt(menu.getChildCount() - 1));
        idle();
    }

    private static TextView languageRow(MainActivity main, String label) {
        android.view.ViewGroup rows = shown(main, app.common2.AppLanguageFragment.class).getView().findViewById(R.id.ll_languages);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Matched by prefix because the current language's label carries a trailing mark.
            if (((TextView) rows.getChildAt(i)).getText().toString().startsWith(label)) {
                return (TextView) rows.getChildAt(i);
            }
        }
        // Thrown as an assertion so a missing language shows up as a test failure.
        throw new AssertionError("no language " + label);
    }

    /** Settings > Language > label; returns the main screen started again. */
    private static MainActivity chooseLanguage(MainActivity main, String label) {
        openSettings(main);
        press(shown(main, com.zentaria.dallas_mo.message.MsgSettingFragment.class).getView().findViewById(R.id.ll_language));
        idle();
        return pickLanguage(main, label);
    }

    /** On the shown language screen: label; returns the main screen started again. */
    private static MainActivity pickLanguage(MainActivity main, String label) {
        press(languageRow(main, label));
        idle();
        // The restart must target the main activity and finish the old one.
        Intent next = nextScreen(main);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The restart is rebuilt from the recorded intent, so it starts as the app would start it.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return restarted;
    }

    private MainActivity openCarDetails() {
        // The provider is registered under the authority media, so the camera's output Uri
        // resolves in the tests.
        Robolectric.setupContentProvider(host.media.MediaStoreProvider.class, "media");
        shadowOf(application).grantPermissions(android.Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        MessageBottomFragment bottom = (MessageBottomFragment) main.getSupportFragmentManager().getFragments().get(0);
        // The car details fragment is instantiated by class name and pushed onto the bottom
        // fragment's stack.
        bottom.start((me.yokeyword.fragmentation.ISupportFragment) androidx.fragment.app.Fragment.instantiate(main, "com.zentaria.dallas_mo.parkingprocess.CarDetalsFrg"));
        idle();
        return main;
    }

    /** The camera app writes a 64x48 picture of that colour to the Uri it is given and answers OK; the editor it leads to, laid out. */
    private IMGEditActivity takePhoto(MainActivity main, int color) throws Exception {
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        // The picture is written to the Uri the camera intent carries, where the app expects to
        // find it.
        android.net.Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        android.os.ParcelFileDescriptor descriptor = application.getContentResolver().openFileDescriptor(output, "w");
        try (java.io.OutputStream out = new java.io.FileOutputStream(descriptor.getFileDescriptor())) {
            // PNG is lossless, so the solid colour reaches the editor unchanged.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        idle();
        // A successful shot must lead to the image editor, requested for a result.
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(IMGEditActivity.class.getName(), crop.getComponent().getClassName());
        IMGEditActivity editor = Robolectric.buildActivity(IMGEditActivity.class, crop).setup().get();
        // Laid out so the canvas has a size; touch maps fractions onto that size.
        layout(editor);
        return editor;
    }

    /** Done in the editor; its answer goes back to the asking screen; returns the delivered picture. */
    private Bitmap finishEditor(MainActivity main, IMGEditActivity editor) {
        press(editor.findViewById(com.zentaria.dallas_core.R.id.tv_done));
        assertTrue(editor.isFinishing());
        Intent crop = editor.getIntent();
        // The editor's own intent stands in for the request, and its result code and data are
        // handed to the asking screen.
        shadowOf(main).receiveResult(crop, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        // The result data must be a Uri with a file path that can be decoded.
        return android.graphics.BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getData().getPath());
    }

    /** A touch at a point of the shown image (fractions of its width and height; the image is fitted, centred). */
    private static void touch(View canvas, int action, float fx, float fy) {
        // For example, a 64x48 image in a 320x480 canvas is scaled by 5 to 320x240 and placed from
        // top 120, so (0.5, 0.5) becomes (160, 240).
        android.graphics.RectF shown = shownImage((IMGEditActivity) canvas.getContext(), canvas);
        long t = android.os.SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, action, shown.left + fx * shown.width(), shown.top + fy * shown.height(), 0));
    }

    private static android.graphics.RectF shownImage(IMGEditActivity editor, View canvas) {
        // The size is read from the editor's current image, so after a turn the swapped sides are
        // used.
        Bitmap image = editor.imageCanvas.saveBitmap();
        android.graphics.Matrix fit = new android.graphics.Matrix();
        fit.setRectToRect(new android.graphics.RectF(0, 0, image.getWidth(), image.getHeight()),
                new android.graphics.RectF(0, 0, canvas.getWidth(), canvas.getHeight()), android.graphics.Matrix.ScaleToFit.CENTER);
        android.graphics.RectF shown = new android.graphics.RectF(0, 0, image.getWidth(), image.getHeight());
        fit.mapRect(shown);
        return shown;
    }

    /** A horizontal stroke across the image at that height. */
    private static void stroke(View canvas, float fy) {
        // One move between down and up gives a straight stroke from 10% to 90% of the width.
        touch(canvas, MotionEvent.ACTION_DOWN, 0.1f, fy);
        touch(canvas, MotionEvent.ACTION_MOVE, 0.5f, fy);
        touch(canvas, MotionEvent.ACTION_UP, 0.9f, fy);
    }

    /** A WAV clip of that PCM, turned into text by the chat's recogniser. */
    private String dictate(byte[] pcm) throws Exception {
        java.io.File clip = java.io.File.createTempFile("clip", ".wav", application.getCacheDir());
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // Header fields: RIFF size 36 + data length, a 16-byte fmt chunk, PCM format 1, one
        // channel, 8000 Hz, a byte rate of 16000 (8000 x 2), block align 2, 16 bits, then the data
        // size.
        header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(clip)) {
            out.write(header.array());
            out.write(pcm);
        }
        List<String> words = new ArrayList<>();
        // The handle is only constructed here; its returnWords override collects the text, and
        // await polls until the first text arrives.
        new com.zentaria.dallas_core.util.Iflytek.IflytekHandle(clip.getPath(), application) {
            @Override
            public void returnWords(String text) {
                words.add(text);
            }
        };
        await(() -> !words.isEmpty());
        return words.get(0);
    }
}

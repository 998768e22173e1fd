/*
 * Runs a camera-based face check that must pass a name match and, when SpoofState.enabled is set,
 * a liveness verdict before the screen closes. onResume and the retry button each start a round:
 * every preview frame goes to the face detector, an 18-second timer is armed, and two listener
 * callbacks report results. onRecognized and onSpoofResult share liveVerified, pendingPersonName
 * and checking under a lock on Activity.class, so whichever result arrives first waits for the
 * other. completeRecognition then compares the name with originalPhotos and either finishes the
 * activity or shows a failure with a retry button.
 */
package com.valroto.seetatech.silentliving;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.facelibrary.R;
import com.valroto.seetatech.silentliving.bean.OriginalPhotoBean;
import com.valroto.seetatech.silentliving.camera.CameraPreview2;
import com.seeta.sdk.FaceAntiSpoofing;

import face.kit.lib.core.camera.CameraCallback;
import face.kit.lib.core.recognition.FaceDetector;
import face.kit.lib.core.recognition.FaceListener;
import face.kit.lib.core.recognition.FaceRecognizer;

import app.face.util.FileUtils2;
import app.face.util.SpoofState;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.opencv.core.Mat;
import org.opencv.core.Rect;

public class AtyFace extends Activity implements FaceListener, View.OnClickListener {

    public CameraPreview2 cameraPreview;
    public FaceDetector faceDetector;
    public Button againButton;
    public TextView tipText;
    public Timer timer = null;
    public TimerTask timeoutTask = null;
    /**
     * Timeout delay in milliseconds for Timer.schedule: 200 * 90 = 18000, so a round with no
     * decision fails after 18 seconds.
     */
    static final int TIME_OUT = 200 * 90;
    /**
     * Gallery entries whose names count as a successful match in completeRecognition.
     */
    public List<OriginalPhotoBean> originalPhotos;
    /**
     * Set once a recognition result has been acted on, so later callbacks are ignored; onResume
     * and the retry button clear it.
     */
    public boolean resultHandled = false;
    /**
     * True while a liveness verdict is awaited; once it is false, onSpoofResult ignores further
     * statuses.
     */
    public boolean checking = false;
    /**
     * Set only by a REAL liveness status and reset at the start of each round.
     */
    private boolean liveVerified = false;
    /**
     * Holds the latest recognized name until liveness passes; a newer recognition overwrites it.
     */
    private String pendingPersonName = null;

    public enum RecognitionViewStatue {
        ONGOING, FAIL, SUCCESS
    }

    public FaceRecognizer recognizer = null;

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the round each time the screen comes to the front, including the first time
        // after onCreate.
        resumeRecognition();
        updateStatus(RecognitionViewStatue.ONGOING, "人脸识别中");
        resultHandled = false;
    }
    @Override
    public void onPause() {
        super.onPause();
        // Clears the static flag that resumeRecognition sets and drops the pending timeout, so the
        // timeout cannot fire while the screen is hidden.
        FaceRecognizer.recognizing = false;
        cancelTimeout();
    }

    @Override
    public void onDestroy() {
        // All release steps share one try, so the first step that throws skips the rest, but
        // super.onDestroy still runs.
        try {
            cancelTimeout();
            cameraPreview.releaseCamera();
            faceDetector.destroy();
            if (recognizer != null) {
                recognizer.destroy();
            }
            // Frees the shared face bitmap and clears the shared status, so this round's data is
            // not left in the static SpoofState fields.
            SpoofState.faceBitmap.recycle();
            SpoofState.faceBitmap = null;
            SpoofState.status=null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_check_face);
        FileUtils2.copyModelFiles(this);
        bindViews();
    }

    public final void bindViews() {
        cameraPreview = findViewById(R.id.camera_preview);
        againButton = findViewById(R.id.btn_again);
        tipText = findViewById(R.id.tv_check_tip);
        againButton.setOnClickListener(this);
    }


    /**
     * Raises the static recognizing flag, resumes the recognizer if one is set, then begins a
     * fresh round.
     */
    public final void resumeRecognition() {
        FaceRecognizer.recognizing = true;
        if (recognizer != null) {
            recognizer.resume();
        }
        startRecognition();
    }

    public void startRecognition() {
        if (recognizer != null) {
            recognizer.start();
        }

        // Clears the shared liveness state. Under the same lock as the result callbacks, it also
        // forgets any earlier liveness pass or held name.
        SpoofState.reset();
        synchronized (Activity.class) {
            liveVerified = false;
            pendingPersonName = null;
        }
        checking = true;

        // The callback must be stored before startPreview runs. If the camera is not open yet,
        // startPreview does nothing, and CameraPreview2.setupPreview attaches this same callback
        // once the surface appears.
        cameraPreview.setCameraCallbacks(frameCallback);
        cameraPreview.startPreview();
        // Arms the 18-second failure timer for this round.
        scheduleTimeout();
    }

    @Override
    public void setFaceDetector(FaceDetector faceDetector) {
        this.faceDetector = faceDetector;
    }

    public CameraCallback frameCallback = new CameraCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            try {
                // Any exception is dropped, so one bad frame, or a detector that setFaceDetector
                // has not supplied yet, does not stop the preview.
                faceDetector.detect(data, 0, 0, 0);
            } catch (Exception ignore) {
            }

        }

        @Override
        public void onError(int code) {

        }
    };


    /**
     * The retry button is hidden first and shown again only for FAIL, so SUCCESS and ONGOING both
     * leave it hidden.
     */
    public final void updateStatus(RecognitionViewStatue statue, String tip) {
        tipText.setText(tip);
        againButton.setVisibility(View.GONE);

        switch (statue) {
            case SUCCESS:
                break;
            case FAIL:
                againButton.setVisibility(View.VISIBLE);
                break;
            case ONGOING:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cameraPreview.stopPreview();
    }

    //超时计时器
    public void scheduleTimeout() {
        // The task is built only when timeoutTask is null. Timer refuses to schedule a task that
        // was already scheduled and throws; the catch swallows that, and the earlier deadline
        // stays in place.
        try {
            if (timeoutTask == null) {
                timeoutTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The timer fires on its own thread, so the view changes are posted to the
                        // main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Nulling timeoutTask lets the next scheduleTimeout build a
                                    // fresh task; the timer object itself stays and is reused.
                                    timeoutTask.cancel();
                                    timeoutTask = null;
                                } catch (Exception e) {
                                }
                                updateStatus(RecognitionViewStatue.FAIL, "未能识别到人脸");
                                cameraPreview.stopPreview();
                            }
                        });
                    }
                };
            }
            if (timer == null) {
                timer = new Timer();
            }

            timer.schedule(timeoutTask, TIME_OUT);
        } catch (Exception ignore) {

        }
    }


    public final void cancelTimeout() {
        // Cancels and forgets both the task and the timer, so the next scheduleTimeout creates new
        // ones. When no task is pending, the first call throws and the catch ends the method.
        try {
            timeoutTask.cancel();
            timeoutTask = null;
            timer.cancel();
            timer = null;
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onRecognized(String personName, float similarity, Bitmap face) {
        // A result that arrives after the round has been decided is ignored.
        if (resultHandled) return;
        // The check and the store share the lock with onSpoofResult. So a REAL verdict either sees
        // this held name or has already set liveVerified and lets the name through.
        synchronized (Activity.class) {
            //活体检测未通过前，暂存识别结果
            if (SpoofState.enabled && !liveVerified) {
                pendingPersonName = personName;
                return;
            }
        }
        // Runs outside the lock; with liveness off or already passed, the name goes straight to
        // the gallery comparison.
        completeRecognition(personName);
    }

    private void completeRecognition(String personName) {
        // Guarded again because both onRecognized and onSpoofResult reach this method.
        if (resultHandled) return;
        resultHandled = true;

        //和图库里的进行比较
        List<String> namelsit = new ArrayList<>();
        // Matching is exact String equality through List.contains, and similarity is not
        // consulted. For example, a name absent from originalPhotos fails whatever its score.
        for (int i = 0; i < originalPhotos.size(); i++) {
            namelsit.add(originalPhotos.get(i).getName());
        }
        if (namelsit.contains(personName)) {
            cameraPreview.stopPreview();
            updateStatus(RecognitionViewStatue.SUCCESS, "识别成功");
            // Success ends the activity without cancelling the timer here; onPause, which follows
            // finish, cancels it.
            finish();
        } else {
            // Cancels the timer first, so the timeout cannot replace this failure message.
            cancelTimeout();
            showFailure("对比失败，请重新识别");
        }
    }

    public final void stopWithFailure(String mesage) {
        cancelTimeout();
        // Clearing checking makes onSpoofResult ignore any further statuses this round.
        checking = false;
        showFailure(mesage);
    }

    @Override
    public void onSpoofResult(FaceAntiSpoofing.Status status, Mat mat, Rect rect) {

        synchronized (Activity.class) {
            // Only the first REAL, SPOOF or FUZZY status of a round counts. A null status, or any
            // status not handled below, leaves checking set, so later frames are still judged.
            if (status != null && checking) {
                switch (status) {
                    case REAL://真人
                        checking = false;
                        liveVerified = true;
                        // A recognition that arrived earlier was held back; it is completed now
                        // while this lock is held.
                        if (pendingPersonName != null) {
                            String name = pendingPersonName;
                            pendingPersonName = null;
                            completeRecognition(name);
                        }
                        break;
                    case SPOOF://假人脸
                        checking = false;
                        // stopWithFailure also clears checking, cancels the timer and shows the
                        // message with the retry button.
                        stopWithFailure("假人脸");
                        break;
                    case FUZZY://图像过于模糊
                        checking = false;
                        stopWithFailure("图像过于模糊");
                        break;
                }
            }
        }
    }

    public final void showFailure(String mesage) {
        cameraPreview.stopPreview();
        // Concatenating with an empty string turns a null message into the text "null" instead of
        // passing null.
        updateStatus(RecognitionViewStatue.FAIL, "" + mesage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_again:
                // Clears the decision flag and starts a new round, the same as onResume.
                resultHandled = false;
                resumeRecognition();
                updateStatus(RecognitionViewStatue.ONGOING, "人脸识别中");
                break;
        }
    }
}

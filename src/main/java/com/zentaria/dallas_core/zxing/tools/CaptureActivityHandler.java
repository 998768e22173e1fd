/*
 * Drives zxing capture as a Handler. The constructor starts a DecodeThread and the camera preview,
 * then asks the camera to deliver one preview frame to the decode thread's handler as R.id.decode.
 * Replies come back to handleMessage: decode_failed requests the next frame at once, while
 * decode_succeeded passes the Result to the fragment and requests nothing more until
 * restart_preview arrives. quitSynchronously stops the preview and the decode thread, then drops
 * replies still queued.
 */
package com.zentaria.dallas_core.zxing.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zentaria.dallas_core.R;

import app.core.common.scan.camera.SupportHelper;
import app.core.common.scan.decode.DecodeThread;
import com.google.zxing.Result;
import com.zentaria.dallas_core.fragments.BaseCaptureFragment;

/**
 * This class handles all the messaging which comprises the state machine for
 * capture.
 */
public class CaptureActivityHandler extends Handler {

    public final BaseCaptureFragment activity;

    public final DecodeThread decodeThread;

    /**
     * PREVIEW while a frame is out for decoding, SUCCESS at start and after a result is handled,
     * DONE once quitSynchronously has run.
     */
    public State state;

    public final SupportHelper cameraManager;

    public enum State {
        PREVIEW, SUCCESS, DONE
    }

    public CaptureActivityHandler(BaseCaptureFragment activity, SupportHelper cameraManager, int fromType) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, fromType);
        decodeThread.start();
        // Starting in SUCCESS is what lets the restartPreviewAndDecode call below pass its check
        // and request the first frame.
        state = State.SUCCESS;
        this.cameraManager = cameraManager;

        // start preview and decode
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();

        } else if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            Bundle bundle = message.getData();
            // No new frame is requested here; decoding resumes only when a restart_preview message
            // arrives.
            activity.handleDecode((Result) message.obj, bundle);

        } else if (message.what == R.id.decode_failed) {// We're decoding as fast as possible, so when one decode fails,
            // start another.
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);

        } else if (message.what == R.id.return_scan_result) {
            activity.getActivity().setResult(Activity.RESULT_OK, (Intent) message.obj);
            activity.pop();
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        // The quit message goes to the decode thread's own handler, and the join below waits up to
        // 500 ms for that thread to end.
        Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try {
            // Wait at most half a second
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that InterruptedException cleared, so code further up
            // the stack still sees it.
            Thread.currentThread().interrupt();
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    public void restartPreviewAndDecode() {
        // A restart while a frame is pending (PREVIEW) or after quitting (DONE) does nothing.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

}

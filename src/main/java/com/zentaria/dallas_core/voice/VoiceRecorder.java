package com.zentaria.dallas_core.voice;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Push-to-talk recorder: start() records AAC from the microphone into VoiceUtil.getRecordPath()
 * (at most 60 s), stop() ends it; the file and its length in seconds are then available.
 */
public class VoiceRecorder {

    /** What the push-to-talk button reports while recording. */
    public abstract static class Listener {
        public abstract void onRecordStart();

        /** The finger moved away: releasing now cancels. */
        public abstract void onRecordHover();

        public abstract void onRecordCancel(File file);

        /** file is null when the press was too short to keep. */
        public abstract void onRecordFinished(File file, int duration);
    }

    private MediaRecorder recorder;
    private File recordFile;
    private long startTime;
    private long duration;

    public void start() {
        stop();
        recordFile = new File(VoiceUtil.getRecordPath());
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setMaxDuration(60000);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            duration = 0;
        } catch (IOException | RuntimeException e) {
            Log.e("VoiceRecorder", "start", e);
            release();
            duration = 0;
            recordFile.delete();
        }
    }

    public void stop() {
        if (recorder == null) {
            return;
        }
        duration = System.currentTimeMillis() - startTime;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            Log.e("VoiceRecorder", "stop", e);
        }
        release();
    }

    private void release() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    public File getRecordFile() {
        return recordFile;
    }

    /** Length of the last recording in whole seconds. */
    public int getRecordDuration() {
        return (int) (duration / 1000);
    }
}

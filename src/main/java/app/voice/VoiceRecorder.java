/*
 * Records microphone audio into a timestamp-named AAC file in the voice message directory and
 * measures how long the recording ran. start must come before stop; between the two calls the
 * recorder field holds the live MediaRecorder, and stop sets it back to null.
 */
package app.voice;

import android.media.MediaRecorder;
import android.util.Log;

import com.zentaria.dallas_core.util.msgutil.MessageType;

import app.log.DebugLog;
import app.util.DateUtils;
import app.util.file.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class VoiceRecorder {
    public File outputFile;
    public File outputDir;
    public MediaRecorder recorder;
    public long startTime;
    public long duration;

    public VoiceRecorder() {
        this.outputDir = FileUtils2.getMessageDir(MessageType.MESSAGE_TYPE_VOICE.value());
    }

    public int getDurationSeconds() {
        // Truncates toward zero; for example, 2500 ms gives 2.
        return (int) (duration / 1000L);
    }

    public File getOutputFile() {
        return this.outputFile;
    }

    public void start() {
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Caps recording at 60000 ms and at 1024*1024*3/2 = 1572864 bytes, but duration keeps
            // counting wall-clock time until stop is called.
            recorder.setMaxDuration(60000);
            recorder.setMaxFileSize(1024 * 1024 * 3 / 2);
            // File names have one-second resolution, so two recordings started within the same
            // second share a name.
            String stamp = DateUtils.formatWithPattern(new Date(), "yyyyMMddHHmmss");
            this.outputFile = new File(this.outputDir, stamp + ".aac");
            if (!outputFile.exists()) {
                boolean created = outputFile.createNewFile();
                Log.i("speak", String.valueOf(created));
            }
            this.recorder.setOutputFile(this.outputFile.getAbsolutePath());
            // The source, format, encoder and output file must all be set before prepare, and
            // prepare must come before start.
            this.recorder.prepare();
            this.recorder.start();
            this.startTime = System.currentTimeMillis();
        } catch (IllegalStateException e) {
            // On failure the recorder is released and cleared, and startTime keeps its previous
            // value.
            this.recorder.release();
            this.recorder = null;
        } catch (IOException e) {
            this.recorder.release();
            this.recorder = null;
        }
    }

    public void stop() {
        try {
            // Duration is taken before stopping, so it is set even if stop throws; a null recorder
            // after a failed start also ends in the catch block, which logs the error.
            this.duration = System.currentTimeMillis() - this.startTime;
            this.recorder.stop();
            this.recorder.reset();
            this.recorder.release();
            this.recorder = null;
        } catch (Exception e) {
            DebugLog.logErrorTagged("RecordVoice", e.getMessage());
        } finally {
            // Releases the recorder here when stop or reset threw, so the next start builds a
            // fresh instance.
            if (this.recorder != null) {
                this.recorder.release();
                this.recorder = null;
            }
        }
    }

    public abstract static class RecordCallback {
        public abstract void onSaved(File file);

        public abstract void onProgress(File file, int seconds);

        public abstract void onStart();

        public abstract void onError();
    }
}

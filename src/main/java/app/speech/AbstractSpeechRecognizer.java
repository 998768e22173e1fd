/*
 * Runs dictation on audio that this class records itself. The constructor calls start, which
 * builds and configures one static SpeechRecognizer on first use, begins listening, and starts
 * recording only if listening started. When recording finishes, the recorded chunks are written to
 * the recognizer and listening is stopped. Each result that comes back through the listener is
 * parsed and stored under its "sn" value, and the joined text so far goes to onTextResult. Errors
 * reach onTextResult as well, as their description text.
 */
package app.speech;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public abstract class AbstractSpeechRecognizer {
    /**
     * Static, so all instances share it, and its parameters are set only by the first start call
     * in the process.
     */
    public static SpeechRecognizer recognizer;
    public AudioRecorder recorder;
    /**
     * A LinkedHashMap keeps keys in order of first insertion. A repeated sn replaces its text but
     * keeps its position in the joined output.
     */
    public HashMap<String, String> results = new LinkedHashMap<>();
    public String engineType = "cloud";
    public RecognizerListener listener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            processResult(recognizerResult);
        }

        @Override
        public void onError(SpeechError speechError) {
            onTextResult(speechError.getErrorDescription());
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
        }
    };

    /**
     * Recognition and recording begin during construction, before any subclass constructor body
     * runs.
     */
    public AbstractSpeechRecognizer(String audioFilePath, Context context) {
        start(audioFilePath, context);
    }

    /**
     * Receives the recognized text so far, or the error description when recognition fails.
     *
     * @param message recognized text or error description
     */
    public abstract void onTextResult(String message);

    public final void startRecording(String audioFilePath) {
        // The file path is set and prepare is called before start at the end of this method. The
        // completion listener is also registered before recording begins.
        recorder = AudioRecorder.getInstance();
        recorder.setFilePath(audioFilePath);
        recorder.prepare();
        recorder.setOnCompleteListener(new AudioRecorder.CompleteListener() {
            @Override
            public void onComplete(ArrayList<byte[]> audioSequence) {
                // A null sequence cancels recognition instead of stopping it, so no final result
                // is requested.
                if (audioSequence != null) {
                    // Feed the recorded audio to the recognizer
                    Iterator<byte[]> iterator = audioSequence.iterator();
                    while (iterator.hasNext()) {
                        byte[] data = iterator.next();
                        recognizer.writeAudio(data, 0, data.length);
                    }
                    Log.d("-----------stop", System.currentTimeMillis() + "");
                    // Called only after every chunk is written, so the recognizer gets the whole
                    // recording before input ends.
                    recognizer.stopListening();
                } else {
                    // No audio available, cancel recognition
                    recognizer.cancel();
                }
                // Runs in both branches, so the recorder is released whether recognition was
                // stopped or cancelled.
                recorder.release();
            }
        });
        recorder.start();
    }

    public final void processResult(RecognizerResult recognizerResult) {
        String text = IatResultParser.parseIatResult(recognizerResult.getResultString());
        JSONObject jsonObject = null;
        String sn = null;
        try {
            jsonObject = new JSONObject(recognizerResult.getResultString());
            // optString returns an empty string when "sn" is absent. If the JSON fails to parse,
            // sn stays null, and the LinkedHashMap stores that text under the null key.
            sn = jsonObject.optString("sn");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, results {"1"→"hello", "2"→" world"} join to "hello world". A later result
        // with sn "1" replaces "hello" in place.
        results.put(sn, text);

        StringBuffer sb = new StringBuffer();
        for (String key : results.keySet()) {
            sb.append(results.get(key));
        }

        // The whole text accumulated so far is passed each time, not only the newest piece.
        onTextResult(sb.toString());
    }

    /**
     * All values are passed as strings. engineType is read here, so it matters only when the
     * shared recognizer is first created. Because the constructor calls start, that first creation
     * uses the initialized value "cloud".
     */
    public final void configureParameters() {
        recognizer.setParameter("domain", "iat");
        recognizer.setParameter("language", "zh_cn");
        recognizer.setParameter("accent", "mandarin");
        recognizer.setParameter("engine_type", engineType);
        recognizer.setParameter("vad_bos", "4000");
        recognizer.setParameter("vad_eos", "1000");
        recognizer.setParameter("asr_ptt", "1");
        recognizer.setParameter("audio_format", "wav");
        recognizer.setParameter("text_encoding", "utf-8");
    }

    public void start(String audioFilePath, Context context) {
        // Clears results so text from an earlier session is not prefixed to this one.
        results.clear();
        // Initialize SpeechRecognizer
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createRecognizer(context, null);
            configureParameters();
            // Set only at creation, together with the sample rate, because the audio is supplied
            // through writeAudio from the recording.
            recognizer.setParameter("audio_source", "-1");
            recognizer.setParameter("sample_rate", "8000");
        }

        // Recording starts only when the return code is 0. Any other code leaves nothing recorded
        // and no result delivered.
        int result = recognizer.startListening(listener);
        if (result == 0) {
            startRecording(audioFilePath);
        }
    }
}

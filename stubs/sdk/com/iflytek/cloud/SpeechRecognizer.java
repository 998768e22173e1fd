// Stand-in for the iFlytek MSC speech SDK (vendor jar + native engine, not served by any registry).
// It keeps parameters, takes the audio written to it (reporting its volume) and ends a session like the
// real recognizer. There is no speech recognition engine in this runtime: the stand-in "recognises" only
// audio it has a transcript for. A transcript is a UTF-8 text file named after the SHA-256 (lower-case hex)
// of the audio bytes written in the session, in the folder given by the SpeechUtility parameter
// "transcripts", else <app files dir>/iflytek/iat. For such audio the session delivers the text as one IAT
// result (the JSON the real SDK gives: {"sn":1,"ls":true,"ws":[{"cw":[{"w":text}]}]}); audio without a
// transcript ends with SpeechError ERROR_NO_MATCH, a session without audio with ERROR_NO_SPEECH.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private final Context context;
    private final Map<String, String> parameters = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerListener listener;
    private ByteArrayOutputStream audio;

    private SpeechRecognizer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The transcript of the audio, or null when there is none. */
    private String transcriptOf(byte[] audio) {
        SpeechUtility utility = SpeechUtility.getUtility();
        String folder = utility != null ? utility.getParameter("transcripts") : null;
        File dir = folder != null ? new File(folder) : new File(context.getFilesDir(), "iflytek/iat");
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(audio)) {
                name.append(String.format("%02x", b));
            }
            File file = new File(dir, name + ".txt");
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer(context);
        if (initListener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public boolean isListening() {
        return listener != null;
    }

    /** Starts a session; returns 0 (ok) or an error code when a session is already running. */
    public int startListening(final RecognizerListener recognizerListener) {
        if (listener != null) {
            return 20017;
        }
        listener = recognizerListener;
        audio = new ByteArrayOutputStream();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == recognizerListener) {
                    recognizerListener.onBeginOfSpeech();
                }
            }
        });
        return 0;
    }

    /** Takes 16-bit PCM audio of the running session and reports its volume (0..30). */
    public int writeAudio(byte[] data, int offset, int length) {
        if (listener == null || data == null) {
            return 20017;
        }
        audio.write(data, offset, length);
        long sum = 0;
        int samples = 0;
        for (int i = offset; i + 1 < offset + length; i += 2) {
            int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            sum += (long) sample * sample;
            samples++;
        }
        double rms = samples == 0 ? 0 : Math.sqrt(sum / (double) samples);
        final int volume = (int) Math.min(30, rms / 1000);
        final byte[] chunk = new byte[length];
        System.arraycopy(data, offset, chunk, 0, length);
        final RecognizerListener current = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                current.onVolumeChanged(volume, chunk);
            }
        });
        return 0;
    }

    /** Ends the audio input of the session and delivers its outcome. */
    public void stopListening() {
        final RecognizerListener current = listener;
        if (current == null) {
            return;
        }
        final int received = audio.size();
        final String text = received == 0 ? null : transcriptOf(audio.toByteArray());
        listener = null;
        audio = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                current.onEndOfSpeech();
                if (received == 0) {
                    current.onError(new SpeechError(SpeechError.ERROR_NO_SPEECH, "No speech was received"));
                } else if (text == null) {
                    current.onError(new SpeechError(SpeechError.ERROR_NO_MATCH, "No match for this audio"));
                } else {
                    try {
                        JSONObject word = new JSONObject().put("w", text);
                        JSONObject result = new JSONObject().put("sn", 1).put("ls", true)
                                .put("ws", new JSONArray().put(new JSONObject().put("cw", new JSONArray().put(word))));
                        current.onResult(new RecognizerResult(result.toString()), true);
                    } catch (JSONException e) {
                        current.onError(new SpeechError(SpeechError.ERROR_NO_MATCH, e.getMessage()));
                    }
                }
            }
        });
    }

    public void cancel() {
        listener = null;
        audio = null;
    }

    public boolean destroy() {
        cancel();
        return true;
    }
}

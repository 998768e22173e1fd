// Stand-in for the iFlytek MSC speech SDK (vendor jar + native engine, not served by any registry).
// It keeps parameters, takes the audio written to it (reporting its volume) and ends a session like the
// real recognizer; as there is no recognition engine in this runtime, a session that received audio
// ends with SpeechError ERROR_ENGINE_NOT_SUPPORTED, one without audio with ERROR_NO_SPEECH.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private final Map<String, String> parameters = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerListener listener;
    private ByteArrayOutputStream audio;

    private SpeechRecognizer(Context context) {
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
        listener = null;
        audio = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                current.onEndOfSpeech();
                if (received == 0) {
                    current.onError(new SpeechError(SpeechError.ERROR_NO_SPEECH, "No speech was received"));
                } else {
                    current.onError(new SpeechError(SpeechError.ERROR_ENGINE_NOT_SUPPORTED, "Speech recognition engine is not available"));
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

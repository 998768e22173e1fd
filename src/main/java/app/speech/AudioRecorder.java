package app.speech;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Supplies the audio of a recorded voice file to the speech recognizer: start() reads the file set
 * with setFilePath (skipping a WAV header) in chunks on a background thread, then hands the chunk
 * sequence to the CompleteListener on the main thread (null when the file can't be read).
 */
public class AudioRecorder {
    /** 40 ms of 16 kHz 16-bit mono audio per chunk. */
    private static final int CHUNK_SIZE = 1280;
    private static AudioRecorder instance;

    private String filePath;
    private CompleteListener completeListener;
    private Thread worker;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface CompleteListener {
        void onComplete(ArrayList<byte[]> audioSequence);
    }

    public static synchronized AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setOnCompleteListener(CompleteListener listener) {
        this.completeListener = listener;
    }

    /** Checks that the file is there before start. */
    public boolean prepare() {
        return filePath != null && new File(filePath).isFile();
    }

    public void start() {
        final String path = filePath;
        final CompleteListener listener = completeListener;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<byte[]> sequence = read(path);
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(sequence);
                        }
                    });
                }
            }
        }, "AudioRecorder");
        worker.start();
    }

    private static ArrayList<byte[]> read(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        ArrayList<byte[]> sequence = new ArrayList<>();
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] header = new byte[44];
            int n = in.read(header);
            boolean wav = n == 44 && header[0] == 'R' && header[1] == 'I' && header[2] == 'F' && header[3] == 'F';
            if (!wav && n > 0) {
                sequence.add(Arrays.copyOf(header, n));
            }
            byte[] buffer = new byte[CHUNK_SIZE];
            while ((n = in.read(buffer)) > 0) {
                sequence.add(Arrays.copyOf(buffer, n));
            }
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeInput(in);
        }
        return sequence.isEmpty() ? null : sequence;
    }

    public void release() {
        completeListener = null;
        worker = null;
    }
}

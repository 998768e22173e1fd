package com.valroto.seetatech.silentliving.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.face.util.ImageConverter;

import com.seeta.sdk.FaceAntiSpoofing;
import com.seeta.sdk.SeetaImageData;

import com.valroto.seetatech.silentliving.SeetaApplication;
import com.valroto.seetatech.silentliving.bean.OriginalPhotoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Compares the face in view with the reference photos. start() hands the detector to the
 * listener; running gates frame handling; threshold is the similarity a match needs (set from the
 * server, 0.7 by default).
 */
public class FaceRecognizer {
    private static final String TAG = "FaceRecognizer";
    private static final String[] ENGINE_LIBS = {"SeetaFaceDetector600", "SeetaFaceLandmarker600",
            "SeetaFaceAntiSpoofingX600", "SeetaFaceRecognizer610"};

    public static volatile boolean running = false;
    public static float threshold = 0.7f;
    private static Boolean engineLoaded;

    private final Context context;
    private final FaceListener listener;
    private final List<OriginalPhotoBean> photos;
    private final String headObjPath;
    private FaceDetector detector;
    /** The SDK's recognizer and the face read from each reference photo (null where none). */
    final com.seeta.sdk.FaceRecognizer engine = new com.seeta.sdk.FaceRecognizer();
    /** The SDK's liveness check of a frame. */
    private final FaceAntiSpoofing antiSpoofing = new FaceAntiSpoofing();
    private final List<String> photoFaces = new ArrayList<>();

    public FaceRecognizer(Context context, FaceListener listener, List<OriginalPhotoBean> photos, String headObjPath) {
        this.context = context;
        this.listener = listener;
        this.photos = photos != null ? photos : new ArrayList<OriginalPhotoBean>();
        this.headObjPath = headObjPath;
    }

    /** Loads the native engine once; returns whether it is available. */
    public static synchronized boolean initialize() {
        if (engineLoaded == null) {
            boolean ok = true;
            for (String lib : ENGINE_LIBS) {
                try {
                    System.loadLibrary(lib);
                } catch (Throwable e) {
                    ok = false;
                    break;
                }
            }
            engineLoaded = ok;
            if (!ok) {
                Log.w(TAG, "SeetaFace native libraries not found; face recognition is unavailable");
            }
        }
        return engineLoaded;
    }

    /** Checks that the models are in place and reads the face of each reference photo before a new run. */
    public void prepare() {
        initialize();
        String modelDir = SeetaApplication.getModelDir();
        if (modelDir == null || !new File(modelDir, "face_recognizer.csta").exists()) {
            Log.w(TAG, "face models missing in " + modelDir);
        }
        photoFaces.clear();
        for (OriginalPhotoBean photo : photos) {
            Bitmap bmp = photo.getPath() == null ? null : BitmapFactory.decodeFile(photo.getPath());
            if (bmp == null) {
                Log.w(TAG, "reference photo missing: " + photo.getName());
                photoFaces.add(null);
                continue;
            }
            SeetaImageData image = new SeetaImageData(bmp.getWidth(), bmp.getHeight(), 3);
            image.data = ImageConverter.toSeetaData(bmp);
            photoFaces.add(engine.extract(image));
        }
    }

    /**
     * A frame's face (from the detector): liveness first, then, for a real face, the best matching reference
     * photo, reported on the main thread; a score under threshold reports an empty description. One result a run.
     */
    void recognize(String face, final Bitmap frame) {
        running = false;
        SeetaImageData image = new SeetaImageData(frame.getWidth(), frame.getHeight(), 3);
        image.data = ImageConverter.toSeetaData(frame);
        final FaceAntiSpoofing.Status status = antiSpoofing.predict(image);
        String best = "";
        float bestScore = 0f;
        for (int i = 0; i < photos.size() && i < photoFaces.size(); i++) {
            float score = engine.similarity(face, photoFaces.get(i));
            if (score > bestScore) {
                bestScore = score;
                best = photos.get(i).getName();
            }
        }
        final String description = bestScore >= threshold ? best : "";
        final float score = bestScore;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLivenessResult(status, null, null);
                if (status == FaceAntiSpoofing.Status.REAL) {
                    listener.onRecognized(description, score, frame);
                }
            }
        });
    }

    public void start() {
        if (detector == null) {
            detector = new FaceDetector(this);
        }
        listener.onDetectorReady(detector);
    }

    public List<OriginalPhotoBean> getPhotos() {
        return photos;
    }

    public void destroy() {
        running = false;
        if (detector != null) {
            detector.destroy();
            detector = null;
        }
    }
}

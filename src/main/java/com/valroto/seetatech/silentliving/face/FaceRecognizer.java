package com.valroto.seetatech.silentliving.face;

import android.content.Context;
import android.util.Log;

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

    static boolean isEngineLoaded() {
        return engineLoaded != null && engineLoaded;
    }

    /** Checks that the models and reference photos are in place before a new run. */
    public void prepare() {
        initialize();
        String modelDir = SeetaApplication.getModelDir();
        if (modelDir == null || !new File(modelDir, "face_recognizer.csta").exists()) {
            Log.w(TAG, "face models missing in " + modelDir);
        }
        for (OriginalPhotoBean photo : photos) {
            if (photo.getPath() == null || !new File(photo.getPath()).exists()) {
                Log.w(TAG, "reference photo missing: " + photo.getName());
            }
        }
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

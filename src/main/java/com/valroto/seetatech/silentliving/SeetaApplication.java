package com.valroto.seetatech.silentliving;

/**
 * Where the face module finds its model files (face_detector.csta, fas_first.csta, ...): set by
 * the screens after they copied the models from the assets.
 */
public class SeetaApplication {
    public static String cacheDirPath;
    public static String modelDirPath;

    /** The directory that holds the models: modelDirPath if set, else cacheDirPath. */
    public static String getModelDir() {
        return modelDirPath != null ? modelDirPath : cacheDirPath;
    }
}

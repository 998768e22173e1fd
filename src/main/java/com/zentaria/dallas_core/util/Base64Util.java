package com.zentaria.dallas_core.util;

import app.common2.ImageFiles;

/**
 * Base64 of files, for pictures and voice sent in messages.
 */
public class Base64Util {

    public static String fileToBase64(String path) {
        return ImageFiles.readFileAsBase64(path);
    }
}

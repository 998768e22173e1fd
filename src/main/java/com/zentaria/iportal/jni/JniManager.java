/*
 * Loads the native library iportalcommon when the class is first initialized and declares native
 * methods that return strings, one of them chosen by an int argument. getInstance creates one
 * shared instance the first time it is called and returns it after that.
 */
package com.zentaria.iportal.jni;

public class JniManager {

    static {
        // If the library cannot be loaded, class initialization fails with UnsatisfiedLinkError
        // and no JniManager method can be used.
        System.loadLibrary("iportalcommon");
    }


    public native String getAesKey();

    //url
    public native String getCommonUrl();

    //post
    public native String getCommonURLPost();
    //AES KEY
    public native String getiRecruitAesKey();

    public native String getDynamicAesKey(int aecNum);

    public static JniManager instance;

    public static JniManager getInstance() {
        if (instance == null)
            instance = new JniManager();
        return instance;
    }
}

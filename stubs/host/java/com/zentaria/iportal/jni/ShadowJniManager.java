// Stand-in for the native library "iportalcommon" (libiportalcommon.so), which the tree does not hold.
// Robolectric, the Android host here, runs JniManager's native methods through this shadow (registered in
// src/test/resources/robolectric.properties). Values come from settings of the run, never from the product:
// the AES key from the system property iportal.aesKey (the pom sets it; the back-end replacement in
// stubs/server reads the same property).
package com.zentaria.iportal.jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JniManager.class)
public class ShadowJniManager {

    @Implementation
    protected String getAesKey() {
        return System.getProperty("iportal.aesKey");
    }
}

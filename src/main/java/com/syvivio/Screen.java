/*
 * A lazily created single instance exposes two native calls, backed by the screenpath library
 * loaded at class initialization.
 */
package com.syvivio;

public class Screen {

    private static Screen instance;
    
    private Screen() {
    }
    
    public static Screen getInstance() {   
    	if (instance == null) {  
    		instance = new Screen();  
        }
    	return instance;
    }
    
    public native String readlink(int pid);
    
    public native int delFile(String path);
    
	static {
		System.loadLibrary("screenpath");
	}
}

/*
 * Holds the app's custom permission names as string constants in a nested class, so code can refer
 * to them as Manifest.permission.NAME.
 */
package com.zentaria.ichat;

public final class Manifest {
    public static final class permission {
        //应用接收MIPush的广播
        public static final String MIPUSH_RECEIVE = "com.zentaria.ichat.permission.MIPUSH_RECEIVE";
        //处理msg的service
        public static final String PROCESS_PUSH_MSG = "com.zentaria.ichat.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "com.zentaria.ichat.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "com.zentaria.ichat.permission.PUSH_WRITE_PROVIDER";
    }
}

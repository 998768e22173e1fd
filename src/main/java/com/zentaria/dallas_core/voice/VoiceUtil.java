package com.zentaria.dallas_core.voice;

import com.zentaria.dallas_core.util.msgutil.MessageType;

import java.io.File;

import app.util.file.FileUtils2;

/**
 * Where the push-to-talk recorder keeps the clip being recorded.
 */
public class VoiceUtil {

    /** The fixed file of the current push-to-talk recording (overwritten by each recording). */
    public static String getRecordPath() {
        File dir = FileUtils2.getMessageDir(MessageType.MESSAGE_TYPE_VOICE.value());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "ptalk_record.aac").getAbsolutePath();
    }
}

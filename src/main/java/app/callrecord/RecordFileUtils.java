package app.callrecord;

import android.content.Context;

import com.zentaria.dallas_mo.linphone.FileUtils;

import org.linphone.core.Address;

/**
 * Where a SIP call is recorded (the app.* name of dallas_mo.linphone.FileUtils).
 */
public class RecordFileUtils extends FileUtils {
    public static String getRecordFile(Context context, Address address) {
        return getCallRecordingFilename(context, address);
    }
}

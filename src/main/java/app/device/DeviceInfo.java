package app.device;

import app.common2.AppUtils;

/**
 * Device model and OS version under the name the login screen uses; see {@link AppUtils}.
 */
public class DeviceInfo extends AppUtils {
}

// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): an audio device.
package org.linphone.core;

public class AudioDevice {
}

// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): parameters of a call (video, bandwidth, recording, encryption).
package org.linphone.core;

public class CallParams {
    private boolean videoEnabled;
    private boolean lowBandwidth;
    private String recordFile;
    private MediaEncryption mediaEncryption = MediaEncryption.None;
    private int audioBandwidthLimit;

    CallParams() {
    }

    CallParams copy() {
        CallParams p = new CallParams();
        p.videoEnabled = videoEnabled;
        p.lowBandwidth = lowBandwidth;
        p.recordFile = recordFile;
        p.mediaEncryption = mediaEncryption;
        p.audioBandwidthLimit = audioBandwidthLimit;
        return p;
    }

    public void enableVideo(boolean enable) {
        videoEnabled = enable;
    }

    public boolean videoEnabled() {
        return videoEnabled;
    }

    public void enableLowBandwidth(boolean enable) {
        lowBandwidth = enable;
    }

    public boolean lowBandwidthEnabled() {
        return lowBandwidth;
    }

    public void setRecordFile(String path) {
        recordFile = path;
    }

    public String getRecordFile() {
        return recordFile;
    }

    public void setMediaEncryption(MediaEncryption encryption) {
        mediaEncryption = encryption;
    }

    public MediaEncryption getMediaEncryption() {
        return mediaEncryption;
    }

    /**
     * Stored only: no media flows in this stub, so this limit, like the record file, has no
     * effect, unlike the Linphone SDK.
     */
    public void setAudioBandwidthLimit(int kbits) {
        audioBandwidthLimit = kbits;
    }

    public int getAudioBandwidthLimit() {
        return audioBandwidthLimit;
    }
}

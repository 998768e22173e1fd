// Stand-in for the iFlytek MSC speech SDK (not served by any registry): an error code and its description.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    /** The audio matched no known utterance. */
    public static final int ERROR_NO_MATCH = 20005;
    /** No audio was written before the end of listening. */
    public static final int ERROR_NO_SPEECH = 10118;

    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return description;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? description + " (" + errorCode + ")" : description;
    }
}

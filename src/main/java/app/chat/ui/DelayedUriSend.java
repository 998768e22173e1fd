/*
 * Runs after the URI picture task's one-second delay and passes the prepared images, file name and
 * saved path to ForwardChatFragment.uploadAndSend with the task's fragment, record, type and text.
 */
package app.chat.ui;

class DelayedUriSend implements Runnable {
    private final UriPictureTask parent;
    private final String compressedBase64;
    private final String originalBase64;
    private final String fileName;
    private final String savedPath;

    DelayedUriSend(UriPictureTask parent, String compressedBase64, String originalBase64,
                   String fileName, String savedPath) {
        this.parent = parent;
        this.compressedBase64 = compressedBase64;
        this.originalBase64 = originalBase64;
        this.fileName = fileName;
        this.savedPath = savedPath;
    }

    @Override
    public void run() {
        // The URI task passes base64 read from the watermarked file as originalBase64, so the
        // 2.jpg slot carries the watermarked image.
        ForwardChatFragment.uploadAndSend(parent.fragment, parent.record,
                "1.jpg," + compressedBase64 + "|2.jpg," + originalBase64,
                parent.type, fileName, savedPath, parent.text);
    }
}

/*
 * Posted by the file-path picture task when it is not forwarding to several chats, and does the
 * same as DelayedFileSend: passes the task's fragment, record, type and text with the prepared
 * images to ForwardChatFragment.uploadAndSend.
 */
package app.chat.ui;

/**
 * Sends the prepared picture once the delay has passed.
 */
class DelayedFileSendCopy implements Runnable {
    private final FilePictureTask parent;
    private final String compressedBase64, watermarkedBase64, fileName, savedChatFilePath;

    DelayedFileSendCopy(FilePictureTask parent, String compressedBase64, String watermarkedBase64, String fileName,
            String savedChatFilePath) {
        this.parent = parent;
        this.compressedBase64 = compressedBase64; this.watermarkedBase64 = watermarkedBase64; this.fileName = fileName; this.savedChatFilePath = savedChatFilePath;
    }

    @Override
    public void run() {
        // The compressed copy fills the 1.jpg slot and the watermarked file the 2.jpg slot, joined
        // by a bar.
        ForwardChatFragment.uploadAndSend(parent.fragment, parent.record,
                "1.jpg," + compressedBase64 + "|2.jpg," + watermarkedBase64, parent.type, fileName, savedChatFilePath, parent.text);
    }
}

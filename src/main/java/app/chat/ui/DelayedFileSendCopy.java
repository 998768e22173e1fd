package app.chat.ui;

/**
 * Sends the prepared picture once the delay has passed.
 */
class DelayedFileSendCopy implements Runnable {
    private final FilePictureTask parent;
    /**
     * c is the compressed Base64, o is the watermarked Base64, n is the file name, and p is the
     * saved chat-file path.
     */
    private final String c, o, n, p;

    DelayedFileSendCopy(FilePictureTask parent, String c, String o, String n, String p) {
        this.parent = parent;
        this.c = c; this.o = o; this.n = n; this.p = p;
    }

    @Override
    public void run() {
        ForwardChatFragment.uploadAndSend(parent.fragment, parent.record,
                "1.jpg," + c + "|2.jpg," + o, parent.type, n, p, parent.text);
    }
}

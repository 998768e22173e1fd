package app.chat.ui;

/**
 * Sends the prepared picture once the delay has passed.
 */
class DelayedUriSendCopy implements Runnable {
    private final UriPictureTask parent;
    /**
     * c is the compressed Base64, o is the watermarked Base64, n is the file name, and p is the
     * saved chat-file path.
     */
    private final String c, o, n, p;

    DelayedUriSendCopy(UriPictureTask parent, String c, String o, String n, String p) {
        this.parent = parent;
        this.c = c;
        this.o = o;
        this.n = n;
        this.p = p;
    }

    @Override
    public void run() {
        // The payload has the same layout as in DelayedUriSend, with the compressed image first.
        ForwardChatFragment.uploadAndSend(parent.fragment, parent.record,
                "1.jpg," + c + "|2.jpg," + o,
                parent.type, n, p, parent.text);
    }
}

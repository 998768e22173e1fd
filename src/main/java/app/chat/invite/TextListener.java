/*
 * A single callback that hands a piece of text to a listener.
 */
package app.chat.invite;

public interface TextListener {

    void onText(String text);
}

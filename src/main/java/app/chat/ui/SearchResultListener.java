package app.chat.ui;

/**
 * Implementers receive the selected string value, and a separate no-argument dismiss callback.
 */
public interface SearchResultListener {
    void onSelected(String value);

    void onDismiss2();
}

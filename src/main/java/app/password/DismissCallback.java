/*
 * Single-method callback interface; onDismiss takes no arguments and returns nothing.
 */
package app.password;

public interface DismissCallback {
    void onDismiss();
}

/*
 * Single-method callback interface; onResult receives one String and returns nothing.
 */
package app.password;

public interface ResultCallback {
    void onResult(String result);
}

/*
 * Holds one shared int status in a lazily created instance; it reads -1 until setStatus changes
 * it.
 */
package app.core;

public class StatusHolder {
    public static StatusHolder instance;
    public int status = -1;

    public static StatusHolder getInstance() {
        if (instance == null) {
            instance = new StatusHolder();
        }
        return instance;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

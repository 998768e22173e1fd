// Back-end replacement for the maker's REST back end (own code, written from the app's callers):
// the Funcs of the device and system jobs jobs, answered from the store.
package backend;

final class Device {
    private Device() {
    }

    static void register(Funcs f, Store st) {
    }
}

// Back-end replacement for the maker's REST back end (own code, written from the app's callers):
// the Funcs of the voice/video call, SIP and push-to-talk jobs, answered from the store.
package backend;

final class Calls {
    private Calls() {
    }

    static void register(Funcs f, Store st) {
    }
}

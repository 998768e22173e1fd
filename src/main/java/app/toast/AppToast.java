package app.toast;

/**
 * Name used by the login screen for {@link ToastUtils}.
 */
public class AppToast extends ToastUtils {
}

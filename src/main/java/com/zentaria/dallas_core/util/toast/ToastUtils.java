package com.zentaria.dallas_core.util.toast;

/**
 * Toasts under the dallas_core names; the shared toast is the one of {@link app.toast.ToastUtils}.
 */
public class ToastUtils extends app.toast.ToastUtils {
}

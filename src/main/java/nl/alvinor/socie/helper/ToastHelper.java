/*
 * Shows a string resource as a short toast in the given context.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.widget.Toast;

/** Short toasts. */
public class ToastHelper {
    public static void showSocieToast(Context context, int stringId) {
        Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Shows an error text as a long snackbar tinted with R.color.txtRed. It is anchored to the
 * android.R.id.content view of the activity found behind the given context.
 */
package nl.alvinor.socie.helper;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import nl.alvinor.socie.R;

/** Error messages as a red snackbar on the activity's content view. */
public class SnackbarHelper {
    public static void showSocieErrorSnackbar(Context context, String text) {
        Snackbar.make(NavigationHelper.activity(context).findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG)
                .setBackgroundTint(ContextCompat.getColor(context, R.color.txtRed))
                .show();
    }
}

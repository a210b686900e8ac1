/*
 * Reads the primary colour from resources through ContextCompat, which works on every API level.
 */
package nl.alvinor.socie.helper;

import android.content.Context;

import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;

/** The community's colours. */
public class ColorHelper {
    public static int getPrimaryColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorPrimary);
    }
}

/*
 * Hides the soft keyboard for the window that the given view belongs to; a null view is ignored.
 */
package nl.alvinor.socie.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Small view utilities. */
public class Util {
    public static void hideKeyboard(View view) {
        if (view != null) {
            ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

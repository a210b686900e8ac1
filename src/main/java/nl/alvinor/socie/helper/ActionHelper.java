/*
 * Opens a URL in whichever app handles it, then logs an analytics event for the opening.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import nl.alvinor.socie.util.UtilAnalytics;

/** Opens links outside the app. */
public class ActionHelper {
    public static void openUrlExternal(Context context, String url, String eventName, String key, String value) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        // Logged only after startActivity returns, so a link that no app can handle throws before
        // any event is logged. The event text looks like "Advertisement Opened module_id=42".
        UtilAnalytics.logEvent(context, eventName + " " + key + "=" + value);
    }
}

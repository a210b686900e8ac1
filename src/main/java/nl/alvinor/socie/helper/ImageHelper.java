/*
 * Builds image URLs from the api_url string resource, an image id and a size suffix.
 */
package nl.alvinor.socie.helper;

import android.content.Context;

import nl.alvinor.socie.R;

/** URLs of images stored by the API. */
public class ImageHelper {
    /**
     * For id "abc" the URL ends in "images/abc/large". The id is appended without encoding.
     */
    public static String getLargeImageById(Context context, String id) {
        return context.getString(R.string.api_url) + "images/" + id + "/large";
    }

    public static String getThumbImageById(Context context, String id) {
        return context.getString(R.string.api_url) + "images/" + id + "/thumb";
    }
}

package nl.alvinor.socie.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/** Files of the community: cached pictures in the app's files folder and file URLs of the API. */
public class FileHelper {
    /** The API base URL (R.string.api_url), set by MainActivity at start. */
    public static String apiUrl;

    private final File folder;

    public FileHelper(Context context, String communityId) {
        folder = new File(context.getFilesDir(), communityId);
    }

    /** The named picture of the community's folder, or null when it is missing. */
    public Bitmap getBitmap(String name) {
        return BitmapFactory.decodeFile(new File(folder, name).getPath());
    }

    public static String getFileUrl(String fileId) {
        return apiUrl + "files/" + fileId;
    }
}

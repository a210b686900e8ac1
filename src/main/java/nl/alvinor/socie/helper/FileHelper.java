package nl.alvinor.socie.helper;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.MomentFile;

/** Files of the community: cached pictures in the app's files folder and file URLs of the API. */
public class FileHelper {
    /** The API base URL (R.string.api_url), set by MainActivity at start. */
    public static String apiUrl;
    /** The request code of openFile's storage permission request. */
    public static final int STORAGE_PERMISSION_REQUEST = 1;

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

    /**
     * Fetches the file into the cache and opens it with a viewing intent (through the FileProvider
     * of authority PACKAGE.files). Before Android 10 this needs the storage permission: without it
     * the fragment asks for it, and its answer downloads the file instead.
     */
    public static void openFile(Context context, MomentFile file, Fragment fragment, ViewHttpFileListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
            return;
        }
        listener.onStart();
        new VolleyFeedLoader(fragment, context).getFile(getFileUrl(file.get_id()), new VolleyFeedLoader.SocieVolleyFeedListener<byte[]>() {
            @Override
            public void onResponse(byte[] bytes) {
                File local = new File(context.getCacheDir(), "files/" + file.get_id() + "." + file.extension);
                local.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(local)) {
                    out.write(bytes);
                    context.startActivity(new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".files", local), file.fileType)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                    listener.onOpen();
                } catch (IOException | ActivityNotFoundException e) {
                    listener.onFail();
                }
            }

            @Override
            public void onRequestFailed(int requestCode, ErrorMessage errorMessage) {
                listener.onFail();
            }
        });
    }

    /** Told when openFile starts fetching, and when the file opened or could not be. */
    public abstract static class ViewHttpFileListener {
        protected abstract void onStart();

        protected abstract void onOpen();

        protected abstract void onFail();
    }
}

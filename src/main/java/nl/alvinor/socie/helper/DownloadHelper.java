/*
 * Hands a file download to Android's DownloadManager, which saves it in the public Downloads
 * folder.
 */
package nl.alvinor.socie.helper;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.fragment.app.Fragment;

/** Downloads a file to the public Downloads folder through Android's DownloadManager. */
public class DownloadHelper {
    /**
     * The file is named id + "-" + title, so id "7" and title "report.pdf" give "7-report.pdf".
     * The system service carries the download on after the fragment is gone, and a notification
     * shows progress and stays on completion. requireContext throws if the fragment is not
     * attached.
     */
    public static void downloadFile(Fragment fragment, String url, String mimeType, String title, String id) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setMimeType(mimeType)
                .setTitle(title)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, id + "-" + title);
        ((DownloadManager) fragment.requireContext().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}

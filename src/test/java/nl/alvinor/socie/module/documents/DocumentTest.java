/*
 * Tests the document screen opened by the DOC deep link against the stub: shown texts, dates
 * hidden by a module preference, closing on an unknown document, opening a file, a cached document
 * whose module is gone, the storage permission answer, comments and reactions. Stub data changed
 * before launch shapes the first load, while changes after launch affect only later requests.
 */
package nl.alvinor.socie.module.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import nl.alvinor.socie.AppTestBase;
import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.FileHelper;

public class DocumentTest extends AppTestBase {
    /**
     * After the host, the path gives the module, page and document ids, the same three the
     * gone-module test passes as arguments.
     */
    private static final String DOC = "socie://document/documents/page1/doc1";

    @Test
    public void showsTitleDatesBodyImagesAndFiles() {
        launch(DOC);
        waitForText("Jaarverslag 2023");
        String text = text();
        assertTrue(text, text.contains("1 february 2024"));
        assertTrue(text.contains("Last modified 3 february 2024"));
        assertTrue(text.contains("Het jaarverslag staat online"));
        assertTrue(text.contains("+2\n"));
        // Each of the two files shows its type and title.
        assertTrue(text.contains("2 files\npdf\nJaarverslag 2023\nxlsx\nBegroting 2024"));
        assertTrue(activity.findViewById(R.id.advertisement_view).isShown());
    }

    @Test
    public void datesStayHiddenWhenTheModuleHidesThem() {
        // The preference is set on the stub's module before launch, so the first render already
        // hides the dates.
        JsonObject module = stub.data.getAsJsonObject("community").getAsJsonArray("modules").get(2).getAsJsonObject();
        module.getAsJsonObject("preferences").addProperty("isDatesHidden", true);
        launch(DOC);
        waitForText("Het jaarverslag");
        // Neither the created nor the last modified date shows.
        assertFalse(text().contains("2024 "));
    }

    @Test
    public void unknownDocumentShowsFailureAndCloses() {
        launch("socie://document/documents/page1/nope");
        // The failed document request closes the activity with a toast.
        waitFor(activity::isFinishing);
        assertEquals("The request failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileTapOpensItWithAViewingIntent() {
        launch(DOC);
        clickText("Begroting 2024");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The xlsx file is opened with the spreadsheet MIME type.
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", intent.getType());
        // Loading has ended once the viewing intent is sent.
        assertFalse(activity.findViewById(R.id.loading_animation_view).isShown());
    }

    @Test
    public void cachedDocumentOfAGoneModuleShowsWithoutCommentsOrAdvertisement() {
        launch(DOC);
        waitForText("Jaarverslag 2023");
        Bundle arguments = new Bundle();
        arguments.putString("module_id", "gone");
        arguments.putString("page_id", "page1");
        arguments.putString("document_id", "doc1");
        // The document is cached from the first load, so it shows even though module gone is not
        // in the community.
        nav().navigate(R.id.document_fragment, arguments);
        waitFor(() -> "gone".equals(current().requireArguments().getString("module_id")) && current().getView() != null);
        assertTrue(text().contains("Het jaarverslag staat online"));
        assertFalse(current().requireView().findViewById(R.id.advertisement_view).isShown());
        // Without its module, the comments bar and the advertisement stay hidden.
        assertFalse(current().requireView().findViewById(R.id.llBottomBarComments).isShown());
    }

    @Test
    public void permissionAnswerDownloadsOnlyForAFileTapThatWasGranted() {
        launch(DOC);
        DocumentFragment fragment = (DocumentFragment) current();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        // No file tapped yet, as after the screen was made again.
        fragment.onRequestPermissionsResult(FileHelper.STORAGE_PERMISSION_REQUEST, storage, granted);
        // The tap keeps the file to download; the stub no longer serves it, so it is not viewed.
        waitForText("Begroting 2024");
        stub.data.add("documents", new JsonArray());
        clickText("Begroting 2024");
        // The answer to another request, then a cancelled request.
        fragment.onRequestPermissionsResult(FileHelper.STORAGE_PERMISSION_REQUEST + 1, storage, granted);
        // Empty arrays are how Android reports a cancelled permission request.
        fragment.onRequestPermissionsResult(FileHelper.STORAGE_PERMISSION_REQUEST, new String[0], new int[0]);
        // Neither the other request code nor the cancel starts a download.
        assertEquals(0, downloads.getRequestCount());
        fragment.onRequestPermissionsResult(FileHelper.STORAGE_PERMISSION_REQUEST, storage, granted);
        // A grant for this request code after a file tap downloads that file once.
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void addedCommentShowsInTheListAndRaisesTheCount() {
        launch(DOC);
        // Tapping the count opens the comments, which show the existing one.
        clickText("1 comment");
        waitForText("Piet Jansen\nMooi verslag!");
        ((EditText) activity.findViewById(R.id.etComment)).setText("Dank je");
        clickText("Send");
        // The sent comment shows under the signed-in member's name.
        waitForText("Anna de Vries\nDank je");
        nav().navigateUp();
        // Back on the document, the count has risen from 1 to 2.
        waitForText("2 comments");
        assertTrue(current() instanceof DocumentFragment);
    }

    @Test
    public void reactionTapAddsAndTakesBackTheOwnReaction() {
        launch(DOC);
        waitForText("👍 1");
        clickText("👍 1");
        // The first tap adds the own reaction, raising 1 to 2; the second takes it back.
        waitForText("👍 2");
        clickText("👍 2");
        waitForText("👍 1");
        // The stub holds one reaction again, so taking it back removed the stored one.
        assertEquals(1, stub.data.getAsJsonArray("reactions").size());
    }
}

/*
 * Checks the start screen: launching loads the session and lists the clubs, a failed reload shows
 * the empty text, and search shows matches, no results or a hint to type more.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;

public class ClubsTest extends AppTestBase {

    @Test
    public void startLoadsSessionAndShowsClubs() {
        launch(null);
        waitForText("HC Oranje");
        // The member id and the user role come from the session loaded at start.
        assertEquals("m1", DataController.getInstance().getMeMembership().get_id());
        assertTrue(SocieAuthHandler.getInstance().hasRole("user"));
        assertTrue(text().contains("VV Alvinor\nRotterdam"));
    }

    @Test
    public void failedListShowsEmptyState() {
        launch(null);
        waitForText("HC Oranje");
        // With the stub stopped, the list's request on return from search fails.
        stub.stop();
        clickText("Search");
        waitFor(() -> activity.findViewById(R.id.search_text) != null);
        nav().navigateUp();
        waitFor(() -> activity.findViewById(R.id.empty_text).isShown());
        assertFalse(text().contains("HC Oranje"));
    }

    @Test
    public void searchShowsMatchesNoResultsOrHint() {
        launch(null);
        waitForText("HC Oranje");
        clickText("Search");
        EditText search = activity.findViewById(R.id.search_text);
        // Mixed case still finds the club, so the search ignores case.
        search.setText("hc ORANJE");
        waitFor(() -> activity.findViewById(R.id.search_results_container).getVisibility() == View.VISIBLE);
        assertTrue(text().contains("HC Oranje"));
        assertFalse(text().contains("VV Alvinor"));

        search.setText("korfbal");
        waitForText("No results");

        search.setText("ko");
        waitForText("Enter at least 3 characters to search");
        // Below three characters the results are hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.search_results_container).getVisibility());
    }
}

/*
 * Checks the club screen: opened from the clubs list it shows the club's header, About text and
 * the Schedule and Results tabs, and opened with an unknown or missing club it keeps loading with
 * no tabs. page reads a tab's rows by finding the pager's page fragment in the club fragment's
 * child fragment manager and joining the texts of its matches layout; until that page has a view
 * it returns an empty string. The first test also saves the activity state and writes it into a
 * Parcel, to check that the club argument can be stored.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import nl.alvinor.socie.module.allunited_competitions.clubs.CompetitionsClubResponse;
import nl.alvinor.socie.module.allunited_competitions.clubs.club.CompetitionsClubFragment;

public class ClubTest extends AppTestBase {

    @Test
    public void clubFromListShowsHeaderAndTabPages() {
        launch(null);
        waitForText("VV Alvinor");
        clickText("VV Alvinor");
        waitForText("Teams");
        assertTrue(current() instanceof CompetitionsClubFragment);
        assertEquals("VV Alvinor", textOf(R.id.name_text_view));
        assertEquals("Rotterdam", textOf(R.id.description_text_view));
        // The tab titles show in the order About, Schedule, Results.
        assertTrue(text().contains("About\nSchedule\nResults\n"));
        assertEquals("Address\nSportlaan 1\n1234 AB Rotterdam\nNL\n\nPhone\n010-1234567\n\nE-mail\ninfo@vvalvinor.example.org"
                + "\n\nTeams\nAlvinor 1 - Zaterdag 3e klasse\nAlvinor 2 - Zaterdag reserve", textOf(R.id.about_text_view));

        // Coming and played matches of this club only, told apart by their date.
        clickText("Schedule");
        // Schedule rows arrive asynchronously, so the test waits for the last expected row.
        waitFor(() -> page(1).endsWith("Meeuwen 1 - Alvinor 2\n"));
        // (?s) lets .* cross lines; the coming match must come before the played one, which ends
        // the page.
        assertTrue(page(1).matches("(?s).*\nAlvinor 1 - Voorwaarts 1\n.*\nMeeuwen 1 - Alvinor 2\n"));
        clickText("Results");
        waitFor(() -> !page(2).isEmpty());
        // Exactly one result: a date line containing 2021, then the score line.
        assertTrue(page(2).matches("[^\n]*2021[^\n]*\nAlvinor 1 3 - 1 Meeuwen 1\n"));

        // Leaving the app saves the screen's state, the club argument with its teams included.
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(activity, state);
        // Writing the bundle into a Parcel serializes the club argument, so anything in it that
        // cannot be written throws here.
        Parcel.obtain().writeBundle(state);
    }

    @Test
    public void unknownClubKeepsLoadingAndShowsNoTabs() {
        launch(null);
        waitForText("HC Oranje");
        // club9 is a club the stub data does not hold.
        CompetitionsClubResponse club = new CompetitionsClubResponse();
        club.clubId = "club9";
        club.clubName = "Unknown club";
        Bundle arguments = new Bundle();
        arguments.putSerializable("club", club);
        nav().navigate(R.id.competitions_club_fragment, arguments);
        long end = System.currentTimeMillis() + 1500;
        // A fixed 1.5 seconds of wall time gives loading the chance to finish, since no event
        // marks that it never will.
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("Unknown club", textOf(R.id.name_text_view));
        assertTrue(activity.findViewById(R.id.loading_animation_view).isShown());
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
        assertNull(((ViewPager2) activity.findViewById(R.id.view_pager)).getAdapter());

        // Opened without a club, it has nothing to load and keeps loading too.
        nav().navigate(R.id.competitions_club_fragment, new Bundle());
        // Waits until the newly navigated fragment, the one without a club argument, is current.
        waitFor(() -> !current().requireArguments().containsKey("club"));
        assertTrue(activity.findViewById(R.id.loading_animation_view).isShown());
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
    }

    private String textOf(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rows of the matches page at that position, each followed by a newline. */
    private String page(int position) {
        StringBuilder rows = new StringBuilder();
        // FragmentStateAdapter tags each page "f" plus its item id, which is the position by
        // default.
        androidx.fragment.app.Fragment page = current().getChildFragmentManager().findFragmentByTag("f" + position);
        // Null while the page is not created or has no view yet, which yields an empty string.
        ViewGroup layout = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.matches_layout);
        for (int i = 0; layout != null && i < layout.getChildCount(); i++) {
            rows.append(((TextView) layout.getChildAt(i)).getText()).append('\n');
        }
        return rows.toString();
    }
}

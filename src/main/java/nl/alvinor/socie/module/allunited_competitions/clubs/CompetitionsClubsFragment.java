/*
 * Lists all clubs from the competitions feed once the view exists. The toolbar gets a search
 * action that opens the club search screen, swipe-to-refresh is turned off, and a single feed
 * request is started whose listener tells the list whether it has content and then fills its
 * adapter. A failed request is routed to the empty-response path, so failure is handled the same
 * way as an empty result.
 */
package nl.alvinor.socie.module.allunited_competitions.clubs;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.SocieListFragment;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.util.UtilAnalytics;

public class CompetitionsClubsFragment extends SocieListFragment<CompetitionsClubsAdapter> {

    public CompetitionsClubsFragment() {
        super(new CompetitionsClubsAdapter());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar();

        // Clubs are fetched only once, in onViewCreated, so there is no refresh gesture to reload
        // them.
        getListView().setSwipeRefreshLayoutEnabled(false);

        loadClubs();
        UtilAnalytics.logScreen(getContext(), "ALLUNITED_COMPETITION_CLUBS");
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.allunited_competitions_clubs);

        toolbar.inflateMenu(R.menu.competitions_clubs_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.search_menu_item) {
                    NavigationHelper.navigate(getContext(), R.id.competitions_clubs_search_fragment);
                    return true;
                }
                // Returning false leaves any other menu item unhandled by this listener.
                return false;
            }
        });

        ToolbarHelper.init(toolbar);
    }

    private void loadClubs() {
        new VolleyFeedLoader(new ClubsLoadedListener(), getContext()).getAllUnitedCompetitionClubs();
    }

    private class ClubsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionsClubResponse[]> {
        @Override
        public void onResponse(CompetitionsClubResponse... clubs) {
            // The list is told whether there is content before the adapter gets the rows; for
            // example, an empty array passes false.
            getListView().updateView(clubs.length > 0);
            getListView().getRecyclerViewAdapter().setClubs(clubs);
        }

        @Override
        public void onRequestFailed(int requestCode, ErrorMessage errorMessage) {
            // Calling the varargs method with no arguments passes an empty array, so clubs.length
            // is 0 and the adapter gets an empty list.
            onResponse();
        }
    }
}

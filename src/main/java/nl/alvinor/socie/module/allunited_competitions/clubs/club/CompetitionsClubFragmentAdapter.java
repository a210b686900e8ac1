/*
 * Supplies three ViewPager2 pages: the about page at position 0 and the club's matches at
 * positions 1 and 2, where only position 2 asks for played matches.
 */
package nl.alvinor.socie.module.allunited_competitions.clubs.club;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import nl.alvinor.socie.module.allunited_competitions.clubs.CompetitionsClubResponse;

/** The club's pages in the order of the tab titles: about, schedule, results. */
public class CompetitionsClubFragmentAdapter extends FragmentStateAdapter {
    private final CompetitionsClubResponse club;

    public CompetitionsClubFragmentAdapter(Fragment fragment, CompetitionsClubResponse club) {
        super(fragment);
        this.club = club;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (position == 0) {
            return CompetitionsClubAboutFragment.newInstance(club);
        }
        // Position 1 passes played false (schedule) and position 2 passes played true (results).
        return CompetitionsClubMatchesFragment.newInstance(club.clubId, position == 2);
    }

    @Override
    public int getItemCount() {
        // Must stay in step with the tab titles, which are matched to positions 0 to 2.
        return 3;
    }
}

/*
 * Once the view exists, requests a club's matches with the club id and played flag from the
 * arguments, then adds one text row per match to a LinearLayout. MatchesListener receives the
 * answer. A failure is routed into the same path with no matches, so the page then shows the
 * no-matches row.
 */
package nl.alvinor.socie.module.allunited_competitions.clubs.club;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.text.DateFormat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionMatch;

/** A club's schedule (coming matches) or, with "played", its results (played matches with their scores). */
public class CompetitionsClubMatchesFragment extends Fragment {

    public CompetitionsClubMatchesFragment() {
        super(R.layout.competitions_club_matches_fragment);
    }

    static CompetitionsClubMatchesFragment newInstance(String clubId, boolean played) {
        CompetitionsClubMatchesFragment fragment = new CompetitionsClubMatchesFragment();
        Bundle arguments = new Bundle();
        arguments.putString("clubId", clubId);
        arguments.putBoolean("played", played);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new VolleyFeedLoader(new MatchesListener(), getContext()).getAllUnitedCompetitionClubMatches(
                requireArguments().getString("clubId"), requireArguments().getBoolean("played"));
    }

    /**
     * Rows are appended to whatever the layout already holds. Each row shows the date and time,
     * then "home score away".
     */
    private void setMatches(CompetitionMatch[] matches) {
        LinearLayout matchesLayout = requireView().findViewById(R.id.matches_layout);
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        for (CompetitionMatch match : matches) {
            // Only homeScore decides the format: when it is null the line reads "Home - Away", and
            // with scores 2 and 1 it reads "Home 2 - 1 Away".
            String score = match.homeScore == null ? " - " : " " + match.homeScore + " - " + match.awayScore + " ";
            addRow(matchesLayout, dateFormat.format(match.date) + "\n" + match.homeTeamName + score + match.awayTeamName);
        }
        // An empty answer, including the one made on failure, shows a single message row.
        if (matches.length == 0) {
            addRow(matchesLayout, getString(R.string.club_no_matches));
        }
    }

    private void addRow(LinearLayout matchesLayout, String text) {
        // Inflated with attachToRoot false so the row gets the parent's layout parameters but is
        // added explicitly below.
        TextView row = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.competitions_club_match_item, matchesLayout, false);
        row.setText(text);
        matchesLayout.addView(row);
    }

    private class MatchesListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionMatch[]> {
        @Override
        public void onResponse(CompetitionMatch... matches) {
            // The answer can arrive after the page's view is gone.
            if (getView() != null) {
                setMatches(matches);
            }
        }

        @Override
        public void onRequestFailed(int requestCode, ErrorMessage errorMessage) {
            // Calls onResponse with no arguments, that is an empty array, so a failed request ends
            // in the no-matches row.
            onResponse();
        }
    }
}

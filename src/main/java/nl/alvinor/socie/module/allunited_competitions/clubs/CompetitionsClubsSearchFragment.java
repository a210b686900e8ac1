/*
 * Searches clubs by name as the user types, debounced by a Timer. Each text change cancels the
 * pending timer and schedules a new one, whose task hops from the timer thread to the UI thread to
 * run searchClubs. That call either shows a hint for too-short input or starts a feed request with
 * the trimmed text. The request's listener hands the results to setClubs, which switches between
 * the result list and a no-results message, and a failed request is shown as no results.
 */
package nl.alvinor.socie.module.allunited_competitions.clubs;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class CompetitionsClubsSearchFragment extends Fragment {
    /**
     * Each edit restarts this delay, so typing "abc" quickly sends one request about 1000 ms after
     * the last character.
     */
    private static final int SEARCH_DELAY_MILLISECONDS = 1000;
    /**
     * Compared against the length of the field's raw text, before it is trimmed.
     */
    private static final int MINIMUM_SEARCH_CHARACTERS = 3;

    private final CompetitionsClubsAdapter searchResultsAdapter = new CompetitionsClubsAdapter();
    /**
     * Holds the pending search; it is replaced on every edit and cancelled in onDestroyView.
     */
    private Timer timer;

    private EditText searchText;
    private View searchResultsContainer;
    private TextView search_results_text;
    private TextView searchInfoText;
    private LottieAnimationView loadingAnimation;
    private RecyclerView searchResultsRecycler;

    public CompetitionsClubsSearchFragment() {
        super(R.layout.competitions_clubs_search_fragment);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchText = requireView().findViewById(R.id.search_text);
        searchResultsContainer = requireView().findViewById(R.id.search_results_container);
        search_results_text = requireView().findViewById(R.id.search_results_text);
        searchResultsRecycler = requireView().findViewById(R.id.search_results_recycler);
        searchInfoText = requireView().findViewById(R.id.search_info_text);
        loadingAnimation = requireView().findViewById(R.id.loading_animation);

        setupToolbar();
        setupSearchText();
        setupSearchResultsRecycler();

        TextViewHelper.showKeyboard(searchText);
        UtilAnalytics.logScreen(getContext(), "ALLUNITED_COMPETITION_CLUBS_SEARCH");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard was opened in onViewCreated, so it is closed again whenever the screen is
        // paused.
        Util.hideKeyboard(requireView());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending search and ends the timer's thread once the screen is left.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, getString(R.string.common_search));
    }

    private void setupSearchText() {
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cancelling drops the search scheduled by the previous keystroke, so only the
                // latest text is searched.
                if (timer != null) {
                    timer.cancel();
                }
                // A cancelled Timer cannot schedule new tasks, so a fresh one is needed for each
                // edit.
                timer = new Timer();

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The task runs on the timer's own thread; getActivity() is null once the
                        // fragment has been detached, and then the search is skipped.
                        if (getActivity() != null) {
                            // searchClubs touches views, so it must run on the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    searchClubs();
                                }
                            });
                        }
                    }
                }, SEARCH_DELAY_MILLISECONDS);
            }
        });
        searchText.setOnEditorActionListener(new OnSearchEditorActionListener());

        // Relative compound drawables need API 17, so older devices show the field without the
        // search icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            TextDrawable searchIconDrawable = FontAwesomeHelper.getDrawable(requireContext(),
                    R.string.fa_search);
            searchIconDrawable.setColor(ContextCompat.getColor(requireContext(), R.color.txtSecondaryLighter));

            searchText.setCompoundDrawablesRelativeWithIntrinsicBounds(searchIconDrawable, null, null, null);
        }
    }

    private void setupSearchResultsRecycler() {
        RecyclerScrollLayoutManager layoutManager = new RecyclerScrollLayoutManager(getContext());
        searchResultsRecycler.setLayoutManager(layoutManager);
        searchResultsRecycler.setAdapter(searchResultsAdapter);

        SocieDividerDecoration dividerItemDecoration = new SocieDividerDecoration(getContext());
        searchResultsRecycler.addItemDecoration(dividerItemDecoration);
    }

    private void searchClubs() {
        // The posted search can still run after the fragment has been detached, so it stops here
        // in that case.
        if (getContext() == null) {
            return;
        }

        // Old results are hidden until the new search answers or the hint is shown.
        searchResultsContainer.setVisibility(View.INVISIBLE);

        if (searchText.length() >= MINIMUM_SEARCH_CHARACTERS) {
            searchInfoText.setVisibility(View.GONE);
            loadingAnimation.setVisibility(View.VISIBLE);

            String searchTextValue = searchText.getText().toString().trim();
            new VolleyFeedLoader(new ClubsLoadedListener(), getContext()).getAllUnitedCompetitionClubsSearch(searchTextValue);
            UtilAnalytics.logEvent(getContext(), "ALLUNITED_COMPETITION_CLUBS_SEARCH");

        } else {
            // For input that is too short, the hint replaces the loading animation and no request
            // is sent.
            searchInfoText.setVisibility(View.VISIBLE);
            loadingAnimation.setVisibility(View.GONE);
            searchInfoText.setText(getString(R.string.common_enter_search_input));
        }
    }

    /**
     * Resets every status view first and then shows just one: the results header when there are
     * clubs, or the no-results text when the array is empty.
     */
    private void setClubs(CompetitionsClubResponse[] clubs) {
        searchResultsContainer.setVisibility(View.VISIBLE);
        search_results_text.setVisibility(View.GONE);
        searchInfoText.setVisibility(View.GONE);
        loadingAnimation.setVisibility(View.GONE);
        searchResultsAdapter.setClubs(clubs);

        if (clubs.length == 0) {
            searchInfoText.setVisibility(View.VISIBLE);
            searchInfoText.setText(getString(R.string.common_status_no_results));
        } else {
            search_results_text.setVisibility(View.VISIBLE);
        }
    }

    private class ClubsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionsClubResponse[]> {
        @Override
        public void onResponse(CompetitionsClubResponse... clubs) {
            // A response can arrive after the fragment has left its context; the views are not
            // touched then.
            if (getContext() == null) {
                return;
            }
            setClubs(clubs);
        }

        @Override
        public void onRequestFailed(int requestCode, ErrorMessage errorMessage) {
            // An empty varargs call turns a failure into zero results, so the no-results text is
            // shown.
            onResponse();
        }
    }

    /**
     * The search key does not start a search itself, because the debounce already does; it clears
     * focus, hides the keyboard and consumes the action by returning true.
     */
    private static class OnSearchEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                v.clearFocus();
                Util.hideKeyboard(v);
                return true;
            }
            return false;
        }
    }
}

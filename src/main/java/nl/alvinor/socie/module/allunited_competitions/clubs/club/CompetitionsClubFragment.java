/*
 * Shows one club's page. The club passed as the Serializable argument "club" fills the header at
 * once: a flag placeholder or the logo, the name and the city. The full club is then fetched by
 * its clubId. When a non-null response arrives and the fragment is still active, a ViewPager2 is
 * given a CompetitionsClubFragmentAdapter for that club, tab titles are attached and the loading
 * animation is hidden. A failed or null response leaves the loading state in place.
 */
package nl.alvinor.socie.module.allunited_competitions.clubs.club;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.module.allunited_competitions.clubs.CompetitionsClubResponse;
import nl.alvinor.socie.util.UtilAnalytics;

public class CompetitionsClubFragment extends Fragment {

    private ViewPager2 viewPager;
    private SimpleDraweeView logo_image_view;
    private TextView tvName;
    private TextView tvDescription;

    /**
     * Starts as the club from the arguments and is replaced by the fetched club when the request
     * succeeds.
     */
    private CompetitionsClubResponse club;

    public CompetitionsClubFragment() {
        super(R.layout.competitions_club_fragment);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar();

        viewPager = requireView().findViewById(R.id.view_pager);
        // requireArguments throws if the fragment has no arguments at all, while a missing "club"
        // key gives null, which the checks below handle.
        club = (CompetitionsClubResponse) requireArguments().getSerializable("club");

        int iconColor = ContextCompat.getColor(requireContext(), R.color.txtBlue);
        TextDrawable placeHolderImageDrawable = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_flag);
        placeHolderImageDrawable.setColor(iconColor);
        placeHolderImageDrawable.getCurrent().setBounds(0, 0, 5, 5);

        logo_image_view = requireView().findViewById(R.id.logo_image_view);
        // The placeholder stays unless the club has a logo link.
        logo_image_view.setImageDrawable(placeHolderImageDrawable);

        tvName = requireView().findViewById(R.id.name_text_view);
        tvDescription = requireView().findViewById(R.id.description_text_view);

        if (club != null) {
            if (club.logoLink != null) {
                logo_image_view.setImageURI(club.logoLink);
            }

            tvName.setText(club.clubName);
            // The city is shown only when both the address and its city are present; otherwise the
            // description keeps its layout text.
            if (club.address != null && club.address.city != null) {
                tvDescription.setText(club.address.city);
            }
        }

        loadClub();
        UtilAnalytics.logScreen(getContext(), "ALLUNITED_COMPETITION_CLUB");
    }

    private void initToolbar() {
        int primaryColor = getResources().getColor(R.color.black);
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        ToolbarHelper.init(toolbar);
        ToolbarHelper.paintStatusBar(getActivity(), Color.TRANSPARENT, primaryColor);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        ToolbarHelper.setForegroundColor(toolbar, primaryColor);
    }

    private void initAdapter(CompetitionsClubResponse club) {
        // The response can arrive after the fragment has been detached or is being removed, and
        // the views must not be touched then.
        if (isFragmentUIActive()) {
            viewPager.setAdapter(new CompetitionsClubFragmentAdapter(this, club));
            requireView().findViewById(R.id.loading_animation_view).setVisibility(View.GONE);

            initTabLayout();
        }
    }

    private void initTabLayout() {
        TabLayout tabLayout = requireView().findViewById(R.id.tab_layout);

        // Tab titles are set by position, so positions 0, 1 and 2 get About, Schedule and Results;
        // any further tab would get no text.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            if (position == 0) {
                tab.setText(R.string.common_about);
            } else if (position == 1) {
                tab.setText(R.string.teams_schedule);
            } else if (position == 2) {
                tab.setText(R.string.common_results);
            }
        }).attach();
    }

    public void setCurrentPage(int pageIndex) {
        viewPager.setCurrentItem(pageIndex, true);
    }

    private void loadClub() {
        // Without a club argument there is nothing to load, and the loading animation stays.
        if (club != null) {
            // Each load builds a new loader and listener, keyed by the club id from the argument.
            new VolleyFeedLoader(new ClubResponseListener(), getContext()).getAllUnitedCompetitionClub(club.clubId);
        }
    }

    private class ClubResponseListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionsClubResponse> {
        @Override
        public void onResponse(CompetitionsClubResponse club) {
            // A null club, which a failure also produces, leaves the pager empty and the loading
            // animation showing.
            if (club != null) {
                CompetitionsClubFragment.this.club = club;
                initAdapter(club);
            }
        }

        @Override
        public void onRequestFailed(int requestCode, ErrorMessage errorMessage) {
            onResponse(null);
        }
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);
        // Refreshes the status bar colour whenever this fragment gains or loses the primary
        // navigation role.
        ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment);
    }

    /**
     * Used as the guard before views are touched from a network callback.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

}

/*
 * Builds a padded, vertically centred club row from its own layout and opens the club screen on
 * tap. setClub fills in the logo, name and city and stores the club. The click handler reads that
 * field only when tapped, so the last club set is the one passed on under "club".
 */
package nl.alvinor.socie.module.allunited_competitions.clubs;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.NavigationHelper;

/**
 * A club row: logo, name and city. A tap opens the club.
 */
public class CompetitionsClubView extends LinearLayout {
    private CompetitionsClubResponse club;

    public CompetitionsClubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.competitions_club_view, this);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels: at density 2 that is 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("club", club);
            NavigationHelper.navigate(getContext(), R.id.competitions_club_fragment, bundle);
        });
    }

    public void setClub(CompetitionsClubResponse club) {
        // Stored for the click handler. The city text below is null when the club has no address.
        this.club = club;
        ((SimpleDraweeView) findViewById(R.id.logo_image_view)).setImageURI(club.logoLink);
        ((TextView) findViewById(R.id.name_text_view)).setText(club.clubName);
        ((TextView) findViewById(R.id.description_text_view)).setText(club.address != null ? club.address.city : null);
    }
}

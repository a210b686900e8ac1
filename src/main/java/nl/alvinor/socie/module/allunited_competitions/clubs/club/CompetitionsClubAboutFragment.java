/*
 * Reads the club from the arguments that newInstance sets and renders everything as one styled
 * text in a single TextView. onViewCreated feeds each section through addSection, which skips
 * empty content, so missing fields leave no empty heading. join and address build the content
 * strings and drop empty parts along the way.
 */
package nl.alvinor.socie.module.allunited_competitions.clubs.club;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.module.allunited_competitions.clubs.CompetitionsClubResponse;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionAddress;

/**
 * The club's about page: address, postal address, phone numbers, e-mail and teams.
 */
public class CompetitionsClubAboutFragment extends Fragment {

    public CompetitionsClubAboutFragment() {
        super(R.layout.competitions_club_about_fragment);
    }

    /**
     * The club travels as a Serializable argument under "club", which onViewCreated reads back;
     * arguments survive re-creation of the fragment.
     */
    static CompetitionsClubAboutFragment newInstance(CompetitionsClubResponse club) {
        CompetitionsClubAboutFragment fragment = new CompetitionsClubAboutFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("club", club);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CompetitionsClubResponse club = (CompetitionsClubResponse) requireArguments().getSerializable("club");

        SpannableStringBuilder text = new SpannableStringBuilder();
        // address returns null for a missing address, and addSection treats that as empty.
        addSection(text, R.string.club_address, address(club.address));
        addSection(text, R.string.club_postal_address, address(club.postal));
        addSection(text, R.string.club_phone, join("\n", club.phone1, club.phone2));
        addSection(text, R.string.club_email, club.email);
        // Each team line is "team - competition", for example "Seniors 1 - League"; a team without
        // a competition name shows just its name.
        if (club.competitors != null) {
            String[] teams = new String[club.competitors.length];
            for (int i = 0; i < teams.length; i++) {
                teams[i] = join(" - ", club.competitors[i].teamName, club.competitors[i].competitionName);
            }
            addSection(text, R.string.club_teams, join("\n", teams));
        }
        ((TextView) view.findViewById(R.id.about_text_view)).setText(text);
    }

    /** Adds a bold title with its content below, or nothing when the content is empty. */
    private void addSection(SpannableStringBuilder text, int titleId, String content) {
        if (!TextUtils.isEmpty(content)) {
            // A blank line separates sections, but none goes before the first one.
            text.append(text.length() > 0 ? "\n\n" : "");
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the bold from spreading to the text appended after
            // the title.
            text.append(getString(titleId), new StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append("\n").append(content);
        }
    }

    /**
     * Street and number form one line and postal code and city another. An address whose parts are
     * all empty yields "", so its section is skipped.
     */
    private static String address(CompetitionAddress address) {
        return address == null ? null : join("\n", join(" ", address.street, address.number),
                join(" ", address.postalCode, address.city), address.country);
    }

    /** The non-empty parts joined by the separator. */
    private static String join(String separator, String... parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                // The separator goes only between kept parts: join(" ", "Main", null, "12") gives
                // "Main 12", and all-empty parts give an empty string.
                joined.append(joined.length() > 0 ? separator : "").append(part);
            }
        }
        return joined.toString();
    }
}

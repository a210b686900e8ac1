/*
 * A row view inflated from privacy_select_option_view into itself. It has setters for the title
 * resource, a description string and the check mark, and setSelectable toggles clickability.
 */
package nl.alvinor.socie.module.account.privacy;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;

/**
 * A selectable option: title, description and a check mark when checked.
 */
public class PrivacySelectOptionView extends LinearLayout {

    private final TextView titleTextView;
    private final TextView descriptionTextView;
    private final View checkView;

    public PrivacySelectOptionView(Context context) {
        super(context);
        inflate(context, R.layout.privacy_select_option_view, this);
        titleTextView = findViewById(R.id.title_text_view);
        descriptionTextView = findViewById(R.id.description_text_view);
        checkView = findViewById(R.id.check_view);
    }

    public void setTitle(int titleId) {
        titleTextView.setText(titleId);
    }

    public void setDescription(String description) {
        descriptionTextView.setText(description);
    }

    public void setChecked(boolean checked) {
        // INVISIBLE rather than GONE keeps the mark's space, so the text does not shift when the
        // check state changes.
        checkView.setVisibility(checked ? VISIBLE : INVISIBLE);
    }

    /**
     * Only clickability changes; the look and checked state stay as they are.
     */
    public void setSelectable(boolean selectable) {
        setClickable(selectable);
    }
}

/*
 * Inflates its layout into itself in the constructor and keeps the title, description and checkbox
 * views found there, which each setter then writes into directly. The checked state goes out only
 * through the listener passed on to the checkbox.
 */
package nl.alvinor.socie.module.account.privacy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;

/**
 * A title and a description beside a checkbox.
 */
public class VisibleProfileDataView extends LinearLayout {

    private final TextView titleTextView;
    private final TextView descriptionTextView;
    private final CheckBox checkBox;

    public VisibleProfileDataView(Context context) {
        this(context, null);
    }

    public VisibleProfileDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.visible_profile_data_view, this);
        titleTextView = findViewById(R.id.title_text_view);
        descriptionTextView = findViewById(R.id.description_text_view);
        checkBox = findViewById(R.id.check_box);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
        // Makes the title visible whenever one is set, whatever visibility it had before.
        titleTextView.setVisibility(VISIBLE);
    }

    public void setDescription(String description) {
        descriptionTextView.setText(description);
    }

    public void setDescriptionMaxLines(int maxLines) {
        descriptionTextView.setMaxLines(maxLines);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    /**
     * The listener is attached to the checkbox itself, so it also fires when setChecked changes
     * the state in code.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }
}

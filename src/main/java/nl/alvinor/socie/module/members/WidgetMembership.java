/*
 * Inflates its row layout into itself and keeps the avatar, name and sub-label views.
 * setMembership fills in the avatar and name from the membership through MembershipHelper. The
 * sub-label is set separately, and a later setNameText overrides the helper's name.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.widget.WidgetAvatar;

/**
 * A membership row: avatar, name and a sub-label.
 */
public class WidgetMembership extends LinearLayout {

    private final WidgetAvatar avatarView;
    private final TextView nameTextView;
    private final TextView subLabelTextView;

    public WidgetMembership(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_membership, this);
        avatarView = findViewById(R.id.avatar_view);
        nameTextView = findViewById(R.id.name_text_view);
        subLabelTextView = findViewById(R.id.sub_label_text_view);
    }

    public void setMembership(AppendedMembership membership) {
        // Clips the avatar round and sets the initials as placeholder text, which WidgetAvatar
        // draws beneath the image.
        avatarView.setBorderRadiusRounded();
        avatarView.setPlaceholderText(MembershipHelper.getAvatarLetters(membership));
        avatarView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), membership));
        nameTextView.setText(MembershipHelper.getFullName(getContext(), membership));
    }

    public void setNameText(String name) {
        nameTextView.setText(name);
    }

    /**
     * setMembership never touches the sub-label.
     */
    public void setSubLabelText(String subLabel) {
        subLabelTextView.setText(subLabel);
    }
}

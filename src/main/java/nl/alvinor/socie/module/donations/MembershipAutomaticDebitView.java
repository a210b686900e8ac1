/*
 * Shows a membership's avatar, full name and an IBAN in one row for the automatic-debit option,
 * with an edit button that can be shown or hidden. Callers create the view, then call setInfo to
 * fill all three parts and setCanEdit to control the button.
 */
package nl.alvinor.socie.module.donations;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.widget.WidgetAvatar;

public class MembershipAutomaticDebitView extends FrameLayout {

  private AppendedMembership membership;
  private String iban;

  private WidgetAvatar avatarView;
  private TextView ibanTextView;
  private TextView nameTextView;
  private Button editButton;

  public MembershipAutomaticDebitView(@NonNull Context context) {
    super(context);
    inflate(context, R.layout.membership_automatic_debit_view, this);

    this.avatarView = findViewById(R.id.avatar_view);
    this.ibanTextView = findViewById(R.id.iban_text_view);
    this.nameTextView = findViewById(R.id.name_text_view);
    this.editButton = findViewById(R.id.edit_button);
  }

  /**
   * Stores both values before refreshing, because the three update methods read the fields rather
   * than their arguments.
   */
  public void setInfo(AppendedMembership membership, String iban) {
    this.membership = membership;
    this.iban = iban;
    updateAvatar();
    updateIbanLabel();
    updateName();
  }

  /**
   * When canEdit is false the listener is ignored and the button is only hidden.
   */
  public void setCanEdit(boolean canEdit, OnClickListener clickListener) {
    if (canEdit) {
      this.editButton.setVisibility(View.VISIBLE);
      this.editButton.setOnClickListener(clickListener);
    } else {
      this.editButton.setVisibility(View.GONE);
    }
  }

  /**
   * The old image is cleared first so a reused view never shows the previous avatar. The
   * placeholder letters are set even for a null membership, and an image URL is loaded only when
   * there is one.
   */
  private void updateAvatar() {
    this.avatarView.removeImage();
    this.avatarView.setBorderRadiusRounded();

    this.avatarView.setPlaceholderText(MembershipHelper.getAvatarLetters(this.membership));

    if (this.membership != null) {
      String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), this.membership);
      this.avatarView.setImageURI(avatarUrl);
    }

  }

  private void updateIbanLabel() {
    this.ibanTextView.setText(this.iban);
  }

  private void updateName() {
    this.nameTextView.setText(MembershipHelper.getFullName(getContext(), this.membership));
  }

}

/*
 * Bottom sheet where the current member enters an IBAN for automatic donations. The constructor
 * inflates the layout, fills the membership header from the current member, prefills the field
 * with enteredIban and keeps the confirm button disabled until the terms box is checked.
 * Confirming checks the IBAN with CurrencyHelper. A valid IBAN is stored on the member's person,
 * passed to onIbanAddedListener, and the sheet closes; an invalid one shows the error text.
 */
package nl.alvinor.socie.module.donations;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.module.account.privacy.VisibleProfileDataView;
import nl.alvinor.socie.module.members.WidgetMembership;
import nl.alvinor.socie.util.Util;

public class AddIbanBottomSheetDialog extends BottomSheetDialog {
    private WidgetMembership membershipWidget;
    private Button confirmButton;
    private Button cancelButton;
    private EditText ibanEditText;
    private TextView ibanErrorTextView;
    private VisibleProfileDataView ibanTermsView;
    private String enteredIban;
    /**
     * Set by the caller after construction; when it is null, confirming only stores the IBAN and
     * closes the sheet.
     */
    public OnIbanAddedListener onIbanAddedListener;

    public AddIbanBottomSheetDialog(Context context, String enteredIban) {
        super(context, R.style.Redesign2020_BottomSheetDialogThemeSecondaryGray);
        this.enteredIban = enteredIban;
        setContentView(R.layout.bottom_sheet_add_iban);
        membershipWidget = findViewById(R.id.membership_widget);
        // The header is filled only when the current member's membership is available, and its sub
        // label shows that membership's full name.
        if (membershipWidget != null && DataController.getInstance().getMeMembership() != null) {
            AppendedMembership appendedMembership = DataController.getInstance().getMeMembership().appendedMembership;
            membershipWidget.setMembership(appendedMembership);
            membershipWidget.setNameText(getContext().getString(R.string.donations_authorize_automatic_title));
            membershipWidget.setSubLabelText(appendedMembership.fullName);
        }

        confirmButton = findViewById(R.id.button_confirm);
        if (confirmButton != null) {
            // Starts disabled; the terms checkbox listener below is what enables and disables it.
            confirmButton.setEnabled(false);
            confirmButton.setOnClickListener(v -> {
                Util.hideKeyboard(v);
                if (hasEnteredValidIban()) {
                    ibanErrorTextView.setVisibility(View.GONE);
                    if (DataController.getInstance().getMeMembership() != null) {
                        DataController.getInstance().getMeMembership().getPerson().setIban(ibanEditText.getText().toString());
                    }
                    if (onIbanAddedListener != null) {
                        onIbanAddedListener.addedIban(ibanEditText.getText().toString());
                    }
                    // Closing goes through onBackPressed, the same path the cancel button uses.
                    onBackPressed();
                } else {
                    ibanErrorTextView.setVisibility(View.VISIBLE);
                }
            });
        }

        cancelButton = findViewById(R.id.button_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(v -> {
                onBackPressed();
            });
        }

        ibanEditText = findViewById(R.id.iban_edit_text);
        if (ibanEditText != null && enteredIban != null) {
            ibanEditText.setText(enteredIban);
        }
        ibanErrorTextView = findViewById(R.id.iban_error_text_view);

        ibanTermsView = findViewById(R.id.accept_terms_view);
        if (ibanTermsView != null) {
            ibanTermsView.setDescriptionMaxLines(5);
            ibanTermsView.setDescription(getContext().getString(R.string.donations_iban_terms));
            ibanTermsView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (confirmButton != null) {
                    confirmButton.setEnabled(isChecked);
                }
            });
        }
    }

    /**
     * Returns false when the field or its text is missing; otherwise the whole text goes to
     * CurrencyHelper.isValidIban, with no trimming here.
     */
    private boolean hasEnteredValidIban() {
        if (ibanEditText == null || ibanEditText.getText() == null) {
            return false;
        } else {
            return CurrencyHelper.isValidIban(ibanEditText.getText().toString());
        }
    }

    interface OnIbanAddedListener {

        void addedIban(String iban);
    }
}

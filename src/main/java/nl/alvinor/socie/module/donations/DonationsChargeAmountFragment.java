/*
 * Lets the user choose a charge amount in whole euros and then moves on to the payment screen
 * inside the checkout sheet. Setup follows the cart screen: it finds the checkout fragment two
 * levels up, loads the module, and cancels with a toast when no payment method is available. The
 * amount field is filled from the "donationChargeAmount" preference or, failing that, from the
 * module's charge default or 2500, with all amounts held in cents. Each resume while the fragment
 * is attached requests the membership balance and shows it as the current credit. Continue turns
 * the typed euros into cents under "chargeAmount" and navigates on with the same module id.
 */
package nl.alvinor.socie.module.donations;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.MembershipBalance;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.BottomSheetToolbar;

public class DonationsChargeAmountFragment extends Fragment {
    private DonationsCheckOutFragment checkOutFragment;
    private Button editAmountButton;
    private EditText amountEditText;
    private Module module;
    private TextView currentCreditTextView;

    public DonationsChargeAmountFragment() {
        super(R.layout.charge_amount_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The direct parent is the navigation host inside the checkout fragment's layout, so the
        // checkout fragment is the grandparent.
        if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof DonationsCheckOutFragment) {
            checkOutFragment = (DonationsCheckOutFragment) getParentFragment().getParentFragment();
        }

        String moduleId = requireArguments().getString("module_id");
        module = DataController.getInstance().getModule(moduleId);

        // Runs before any view is set up, so on failure the toolbar, field and buttons stay
        // unconfigured.
        if (module == null || !hasAvailablePaymentMethods()) {
            Toast.makeText(getContext(), R.string.donations_no_payment_method_available, Toast.LENGTH_LONG).show();
            checkOutFragment.cancel();
            return;
        }

        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.common_charge);
        toolbar.setTextColor(ContextCompat.getColor(toolbar.getContext(), R.color.txtPrimary));
        toolbar.setRightVisibility(false);
        toolbar.setLeftVisibility(true);
        toolbar.setLeftText("");
        toolbar.setLeftEnabled(false);
        view.findViewById(R.id.close_button).setOnClickListener(v -> checkOutFragment.cancel());

        // module must already be loaded at this point, because the fallback from
        // getDefaultChargeAmount reads the module's charge default.
        amountEditText = view.findViewById(R.id.amount_edit_text);
        amountEditText.setOnFocusChangeListener(new OnAmountEditFocusChangeListener());
        //get current charge default amount if present else load default of 25 euros
        String chargeAmountDefault = String.valueOf(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("donationChargeAmount", getDefaultChargeAmount()) / 100);
        // Stored cents are shown as whole euros by integer division: 3000 shows "30", and 2550
        // shows "25". The same text serves as both value and hint.
        amountEditText.setText(chargeAmountDefault);
        amountEditText.setHint(chargeAmountDefault);

        editAmountButton = view.findViewById(R.id.edit_amount_button);
        editAmountButton.setOnClickListener(new OnEditAmountClickListener());
        currentCreditTextView = view.findViewById(R.id.text_current_credit);

        view.findViewById(R.id.continue_button).setOnClickListener(new OnContinueClickListener());
        UtilAnalytics.logScreen(getContext(), "Charge", null, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        //only load current amount if fragment is active
        if (isFragmentUIActive()){
            // The loader receives this fragment, and its result comes back through
            // onMembershipBalanceResult.
            new VolleyFeedLoader(this, getContext()).getMembershipBalance();
        }
    }

    /**
     * Handles the balance requested in onResume. It returns early when the fragment no longer has
     * a context, so the view is not touched after detachment.
     */
    public void onMembershipBalanceResult(MembershipBalance balance) {
        if (getContext() == null) {
            return;
        }
        currentCreditTextView.setText(CurrencyHelper.getCurrency(balance.getBalance()));
    }

    /**
     * Returns cents: the module's own charge default when the module, its preferences and that
     * value are all present, otherwise 2500.
     */
    private int getDefaultChargeAmount() {
        final int defaultAmount = 2500;

        if (module == null || module.getPreferences() == null || module.getPreferences().getChargeDefault() == null) {
            return defaultAmount;
        } else {
            return module.getPreferences().getChargeDefault();
        }
    }


    /**
     * Only raises the keyboard; hiding the button is left to the focus listener once the field
     * gains focus.
     */
    private class OnEditAmountClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            TextViewHelper.showKeyboard(amountEditText);
        }
    }

    private class OnContinueClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("module_id", requireArguments().getString("module_id"));
            try
            {
                // Typed whole euros become cents, e.g. "30" becomes 3000. Empty, non-numeric or
                // too large input is only logged, and navigation still happens without
                // "chargeAmount" in the bundle.
                bundle.putInt("chargeAmount", Math.multiplyExact(Integer.parseInt(amountEditText.getText().toString()), 100));
            }
            catch(NumberFormatException | ArithmeticException e)
            {
                Log.e("chargeAmount", "ERROR: " + e.getMessage());
            }
            NavController navController = Navigation.findNavController(requireView());
            // The payment screen receives "chargeAmount" only when parsing succeeded, and always
            // receives "module_id".
            navController.navigate(R.id.donations_payment_fragment, bundle, NavigationHelper.getAnimationNavOptions());
        }
    }

    /**
     * After the field first gains focus, the edit button is hidden and nothing in this class shows
     * it again. Losing focus only hides the keyboard.
     */
    private class OnAmountEditFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                editAmountButton.setVisibility(View.GONE);
            } else {
                Util.hideKeyboard(amountEditText);
            }
        }
    }

    /**
     * Guests qualify only when Mollie is enabled; other users qualify when Scipio or Mollie is
     * enabled.
     */
    private boolean hasAvailablePaymentMethods() {
        if (module == null) {
            return false;
        }

        if (SocieAuthHandler.getInstance().hasRole("guest")) {
            return module.getPayment().getMollie().isEnabled();
        } else {
            return module.getPayment().getScipio().isEnabled() || module.getPayment().getMollie().isEnabled();
        }
    }


    /**
     * True only while the fragment is attached to its activity and is neither detached nor being
     * removed.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}

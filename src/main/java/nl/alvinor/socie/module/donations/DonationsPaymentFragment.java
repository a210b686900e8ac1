/*
 * Shows the payment step of a donation checkout: the user picks one of the SCIPIO and MOLLIE
 * options the module enables, sees the total, and submits. onViewCreated loads the module, the
 * charge amount and the transaction-cost settings, then setupPaymentOptionsView builds the option
 * rows and calls setSelectedPaymentOption, which rebuilds the extra panel and the total from the
 * shared fields. The pay listener checks the IBAN and the amount limits, then sends the request
 * through VolleyFeedLoader. membershipDirectPaymentSuccess finishes at once for SCIPIO; for MOLLIE
 * it opens ActCheckout, whose result comes back in onActivityResult. When chargeAmount is zero,
 * the total and the request items come from the cart.
 */
package nl.alvinor.socie.module.donations;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import nl.garvelink.iban.IBAN;
import nl.alvinor.socie.ActCheckout;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.DialogToast;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.CartItem;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Payment;
import nl.alvinor.socie.model.post.PostBodyDonation;
import nl.alvinor.socie.module.account.privacy.PrivacySelectOptionView;
import nl.alvinor.socie.module.account.privacy.VisibleProfileDataView;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.BottomSheetToolbar;

/**
 * Registers itself as the sheet's listener in showAddIbanSheet, so an IBAN typed in
 * AddIbanBottomSheetDialog comes back through addedIban.
 */
public class DonationsPaymentFragment extends Fragment implements AddIbanBottomSheetDialog.OnIbanAddedListener {

  public static final int REQUEST_CODE = 6;

  /**
   * The constant's name() is sent as the payment method string in the request, so renaming a
   * constant changes what is sent.
   */
  private enum PaymentOption {
    SCIPIO, MOLLIE
  }

  private DonationsCheckOutFragment checkOutFragment;

  private ProgressDialog progressDialog;

  private TextView amountDescriptionExcludingTextView;
  private TextView amountEurosTextView;
  private TextView amountCentsTextView;
  private Button payButton;

  private Module module;

  /**
   * Only a starting value; setupPaymentOptionsView overwrites it once it knows which options are
   * available.
   */
  private PaymentOption selectedPaymentOption = PaymentOption.SCIPIO;

  /**
   * Kept in the same units as the other amounts here; it stays 0 when the MOLLIE setting is null
   * or not positive, and every cost branch below tests for > 0.
   */
  private int transactionCosts = 0;
  /**
   * When true the user may opt out of the costs and they are added to the total; when false they
   * are only mentioned as an "excluding" note and never added.
   */
  private boolean hasOptionalTransactionCosts = false;
  private String transactionCostsLabel = "";
  /**
   * Starts true, so optional costs are included until the user unchecks the toggle.
   */
  private boolean didSelectTransactionCosts = true;

  private TextView paymentMethodExtraTitleTextView;
  private TextView paymentMethodExtraDescriptionTextView;
  private ViewGroup paymentMethodExtraViewGroup;
  private View paymentExtraDivider;
  private Button addIbanButton;
  private ViewGroup authorizationError;

  /**
   * Set only by addedIban; a non-null value turns on the edit button of the automatic-debit view.
   */
  private String enteredIban;

  /**
   * A positive value means a fixed charge and the cart is ignored; 0 means the donation is built
   * from the cart items.
   */
  private int chargeAmount = 0;

  public DonationsPaymentFragment() {
    super(R.layout.payment_fragment);
  }

  @Override
  public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(rootView, savedInstanceState);

    // The checkout fragment sits two levels up; if it is not there, checkOutFragment stays null
    // and the back and completion steps that check for null are skipped.
    if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof DonationsCheckOutFragment) {
      this.checkOutFragment = (DonationsCheckOutFragment) getParentFragment().getParentFragment();
    }

    this.amountDescriptionExcludingTextView = rootView.findViewById(R.id.amount_description_excluding_text_view);
    this.amountEurosTextView = rootView.findViewById(R.id.amount_euros_text_view);
    this.amountCentsTextView = rootView.findViewById(R.id.amount_cents_text_view);
    this.payButton = rootView.findViewById(R.id.pay_button);
    this.payButton.setOnClickListener(new OnPayClickListener());

    String moduleId = requireArguments().getString("module_id");
    this.module = DataController.getInstance().getModule(moduleId);

    // Leaves when there is no module or when neither option is enabled; the early return skips all
    // view setup below.
    if (this.module == null || (!module.getPayment().getScipio().isEnabled() && !module.getPayment().getMollie().isEnabled())) {
      NavigationHelper.navigateUp(getContext());
      return;
    }

    // Bundle.getInt returns 0 for a missing key, so a missing argument means cart mode.
    this.chargeAmount = requireArguments().getInt("chargeAmount");

    // The setting is a boxed Integer, so it is checked for null before it is unboxed and compared.
    if (this.module.getPayment().getMollie().getTransactionCosts() != null &&
            this.module.getPayment().getMollie().getTransactionCosts() > 0) {
      this.transactionCosts = this.module.getPayment().getMollie().getTransactionCosts();
    }

    // A null Boolean is treated as false.
    if (this.module.getPayment().getMollie().getTransactionCostsOptional() != null &&
    this.module.getPayment().getMollie().getTransactionCostsOptional()) {
      this.hasOptionalTransactionCosts = true;
    }

    if (!StringHelper.isBlank(this.module.getPayment().getMollie().getTransactionCostsLabel())) {
      this.transactionCostsLabel = this.module.getPayment().getMollie().getTransactionCostsLabel();
    }


    // Must run after the fields above are set, because setupPaymentOptionsView ends with
    // updateBottomView, which reads the module, the costs and chargeAmount.
    setupToolbar(rootView);
    setupPaymentOptionsView(rootView);
  }

  private void setupToolbar(View rootView) {
    BottomSheetToolbar toolbar = rootView.findViewById(R.id.toolbar);
    toolbar.setTitleText(R.string.common_pay);

    int textColor = ContextCompat.getColor(toolbar.getContext(), R.color.txtPrimary);
    toolbar.setTextColor(textColor);

    toolbar.setRightVisibility(false);

    toolbar.setLeftVisibility(true);
    Typeface leftTypeface = ResourcesCompat.getFont(toolbar.getContext(), R.font.fontawesome_solid);
    toolbar.setLeftTypeface(leftTypeface);
    toolbar.setLeftText(R.string.fa_chevron_left);

    // Goes back one step inside the checkout's own navigation rather than closing the checkout.
    toolbar.setLeftOnClickListener(v -> {
      if (checkOutFragment != null && checkOutFragment.navController != null) {
        checkOutFragment.navController.navigateUp();
      }
    });

    View closeButton = rootView.findViewById(R.id.close_button);
    closeButton.setOnClickListener(v -> checkOutFragment.cancel());
  }

  private void setupPaymentOptionsView(View rootView) {
    if (getContext() == null) {
      return;
    }

    TextView selectPaymentMethodDescriptionTextView = rootView.findViewById(R.id.select_payment_method_description_text_view);
    View selectPaymentMethodDividerView = rootView.findViewById(R.id.select_payment_divider);

    // The "select a payment method" text and divider only make sense when there is a choice, so
    // they show only when both options are available.
    if (isScipioPaymentAvailable() && isMolliePaymentAvailable()) {
      selectPaymentMethodDescriptionTextView.setVisibility(View.VISIBLE);
      selectPaymentMethodDividerView.setVisibility(View.VISIBLE);
    } else {
      selectPaymentMethodDescriptionTextView.setVisibility(View.GONE);
      selectPaymentMethodDividerView.setVisibility(View.GONE);
    }

    ViewGroup paymentMethodOptionsViewGroup = rootView.findViewById(R.id.select_payment_method_view_group);
    paymentMethodOptionsViewGroup.setVisibility(View.VISIBLE);
    // Cleared first so that a second call does not add the option rows twice.
    paymentMethodOptionsViewGroup.removeAllViews();

    PrivacySelectOptionView automaticOptionView = new PrivacySelectOptionView(getContext());
    PrivacySelectOptionView idealOptionView = new PrivacySelectOptionView(getContext());

    automaticOptionView.setTitle(R.string.donations_payment_automatic);
    automaticOptionView.setDescription(getString(R.string.donations_payment_automatic_description));
    // Checked from the start to match the SCIPIO selection made at the end of this method.
    automaticOptionView.setChecked(true);

    // With a single option its row has no click handler and cannot be changed.
    if (isScipioPaymentAvailable() && isMolliePaymentAvailable()) {
      automaticOptionView.setSelectable(true);
      automaticOptionView.setOnClickListener(v -> {
        automaticOptionView.setChecked(true);
        idealOptionView.setChecked(false);
        setSelectedPaymentOption(PaymentOption.SCIPIO);
      });
    } else {
      automaticOptionView.setSelectable(false);
    }

    idealOptionView.setTitle(R.string.donations_payment_ideal);
    Community community = DataController.getInstance().getCommunity();
    if (community != null) {
      idealOptionView.setDescription(getContext().getString(R.string.donations_payment_ideal_description, community.getName()));
    }
    // Checked when it is the only option shown, since it is then the selected method.
    idealOptionView.setChecked(!isScipioPaymentAvailable());

    if (isScipioPaymentAvailable() && isMolliePaymentAvailable()) {
      idealOptionView.setSelectable(true);
      idealOptionView.setOnClickListener(v -> {
        automaticOptionView.setChecked(false);
        idealOptionView.setChecked(true);
        setSelectedPaymentOption(PaymentOption.MOLLIE);
      });
    } else {
      idealOptionView.setSelectable(false);
    }

    // A row is added only for an available option; when only MOLLIE is available, its row is the
    // only one and is already checked.
    if (isScipioPaymentAvailable()) {
      paymentMethodOptionsViewGroup.addView(automaticOptionView);
    }
    if (isMolliePaymentAvailable()) {
      paymentMethodOptionsViewGroup.addView(idealOptionView);
    }

    this.paymentExtraDivider = rootView.findViewById(R.id.payment_extra_divider);
    this.paymentMethodExtraTitleTextView = rootView.findViewById(R.id.payment_method_extra_title_text_view);
    this.paymentMethodExtraDescriptionTextView = rootView.findViewById(R.id.payment_method_extra_description_text_view);
    this.addIbanButton = rootView.findViewById(R.id.add_iban_button);
    this.authorizationError = rootView.findViewById(R.id.authorization_error);
    this.paymentMethodExtraViewGroup = rootView.findViewById(R.id.payment_method_extra_view_group);
    this.paymentMethodExtraViewGroup.setVisibility(View.VISIBLE);
    this.paymentMethodExtraViewGroup.removeAllViews();

    // SCIPIO wins whenever it is available, with or without MOLLIE; MOLLIE is selected only when
    // it is the sole option.
    if (isScipioPaymentAvailable() && isMolliePaymentAvailable()) {
      setSelectedPaymentOption(PaymentOption.SCIPIO);
    } else if (isScipioPaymentAvailable()) {
      setSelectedPaymentOption(PaymentOption.SCIPIO);
    } else if (isMolliePaymentAvailable()){
      setSelectedPaymentOption(PaymentOption.MOLLIE);
    }
  }

  /**
   * Every change of option goes through here, so the extra panel and the total are always rebuilt
   * together.
   */
  private void setSelectedPaymentOption(PaymentOption paymentOption) {
    this.selectedPaymentOption = paymentOption;
    updatePaymentOptionExtraView();
    updateBottomView();
  }

  private void updatePaymentOptionExtraView() {
    // Everything optional is reset to hidden and the pay button to enabled, then each branch turns
    // on only what its option needs; without this, views from the previously selected option would
    // stay on screen.
    this.paymentMethodExtraViewGroup.removeAllViews();

    this.addIbanButton.setVisibility(View.GONE);
    this.authorizationError.setVisibility(View.GONE);
    this.paymentMethodExtraDescriptionTextView.setVisibility(View.GONE);
    this.payButton.setEnabled(true);

    if (this.selectedPaymentOption == PaymentOption.SCIPIO) {
      this.paymentExtraDivider.setVisibility(View.VISIBLE);
      this.paymentMethodExtraTitleTextView.setVisibility(View.VISIBLE);
      this.paymentMethodExtraViewGroup.setVisibility(View.VISIBLE);
      this.paymentMethodExtraViewGroup.setPadding(0, 0, 0, 0);

      // The debit view needs a non-guest membership whose person record has a non-blank IBAN;
      // otherwise pay is disabled and the user is asked to add an IBAN, or gets an error if the
      // module does not allow adding one.
      if (DataController.getInstance().getMeMembership() != null && hasIban()) {
        AppendedMembership membership = DataController.getInstance().getMeMembership().appendedMembership;
        MembershipAutomaticDebitView automaticDebitView = new MembershipAutomaticDebitView(requireContext());
        // The stored IBAN is parsed with IBAN.valueOf and shown in that library's toString form.
        String iban = IBAN.valueOf(DataController.getInstance().getMeMembership().getPerson().getIban()).toString();
        automaticDebitView.setInfo(membership, iban);
        // Editing is offered only after the user has entered an IBAN through the sheet in this
        // fragment.
        automaticDebitView.setCanEdit(enteredIban != null, view -> showAddIbanSheet());
        this.paymentMethodExtraViewGroup.addView(automaticDebitView);
      } else {
        this.paymentMethodExtraDescriptionTextView.setVisibility(View.VISIBLE);
        this.payButton.setEnabled(false);

        if (this.module != null && this.module.getPreferences().canAddIban()) {
          this.addIbanButton.setVisibility(View.VISIBLE);
          this.addIbanButton.setOnClickListener(new OnAddIbanClickListener());
        } else {
          this.authorizationError.setVisibility(View.VISIBLE);
        }
      }
    } else if (this.selectedPaymentOption == PaymentOption.MOLLIE) {
      this.paymentMethodExtraTitleTextView.setVisibility(View.GONE);

      // The opt-out toggle appears only for optional costs above zero; mandatory costs are shown
      // instead by updateBottomView as an "excluding" note.
      if (this.transactionCosts > 0 && this.hasOptionalTransactionCosts) {
        this.paymentExtraDivider.setVisibility(View.VISIBLE);
        this.paymentMethodExtraViewGroup.setVisibility(View.VISIBLE);
        // Converts dp to pixels, with +0.5 for rounding: at density 2.0, 16 dp gives (int) 32.5 =
        // 32 px and 12 dp gives 24 px.
        final float scale = this.getResources().getDisplayMetrics().density;
        int paddingHorizontal = (int) (16 * scale + 0.5f);
        int paddingVertical = (int) (12 * scale + 0.5f);
        this.paymentMethodExtraViewGroup.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        VisibleProfileDataView transactionCostsDataView = new VisibleProfileDataView(requireContext());
        transactionCostsDataView.setTitle(getString(R.string.donations_pay_transaction_costs,
                this.transactionCostsLabel,
                CurrencyHelper.getCurrency(this.transactionCosts)));
        transactionCostsDataView.setDescription(getString(R.string.common_optional));
        transactionCostsDataView.setChecked(this.didSelectTransactionCosts);
        // Toggling changes only the total, so only updateBottomView is called and the panel is not
        // rebuilt.
        transactionCostsDataView.setOnCheckedChangeListener((buttonView, isChecked) -> {
          this.didSelectTransactionCosts = isChecked;
          updateBottomView();
        });
        this.paymentMethodExtraViewGroup.addView(transactionCostsDataView);
      } else {
        this.paymentExtraDivider.setVisibility(View.GONE);
        this.paymentMethodExtraViewGroup.setVisibility(View.GONE);
      }
    }
  }

  private void updateBottomView() {
    // The note is shown only for mandatory MOLLIE costs, which getTotalAmount does not add, so the
    // shown total does not include them.
    if (this.selectedPaymentOption == PaymentOption.MOLLIE && this.transactionCosts > 0 && !this.hasOptionalTransactionCosts) {
      this.amountDescriptionExcludingTextView.setVisibility(View.VISIBLE);
      this.amountDescriptionExcludingTextView.setText(getString(R.string.donations_excluding_transaction_costs,
              CurrencyHelper.getCurrency(this.transactionCosts),
              this.transactionCostsLabel));
    } else {
      this.amountDescriptionExcludingTextView.setVisibility(View.GONE);
    }

    int totalAmount = getTotalAmount();
    // The euro sign and the whole-euro part go in one view and the cents in another, both taken
    // from the same total.
    this.amountEurosTextView.setText("\u20ac " + CurrencyHelper.getEuros(totalAmount));
    this.amountCentsTextView.setText(CurrencyHelper.getCents(totalAmount));
  }

  private boolean hasIban() {
    // Guests never count as having an IBAN, whatever their record holds.
    if (SocieAuthHandler.isMeMembershipGuest()) {
      return false;
    }

    return DataController.getInstance().getMeMembership() != null
            && !StringHelper.isBlank(DataController.getInstance().getMeMembership().getPerson().getIban());
  }

  private boolean isScipioPaymentAvailable() {
    if (this.module == null) {
      return false;
    }

    // Guests can never pay with SCIPIO, even when the module enables it.
    return !SocieAuthHandler.isMeMembershipGuest() && this.module.getPayment().getScipio().isEnabled();
  }

  private boolean isMolliePaymentAvailable() {
    if (this.module == null) {
      return false;
    }

    return this.module.getPayment().getMollie().isEnabled();
  }

  /**
   * Example: chargeAmount 0 with cart items of 500 and 750 gives 1250; with MOLLIE selected and
   * optional costs of 35 left checked, the result is 1285. With chargeAmount 2000 the cart is
   * ignored and the result starts at 2000.
   */
  private int getTotalAmount() {
    int amount = 0;

    if (this.chargeAmount > 0) {
      amount += this.chargeAmount;
    } else {
      List<CartItem> cartItems = DataController.getInstance().getCartItems();
      for (CartItem cartItem : cartItems) {
        amount += cartItem.getAmount();
      }
    }

    if (this.selectedPaymentOption == PaymentOption.MOLLIE && this.transactionCosts > 0 &&
            this.hasOptionalTransactionCosts && this.didSelectTransactionCosts) {
      amount += this.transactionCosts;
    }

    return amount;
  }

  /**
   * Defaults to 100 in the same units as the maximum below; a non-null module setting for the
   * chosen option replaces it.
   */
  private int getMinimumChargeAmount(PaymentOption paymentOption) {
    if (this.module == null) {
      return 100;
    }

    int minimum = 100;

    if (paymentOption == PaymentOption.SCIPIO && this.module.getPreferences().getChargeMinimal() != null) {
      minimum = this.module.getPreferences().getChargeMinimal();
    } else if (paymentOption == PaymentOption.MOLLIE && this.module.getPreferences().chargeMinimalMollie != null) {
      minimum = this.module.getPreferences().chargeMinimalMollie;
    }

    return minimum;
  }

  /**
   * Defaults to 5000 for SCIPIO and 1_000_000 for MOLLIE, with or without a module; a non-null
   * module setting for the chosen option replaces the default.
   */
  private int getMaximumChargeAmount(PaymentOption paymentOption) {
    if (this.module == null) {
      if (paymentOption == PaymentOption.SCIPIO) {
        return 5000; // limit Scipio at 5000 cents
      } else {
        return 1_000_000; // default high
      }
    }

    int maximum;

    if (paymentOption == PaymentOption.SCIPIO) {
      maximum = 5000; // limit Scipio at 5000 cents
    } else {
      maximum = 1_000_000; // default high
    }

    if (paymentOption == PaymentOption.SCIPIO && this.module.getPreferences().getChargeMaximum() != null) {
      maximum = this.module.getPreferences().getChargeMaximum();
    } else if (paymentOption == PaymentOption.MOLLIE && this.module.getPreferences().chargeMaximumMollie != null) {
      maximum = this.module.getPreferences().chargeMaximumMollie;
    }

    return maximum;
  }

  private class OnAddIbanClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      showAddIbanSheet();
    }
  }

  /**
   * The previously entered IBAN is handed to the sheet, and this fragment is set as its listener
   * so the result reaches addedIban.
   */
  private void showAddIbanSheet() {
    AddIbanBottomSheetDialog addIbanBottomSheet = new AddIbanBottomSheetDialog(requireContext(), this.enteredIban);
    addIbanBottomSheet.onIbanAddedListener = this;
    addIbanBottomSheet.show();
  }

  private class OnPayClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      // The pay button is already disabled without an IBAN, but this check also stops a SCIPIO
      // payment if the membership lost its IBAN after the panel was built.
      if (selectedPaymentOption == PaymentOption.SCIPIO && !hasIban()) {
        SnackbarHelper.showSocieErrorSnackbar(getContext(), getString(R.string.donations_no_bank_account));
        return;
      }

      int totalAmount = getTotalAmount();
      int minimalAmount = getMinimumChargeAmount(selectedPaymentOption);
      int maximumAmount = getMaximumChargeAmount(selectedPaymentOption);
      // Both bounds are inclusive: with the SCIPIO defaults, 100 and 5000 pass, while 99 and 5001
      // show the error.
      if (totalAmount < minimalAmount || totalAmount > maximumAmount) {
        SnackbarHelper.showSocieErrorSnackbar(getContext(), getString(R.string.donations_amount_between,
                CurrencyHelper.getCurrency(minimalAmount), CurrencyHelper.getCurrency(maximumAmount)));
        return;
      }

      ArrayList<PostBodyDonation> items = new ArrayList<>();

      // Items are sent only in cart mode; for a fixed charge the list stays empty and chargeAmount
      // carries the amount.
      if (chargeAmount == 0) {
        List<CartItem> cartItems = DataController.getInstance().getCartItems();
        for (CartItem cartItem : cartItems) {
          PostBodyDonation item = new PostBodyDonation();
          item.donation_id = cartItem.getIdValue();
          item.amount = cartItem.getAmount();
          items.add(item);
        }
      }

      // Stays null unless the user actually had the optional-costs toggle, so the request carries
      // a choice only in that case.
      Boolean includeTransactionCosts = null;
      if (selectedPaymentOption == PaymentOption.MOLLIE && transactionCosts > 0 && hasOptionalTransactionCosts) {
        includeTransactionCosts = didSelectTransactionCosts;
      }

      // The dialog cannot be cancelled; it is dismissed in membershipDirectPaymentSuccess for
      // SCIPIO, or in onActivityResult after the MOLLIE checkout returns.
      showProgressDialog(R.string.donations_processing);
      VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(DonationsPaymentFragment.this, getContext());
      volleyFeedLoader.addMembershipDirectPayment(
              items,
              chargeAmount,
              selectedPaymentOption.name(),
              includeTransactionCosts);

      // The fixed charge is saved under "donationChargeAmount" in the default shared preferences
      // before the analytics event is logged.
      if (chargeAmount > 0) {
        Context context = getContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        preferencesEditor.putInt("donationChargeAmount", chargeAmount);
        preferencesEditor.apply();

        UtilAnalytics.logEvent(getContext(), "Donation Charge");
      } else {
        UtilAnalytics.logEvent(getContext(), "Donation Donate");
      }
    }
  }

  private void showProgressDialog(int titleId) {
    // Each call replaces the field, and the dismiss calls later use whichever dialog was shown
    // last.
    progressDialog = new ProgressDialog(getContext());
    progressDialog.setTitle(titleId);
    progressDialog.setMessage(getString(R.string.common_status_loading));
    progressDialog.setCancelable(false);
    progressDialog.show();
  }

  /**
   * For MOLLIE this only opens the checkout, with request code 5, and the dialog stays up; the
   * cart is cleared only after a successful result. SCIPIO needs no extra step, so it completes
   * right away.
   */
  public void membershipDirectPaymentSuccess(Payment payment) {
    if (selectedPaymentOption == PaymentOption.MOLLIE) {
      Intent intent = new Intent(getContext(), ActCheckout.class);
      intent.putExtra("payment_id", payment.getPayment_id());
      intent.putExtra("checkoutUrl", payment.getCheckoutUrl());
      startActivityForResult(intent, 5);
      return;
    }

    // Clears the cart first, then refreshes the cart in MainActivity, shows the thank-you toast
    // and closes the checkout.
    DataController.getInstance().removeAllCartItems();
    progressDialog.dismiss();

    if (getActivity() != null && getActivity() instanceof MainActivity) {
      ((MainActivity) getActivity()).updateCartData(false);
      ((MainActivity) getActivity()).showCartIfNecessary(false);
    }

    showDialogToast();

    if (this.checkOutFragment != null) {
      this.checkOutFragment.didComplete();
      this.checkOutFragment.cancel();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Matches the request code used for ActCheckout. The dialog is dismissed for any result, but
    // the cart is cleared and the checkout closed only on RESULT_OK; otherwise the user stays on
    // this screen with the cart intact.
    if (requestCode == 5) {
      progressDialog.dismiss();

      if (resultCode == Activity.RESULT_OK) {
        DataController.getInstance().removeAllCartItems();

        if (getActivity() != null && getActivity() instanceof MainActivity) {
          ((MainActivity) getActivity()).updateCartData(false);
          ((MainActivity) getActivity()).showCartIfNecessary(false);
        }

        showDialogToast();

        if (this.checkOutFragment != null) {
          this.checkOutFragment.didComplete();
          this.checkOutFragment.cancel();
        }
      }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  private void showDialogToast() {
    DialogToast dialogToast = new DialogToast();
    // A cart donation shows the HEART thank-you message, and a fixed charge shows the WALLET
    // message.
    if (this.chargeAmount == 0) {
      dialogToast.init("HEART", true, getString(R.string.donations_dialog_thank_you));
    } else {
      dialogToast.init("WALLET", true, getString(R.string.donations_successfully_charged));
    }

    // Skipped when the activity is gone or finishing, so no dialog is shown on a closing screen.
    if (getActivity() != null && !getActivity().isFinishing()) {
      dialogToast.show(getActivity().getSupportFragmentManager(), "");
    }
  }

  /**
   * Only the extra panel is rebuilt, because the total does not depend on the IBAN. The panel's
   * IBAN check reads the membership record, so enteredIban itself only turns on the edit button.
   */
  @Override
  public void addedIban(String ibanString) {
    this.enteredIban = ibanString;
    updatePaymentOptionExtraView();
  }
}

/*
 * Shows one donation's detail screen: header image, collected totals, target progress, time
 * remaining and an amount form. recreate() loads the module and donation from DataController and
 * binds the views, or fetches a missing donation and runs again through onDonationResult. onResume
 * asks for the membership balance and fills the body, which starts a five-second poll of the
 * collected amount. Its result animates the counter and progress bar. A donation is either paid
 * from credit through confirmation dialogs and donate(), or put in the cart. The amount used is
 * saved per member and donation so the form can be prefilled later.
 */
package nl.alvinor.socie;

import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Date;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.DialogToast;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ProgressBarAnimationHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.VideoPlayerHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.CartItem;
import nl.alvinor.socie.model.Donation;
import nl.alvinor.socie.model.DonationAmount;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.MembershipBalance;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.module.menu.ShareDonationsDialog;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

public class DetailDonationNewFragment extends Fragment {

    /**
     * Tick interval of the count-up timer in milliseconds; with the 1000 ms total this gives about
     * 20 text updates per animation.
     */
    private static final int ANIMATION_DURATION_STEP = 50;
    /**
     * Total length of the count-up animation in milliseconds, also the divisor that turns elapsed
     * time into a 0 to 1 progress fraction.
     */
    private static final int ANIMATION_DURATION_TOTAL = 1000;
    /**
     * Delay in milliseconds between reloads of the collected amount while the fragment is resumed.
     */
    private static final int RELOAD_DELAY = 5000;

    private Donation donation;
    private Module module;

    // Periodically reloads the collected amount
    final Runnable runnable = this::getDonationAmount;
    /**
     * Runs the reload runnable; the no-argument constructor binds it to the looper of the thread
     * that creates the fragment.
     */
    final Handler handler = new Handler();

    private LinearLayout llCollectedAmount, llCollectedCashAmount, llAmount, llTarget;
    private TextView tvCollectedAmount, tvCollectedCashAmount, tvCollectedPeriod, tvTimeRemaining, tvTotalAmount, tvTargetAmount;
    private TextView tvDonationClosed, tvBalance;
    private ProgressBar progressBar;
    private EditText etAmount, etAmountCent;
    private TextView btnDonate;

    /**
     * Last collected amount the counter finished animating to, starting at 0; it changes only in
     * the timer's onFinish, so the next result counts up from here.
     */
    private int previousAmount;
    private SharedPreferences prefs;
    /**
     * Stays null until the first balance result arrives; the donate button uses it to choose
     * between confirming and asking for the balance again.
     */
    private MembershipBalance membershipBalance;
    private VideoPlayerHelper videoPlayerHelper;

    /**
     * Passes the layout to the Fragment constructor, so the view is inflated without an
     * onCreateView override.
     */
    public DetailDonationNewFragment() {
        super(R.layout.activity_donation);
    }

    /**
     * Setup runs here rather than earlier because recreate() looks up every widget through
     * requireView().
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recreate();
    }

    /**
     * Handles three cases. If both module and donation are cached, it binds the views and header.
     * If only the donation is missing but an id was passed, it requests it from the server, and
     * onDonationResult calls this method again. Otherwise it leaves the screen. Body content is
     * filled later in onResume, which needs the views bound here.
     */
    private void recreate() {
        if (getContext() == null) {
            return;
        }

        // Holds the per-member saved donation amounts read in initBody and written in donate and
        // addToCart.
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Both ids come from the fragment arguments; requireArguments throws if the fragment was
        // created without any.
        this.module = DataController.getInstance().getModule(requireArguments().getString("module_id"));
        this.donation = DataController.getInstance().getDonation(requireArguments().getString("donation_id"));
        this.videoPlayerHelper = new VideoPlayerHelper(this);

        if (module != null && donation != null) {
            initToolbar();

            llCollectedAmount = requireView().findViewById(R.id.llCollectedAmount);
            tvCollectedAmount = requireView().findViewById(R.id.tvCollectedAmount);
            tvTotalAmount = requireView().findViewById(R.id.tvTotalAmount);
            tvCollectedPeriod = requireView().findViewById(R.id.tvCollectedPeriod);
            llCollectedCashAmount = requireView().findViewById(R.id.llCollectedCashAmount);
            tvCollectedCashAmount = requireView().findViewById(R.id.tvCollectedCashAmount);
            tvTimeRemaining = requireView().findViewById(R.id.tvTimeRemaining);
            llTarget = requireView().findViewById(R.id.llTarget);
            llAmount = requireView().findViewById(R.id.llAmount);
            tvTargetAmount = requireView().findViewById(R.id.tvTargetAmount);
            tvDonationClosed = requireView().findViewById(R.id.tvDonationClosed);
            progressBar = requireView().findViewById(R.id.progressBar);
            tvBalance = requireView().findViewById(R.id.tvBalance);
            etAmount = requireView().findViewById(R.id.etAmount);
            etAmountCent = requireView().findViewById(R.id.etAmountCent);
            btnDonate = requireView().findViewById(R.id.btnDonate);
            // A click while the balance is still unknown only repeats the balance request instead
            // of parsing the amount, because confirmDonation reads membershipBalance without a
            // null check.
            btnDonate.setOnClickListener(v -> {
                if (membershipBalance != null) {
                    confirmDonation();
                } else {
                    new VolleyFeedLoader(this, getContext()).getMembershipBalance();
                }
            });

            initHeader();

            UtilAnalytics.logScreen(getContext(), "Donation Item", "donation_id", donation.get_id());

        } else if (module != null && requireArguments().getString("donation_id") != null) {
            // The view stays unbound here, so widget fields remain null until onDonationResult
            // rebuilds the screen.
            new VolleyFeedLoader(this, getContext()).getDonation(requireArguments().getString("donation_id"));
        } else {
            NavigationHelper.navigateUp(getContext());
        }
    }

    /**
     * Each resume refreshes the balance and the body, so values such as time remaining and the
     * collected amount are current after the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (donation != null) {
            // Kept disabled until onMembershipBalanceResult re-enables it, so a donation cannot
            // start from a stale or missing balance.
            btnDonate.setEnabled(false);
            new VolleyFeedLoader(this, getContext()).getMembershipBalance();
            initBody();
        }

        videoPlayerHelper.resume();
    }

    /**
     * When this fragment becomes the primary navigation fragment inside MainActivity, it calls
     * showCartIfNecessary with false.
     */
    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

        if (isPrimaryNavigationFragment && getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showCartIfNecessary(false);
        }
    }

    /**
     * Stores the balance and unlocks the amount field and button. The balance label is hidden only
     * when there is no positive credit and the module's payment does not use credit; otherwise it
     * shows the balance, even when it is zero.
     */
    public void onMembershipBalanceResult(MembershipBalance membershipBalance) {
        if (getContext() == null) {
            return;
        }

        this.membershipBalance = membershipBalance;

        etAmount.setEnabled(true);
        btnDonate.setEnabled(true);

        if (membershipBalance.getBalance() <= 0 && !module.getPayment().isUseCredit()) {
            tvBalance.setVisibility(View.GONE);
        } else {
            tvBalance.setText(getString(R.string.donations_your_credit, CurrencyHelper.getCurrency(membershipBalance.getBalance())));
        }
    }

    /**
     * The share item is inflated with the menu, and the share dialog opens with the donation's
     * shareLink.
     */
    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        if (module != null) {
            toolbar.inflateMenu(R.menu.donations_menu);
            toolbar.setOnMenuItemClickListener(menuItem -> {
                if (menuItem.getItemId() == R.id.action_donations_share && getContext() != null) {
                    new ShareDonationsDialog(getContext(), donation.shareLink, true).show();
                    return true;
                }
                return false;
            });
            ToolbarHelper.init(toolbar, module.getName());

            // The share action is made visible only for a non-null link longer than five
            // characters.
            if (donation.shareLink != null && donation.shareLink.length() > 5) {
                toolbar.getMenu().findItem(R.id.action_donations_share).setVisible(true);
            }
        } else {
            ToolbarHelper.init(toolbar);
        }
    }

    /**
     * Sets the title, the photo count label and the header image. Tapping the image opens a media
     * viewer over a copied list of the donation's images.
     */
    private void initHeader() {
        ((TextView) requireView().findViewById(R.id.tvTitle)).setText(donation.getName());

        // The photo count is written only when there are at least two images; with one image the
        // label keeps its layout text.
        if (donation.getImages() != null && donation.getImages().size() > 1) {
            ((TextView) requireView().findViewById(R.id.tvHeaderImages)).setText(getString(R.string.common_photos_many, String.valueOf(donation.getImages().size())));
        }

        SimpleDraweeView imgHeader = requireView().findViewById(R.id.imgHeader);
        String imageUrl = getImageUrl();
        if (imageUrl == null) {
            imgHeader.setBackgroundColor(ColorHelper.getPrimaryColor(getContext()));
        } else {
            imgHeader.setImageURI(imageUrl);

            // Once the end date has passed, the header is drawn in greyscale (saturation 0) at 80%
            // opacity to mark the donation as closed.
            if (donation.getEndDate().before(new Date())) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0f);
                imgHeader.setColorFilter(new ColorMatrixColorFilter(matrix));
                imgHeader.setAlpha(0.8f);
            }

            imgHeader.setOnClickListener(view -> MediaViewerFragment.newInstance(new ArrayList<>(donation.getImages()))
                    .show(getChildFragmentManager(), "MEDIA_VIEWER"));
        }
    }

    /**
     * Fills the body for the current time. Collected, cash and target rows appear only for users
     * with the "user" role. The amount form is replaced by a closed notice after the end date. The
     * description, article button and video are shown only when their data exists.
     */
    private void initBody() {
        if (SocieAuthHandler.getInstance().hasRole("user")) {
            // Only TODAY, TIME_SPAN and ALL_TIME (any case) turn on the collected counter; any
            // other value, or null, hides it together with the progress bar.
            if (donation.getShowCollected() != null && (donation.getShowCollected().equalsIgnoreCase("TODAY") || donation.getShowCollected().equalsIgnoreCase("TIME_SPAN") || donation.getShowCollected().equalsIgnoreCase("ALL_TIME"))) {
                if (donation.getShowCollected().equalsIgnoreCase("TODAY")) {
                    tvCollectedPeriod.setText(R.string.donations_collected_today);
                } else if (donation.getShowCollected().equalsIgnoreCase("ALL_TIME") || donation.getShowCollected().equalsIgnoreCase("TIME_SPAN")) {
                    tvCollectedPeriod.setText(R.string.donations_collected_all_time);
                }
                // Starts the counter at zero before the server answer, so the first result
                // animates upward from previousAmount.
                tvCollectedAmount.setText(CurrencyHelper.getCurrency(0));
                tvTotalAmount.setText(getString(R.string.donations_collected, CurrencyHelper.getCurrency(0)));
                getDonationAmount();
            } else {
                llCollectedAmount.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            if (donation.getCashAmount() != null && donation.getCashAmount() > 0) {
                tvCollectedCashAmount.setText(CurrencyHelper.getCurrency(donation.getCashAmount()));
            } else {
                llCollectedCashAmount.setVisibility(View.GONE);
            }

            if (donation.isTargetAmountVisible() && donation.getTargetAmount() != null) {
                tvTargetAmount.setText(getString(R.string.donations_target_amount, CurrencyHelper.getCurrency(donation.getTargetAmount())));
            } else {
                llTarget.setVisibility(View.GONE);
            }
        } else {
            llCollectedAmount.setVisibility(View.GONE);
            llCollectedCashAmount.setVisibility(View.GONE);
            llTarget.setVisibility(View.GONE);
            tvTotalAmount.setVisibility(View.GONE);
        }

        // Time remaining is shown only for a future end date; at or after the end the whole row is
        // hidden.
        if (donation.getEndDate().after(new Date())) {
            tvTimeRemaining.setText(DateHelper.getTimeRemaining(getContext(), donation.getEndDate()));
        } else {
            requireView().findViewById(R.id.llTimeRemaining).setVisibility(View.GONE);
        }

        // A closed donation hides both the balance and the amount form, so no new donation can be
        // entered from this screen.
        if (donation.getEndDate().before(new Date())) {
            tvBalance.setVisibility(View.GONE);
            llAmount.setVisibility(View.GONE);
            tvDonationClosed.setVisibility(View.VISIBLE);
        } else {
            Membership membership = DataController.getInstance().getMeMembership();

            // Without a current membership nothing is prefilled, since the saved key needs the
            // membership id.
            if (membership != null) {
                // Prefill with the amount last donated by this member
                int savedAmount = prefs.getInt("donationAmount" + membership.get_id() + donation.get_id(), 0);

                // Stored amounts are in cents, as built in confirmDonation; the euro field is
                // filled only when the euro part is above zero.
                if (CurrencyHelper.getEuros(savedAmount) > 0) {
                    etAmount.setText(String.valueOf(CurrencyHelper.getEuros(savedAmount)));
                }
                // The cent field is filled only when the stored cents are not a whole euro amount;
                // 1250 leaves 50, so it is filled, and 1200 leaves it empty.
                if (savedAmount % 100 > 0) {
                    etAmountCent.setText(CurrencyHelper.getCents(savedAmount));
                }
            }
        }

        TextView tvBody = requireView().findViewById(R.id.tvBody);
        if (!TextUtils.isEmpty(donation.getDescription())) {
            TextViewHelper.setLinkifiedText(tvBody, donation.getDescription(), true);
        } else {
            requireView().findViewById(R.id.tvBodyLabel).setVisibility(View.GONE);
            tvBody.setVisibility(View.GONE);
        }

        final TextView tvArticleExternal = requireView().findViewById(R.id.btnExternalArticle);
        tvArticleExternal.setOnClickListener(this::onArticleExternal);

        if (TextUtils.isEmpty(donation.getArticleUrl())) {
            tvArticleExternal.setVisibility(View.GONE);
        }

        // The video player starts only for a non-null URL longer than five characters.
        if (donation.getVideoUrl() != null && donation.getVideoUrl().length() > 5) {
            videoPlayerHelper.init(donation.getVideoUrl());
        }
    }

    /**
     * Removes any pending reload before posting a new one, so at most one reload is queued.
     * Because the runnable calls this method again, each run requests the amount and schedules the
     * next in five seconds. The loop runs until onPause removes the callback.
     */
    private void getDonationAmount() {
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, RELOAD_DELAY);

        new VolleyFeedLoader(this, getContext()).getDonationAmount(donation.get_id());
    }

    /**
     * Picks the amount field that matches showCollected: today's amount, the time-span amount or
     * the all-time amount. A null field for the chosen mode leaves the display unchanged.
     */
    public void onDonationAmountResult(DonationAmount donationAmount) {
        if (donation != null && donation.getShowCollected() != null) {
            if (donation.getShowCollected().equalsIgnoreCase("TODAY")) {
                if (donationAmount.getAmountToday() != null) {
                    animateAmount(donationAmount.getAmountToday());
                }
            } else if (donation.getShowCollected().equalsIgnoreCase("TIME_SPAN")) {
                if (donationAmount.getAmountTimeSpan() != null) {
                    animateAmount(donationAmount.getAmountTimeSpan());
                }
            } else if (donation.getShowCollected().equalsIgnoreCase("ALL_TIME")) {
                if (donationAmount.getAmount() != null) {
                    animateAmount(donationAmount.getAmount());
                }
            }
        }
    }

    /**
     * Updates the progress bar first, then the counter. An amount equal to or below previousAmount
     * is written at once. A larger one pulses the label and counts up over one second. In both
     * cases the total line adds the cash amount to the collected amount.
     */
    private void animateAmount(int newAmount) {
        if (getContext() == null) {
            return;
        }

        setProgressBar(newAmount);

        // This branch leaves previousAmount unchanged, so a later rise still counts up from the
        // last finished animation value.
        if (newAmount <= previousAmount) {
            tvCollectedAmount.setText(CurrencyHelper.getCurrency(newAmount));

            int totalAmount = newAmount;
            if (donation.getCashAmount() != null) {
                totalAmount += donation.getCashAmount();
            }
            tvTotalAmount.setText(getString(R.string.donations_collected, CurrencyHelper.getCurrency(totalAmount)));
        } else {
            // The label scales to 130% over 500 ms and then returns to normal size as a short
            // highlight.
            tvCollectedAmount.animate().scaleX(1.3f).scaleY(1.3f).setDuration(500).withEndAction(() -> tvCollectedAmount.animate().scaleX(1.0f).scaleY(1.0f));

            // The amount to cover during the count-up; for example 0 to 1000 gives a difference of
            // 1000 cents.
            int difference = newAmount - previousAmount;

            // Count up from the previous amount to the new amount
            new CountDownTimer(ANIMATION_DURATION_TOTAL, ANIMATION_DURATION_STEP) {
                @Override
                public void onTick(long msLeft) {
                    if (getContext() != null) {
                        // With msLeft 750, elapsed is 250 ms and progress 0.25, so a rise from 0
                        // to 1000 shows 250.
                        double millisElapsed = ANIMATION_DURATION_TOTAL - msLeft;
                        double progress = millisElapsed / ANIMATION_DURATION_TOTAL;
                        double amount = previousAmount + Math.round(difference * progress);
                        tvCollectedAmount.setText(CurrencyHelper.getCurrency((int) amount));

                        int totalAmount = (int) amount;
                        if (donation.getCashAmount() != null) {
                            totalAmount += donation.getCashAmount();
                        }
                        tvTotalAmount.setText(getString(R.string.donations_collected, CurrencyHelper.getCurrency(totalAmount)));
                    }
                }

                // Ticks may end before the exact target, so onFinish writes the final value and
                // only then records it as previousAmount.
                @Override
                public void onFinish() {
                    if (getContext() != null) {
                        tvCollectedAmount.setText(CurrencyHelper.getCurrency(newAmount));

                        int totalAmount = newAmount;
                        if (donation.getCashAmount() != null) {
                            totalAmount += donation.getCashAmount();
                        }
                        tvTotalAmount.setText(getString(R.string.donations_collected, CurrencyHelper.getCurrency(totalAmount)));

                        previousAmount = newAmount;
                    }
                }
            }.start();
        }
    }

    /**
     * Adds the cash amount to the collected amount and converts it to a percentage of the target.
     * With no target set, the bar is not animated. For example, 1500 collected, 500 cash and a
     * target of 8000 give 2000 of 8000, which is 25%.
     */
    private void setProgressBar(int amount) {
        if (donation.getTargetAmount() != null) {
            if (donation.getCashAmount() != null) {
                amount += donation.getCashAmount();
            }

            // Any amount at or above the target is held at 100, so the bar never goes past full.
            int percentage = 100;
            if (amount < donation.getTargetAmount()) {
                percentage = (int) Math.round(amount * 100.0 / donation.getTargetAmount());
            }

            progressBar.startAnimation(new ProgressBarAnimationHelper(progressBar, percentage));
        }
    }

    /**
     * Parses the two input fields into a total in cents and accepts it only if it is above zero
     * and below 3,000,000. It then chooses a route. With positive credit the donation goes through
     * the confirmation dialogs. If credit is used but the balance is not positive, a toast reports
     * insufficient funds. Otherwise the donation goes to the cart. A number too long to parse
     * lands in the catch and shows the invalid-amount toast.
     */
    private void confirmDonation() {
        try {
            int intAmountEuros = 0;
            int intAmountCents = 0;

            // All non-digits are removed, so inputs like "1.000" or "12," parse as 1000 and 12.
            String amountEuros = etAmount.getText().toString().replaceAll("[^0-9]+", "");
            if (amountEuros.length() > 0) {
                intAmountEuros = Integer.parseInt(amountEuros);
            }

            // A single cent digit without a leading zero counts as tens of cents
            String amountCents = etAmountCent.getText().toString().replaceAll("[^0-9]+", "");
            // Euros "12" with cents "5" gives 50 cents and a total of 1250; cents "05" gives 5 and
            // a total of 1205; cents "50" stays 50. An empty cent field stays 0.
            if (amountCents.length() > 0 && amountCents.substring(0, 1).equalsIgnoreCase("0")) {
                intAmountCents = Integer.parseInt(amountCents);
            } else {
                if (amountCents.length() > 0) {
                    intAmountCents = Integer.parseInt(amountCents);
                }
                if (intAmountCents < 10) {
                    intAmountCents = intAmountCents * 10;
                }
            }

            // The euros are multiplied as a long so a large euro value cannot overflow before the
            // cap at Integer.MAX_VALUE.
            int totalAmount = (int) Math.min(intAmountEuros * 100L + intAmountCents, Integer.MAX_VALUE);
            if (totalAmount > 0 && totalAmount < 3000000) {
                // A positive balance takes the credit route even when the module does not use
                // credit.
                if (membershipBalance.getBalance() > 0 || module.getPayment().isUseCredit()) {
                    if (membershipBalance.getBalance() > 0) {
                        if (totalAmount > membershipBalance.getBalance()) {
                            dialogInsufficientBalance();
                        } else {
                            dialogConfirm(totalAmount);
                        }
                    } else {
                        Toast.makeText(getContext(), R.string.donations_insufficient_funds, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // An item already in the cart for this donation id leads to a choice between
                    // adding to it and replacing it.
                    CartItem cartItem = DataController.getInstance().getCartItem(donation.get_id());

                    if (cartItem != null) {
                        dialogDoubleDonation(cartItem, totalAmount);
                    } else {
                        addToCart(totalAmount);
                    }
                }
            } else {
                Toast.makeText(getContext(), R.string.donations_invalid_amount, Toast.LENGTH_LONG).show();
            }
        } catch (NumberFormatException e) {
            Log.d(getClass().getSimpleName(), "Unable to format input");
            Toast.makeText(getContext(), R.string.donations_invalid_amount, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both actions first remove the existing cart item, so the donation ends up with a single cart
     * entry. Increase adds the old and new amounts; Replace keeps only the new one. The keyboard
     * is hidden and the fields lose focus while the dialog is shown.
     */
    private void dialogDoubleDonation(CartItem cartItem, int totalAmount) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
        alertDialogBuilder.setTitle(R.string.donations_dialog_double_title);
        alertDialogBuilder.setMessage(getString(R.string.donations_dialog_double_text, CurrencyHelper.getCurrency(cartItem.getAmount()), CurrencyHelper.getCurrency(totalAmount)));
        alertDialogBuilder.setPositiveButton(R.string.common_increase, (dialog, which) -> {
            DataController.getInstance().removeFromCartById(cartItem.getIdValue());
            addToCart(cartItem.getAmount() + totalAmount);
        });
        alertDialogBuilder.setNegativeButton(R.string.common_replace, (dialog, which) -> {
            DataController.getInstance().removeFromCartById(cartItem.getIdValue());
            addToCart(totalAmount);
        });
        alertDialogBuilder.setNeutralButton(R.string.common_cancel, null);
        alertDialogBuilder.show();

        Util.hideKeyboard(getView());
        etAmount.clearFocus();
        etAmountCent.clearFocus();
    }

    /**
     * Yes offers the whole current balance as the donation amount, which then goes through the
     * normal confirmation dialog.
     */
    private void dialogInsufficientBalance() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
        alertDialogBuilder.setTitle(R.string.donations_insufficient_funds);
        alertDialogBuilder.setMessage(getString(R.string.donations_dialog_insufficient_balance_text, CurrencyHelper.getCurrency(membershipBalance.getBalance())));
        alertDialogBuilder.setPositiveButton(R.string.common_yes, (dialog, which) -> dialogConfirm(membershipBalance.getBalance()));
        alertDialogBuilder.setNegativeButton(R.string.common_no, (dialog, which) -> {
        });
        alertDialogBuilder.show();
    }

    /**
     * Only the Yes button leads to donate(), so no payment request is sent without this second
     * confirmation.
     */
    private void dialogConfirm(int amount) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
        alertDialogBuilder.setTitle(R.string.common_confirm);
        alertDialogBuilder.setMessage(getString(R.string.donations_dialog_confirm_text, CurrencyHelper.getCurrency(amount)));
        alertDialogBuilder.setPositiveButton(R.string.common_yes, (dialog, which) -> donate(amount));
        alertDialogBuilder.setNegativeButton(R.string.common_no, (dialog, which) -> {
        });
        alertDialogBuilder.show();

        Util.hideKeyboard(getView());
        etAmount.clearFocus();
        etAmountCent.clearFocus();
    }

    /**
     * Locks the form while the payment request runs. paymentFailed unlocks it, and on success the
     * balance reload in membershipPaymentSuccess unlocks it through onMembershipBalanceResult.
     */
    private void donate(int amount) {
        etAmount.setEnabled(false);
        btnDonate.setEnabled(false);

        // The current membership is used without a null check here, unlike the prefill in
        // initBody.
        String membershipId = DataController.getInstance().getMeMembership().get_id();
        new VolleyFeedLoader(this, getContext()).addMembershipPayment(membershipId, donation.get_id(), "DONATION", amount, null);

        // The amount is saved as soon as the request is sent, before its result is known, under
        // the same key initBody reads for prefill.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("donationAmount" + DataController.getInstance().getMeMembership().get_id() + donation.get_id(), amount);
        editor.apply();

        UtilAnalytics.logEvent(getContext(), "Donation Donate");
    }

    /**
     * Reloads the balance so the credit label and button reflect the payment, then shows a
     * thank-you toast dialog.
     */
    public void membershipPaymentSuccess() {
        if (getContext() == null) {
            return;
        }

        new VolleyFeedLoader(this, getContext()).getMembershipBalance();

        DialogToast dialogToast = new DialogToast();
        dialogToast.init("HEART", true, getString(R.string.donations_dialog_thank_you));
        dialogToast.show(getChildFragmentManager(), "");
    }

    public void paymentFailed() {
        // Views are bound only when the donation was loaded, so this guard prevents a failure if
        // the call comes before recreate() found it.
        if (etAmount != null) {
            etAmount.setEnabled(true);
            btnDonate.setEnabled(true);
            ToastHelper.showSocieToast(getContext(), R.string.common_request_failed);
        }
    }

    /**
     * Uses the first image's id for the large header image; with no images the header falls back
     * to the primary color.
     */
    private String getImageUrl() {
        if (donation != null && donation.getImages() != null && donation.getImages().size() > 0) {
            return ImageHelper.getLargeImageById(getContext(), donation.getImages().get(0).get_id());
        }
        return null;
    }

    public void onArticleExternal(View view) {
        ActionHelper.openUrlExternal(getContext(), donation.getArticleUrl(), "Article URL Opened", "donation_id", donation.get_id());
    }

    /**
     * Builds a cart item keyed by "donation_id" with the amount in cents, adds it through
     * DataController and asks MainActivity to show the cart, which casts the activity without
     * checking its type.
     */
    private void addToCart(int totalAmount) {
        CartItem cartItem = new CartItem();
        cartItem.setIdKey("donation_id");
        cartItem.setIdValue(donation.get_id());
        cartItem.setAmount(totalAmount);

        DataController.getInstance().addToCart(cartItem);

        ((MainActivity) requireActivity()).showCartIfNecessary(true);

        Util.hideKeyboard(getView());
        etAmount.clearFocus();
        // The fields are cleared once the amount is in the cart, while the saved preference still
        // lets initBody prefill it on the next resume.
        etAmount.setText(null);
        etAmountCent.clearFocus();
        etAmountCent.setText(null);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("donationAmount" + DataController.getInstance().getMeMembership().get_id() + donation.get_id(), totalAmount);
        editor.apply();
    }

    /**
     * Depends on donation being loaded; before that, donation is null and this call throws.
     */
    public String getDonation_id() {
        return donation.get_id();
    }

    /**
     * Rebuilds the screen now that the donation is cached. onResume is called only if the fragment
     * is already resumed, because otherwise the normal lifecycle will call it.
     */
    public void onDonationResult() {
        recreate();
        if (isResumed()) {
            onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the reload loop while the screen is not visible; onResume starts it again through
        // initBody.
        handler.removeCallbacks(runnable);
        videoPlayerHelper.pause();
    }

    /**
     * The video player's view is torn down on stop, not just paused, and is set up again on the
     * next resume through initBody.
     */
    @Override
    public void onStop() {
        super.onStop();
        videoPlayerHelper.destroyView();
    }
}

/*
 * Shows the member's balance and payment history for the module named by the "module_id" argument,
 * and lets the member add credit. onViewCreated resolves the module, then sets up the toolbar,
 * loading view, pull-to-refresh, the list header and item clicks, and starts the first load. Loads
 * use new VolleyFeedLoader instances that are given this fragment. onMembershipBalanceResult fills
 * the balance card in the header, and onPaymentsResult fills the list or shows the empty state. A
 * pull to refresh, a completed check-out and each resume start new loads.
 */
package nl.alvinor.socie;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import nl.alvinor.socie.adapter.AdapterPaymentsNew;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Donation;
import nl.alvinor.socie.model.MembershipBalance;
import nl.alvinor.socie.model.Payment;
import nl.alvinor.socie.module.donations.DonationsCheckOutFragment;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * View for showing payments and balance.
 */
public class PaymentsNewFragment extends Fragment implements DonationsCheckOutFragment.OnCompleteListener {
    private ListView listView;
    private LoadingViewHelper loadingViewHelper;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set once in onViewCreated; the result handlers and click listeners read it without a null
     * check, so they rely on the module having been found.
     */
    private nl.alvinor.socie.model.Module module;

    public PaymentsNewFragment() {
        super(R.layout.activity_listview);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If no module matches the argument, only the else branch runs and navigates up, so no
        // views are wired and no loads start.
        module = DataController.getInstance().getModule(requireArguments().getString("module_id"));
        if (module != null) {

            ToolbarHelper.init(requireView().findViewById(R.id.toolbar), getString(R.string.donations_transactions));
            loadingViewHelper = new LoadingViewHelper();
            loadingViewHelper.init(getContext(), requireView(), module);
            loadingViewHelper.loading();
            swipeRefreshLayout = requireView().findViewById(R.id.swipeRefreshLayout);
            // A pull reloads both balance and payments; the spinner is stopped only in
            // onPaymentsResult.
            swipeRefreshLayout.setOnRefreshListener(this::getBalanceAndPayments);

            // The header carries the charge button and the balance card; its payments card is
            // hidden because the list below already shows the payments.
            LinearLayout header = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_donations_header, null);
            if (module.getPayment().isUseCredit()) {
                View btnCharge = header.findViewById(R.id.btnCharge);
                btnCharge.setOnClickListener(v -> {
                    // The check-out dialog opens only if at least one of the two providers is
                    // enabled; otherwise a toast says no method is available.
                    if (module.getPayment().getScipio().isEnabled() || module.getPayment().getMollie().isEnabled()) {
                        DonationsCheckOutFragment donationsCheckOutFragment = DonationsCheckOutFragment.newInstance(module.get_id(), DonationsCheckOutFragment.DonationsCheckOutType.CHARGE);
                        // Registering this fragment makes didComplete reload balance and payments
                        // after a finished charge.
                        donationsCheckOutFragment.onCompleteListener = this;
                        donationsCheckOutFragment.show(getChildFragmentManager(), "DONATIONS_CHECK_OUT");
                    } else {
                        Toast.makeText(getContext(), R.string.donations_no_payment_method_available, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                header.findViewById(R.id.btnCharge).setVisibility(View.GONE);
            }
            header.findViewById(R.id.cvPayments).setVisibility(View.GONE);

            listView = requireView().findViewById(R.id.listView);
            listView.addHeaderView(header);
            listView.setOnItemClickListener((parent, view1, position, id) -> {
                // The header row yields a null item here, so clicks on it are ignored; only
                // DONATION payments whose donation is found in DataController open the donation
                // detail.
                Object item = parent.getItemAtPosition(position);
                if (item != null) {
                    Payment payment = (Payment) item;
                    if (payment.getType().equalsIgnoreCase("DONATION")) {
                        Donation donation = DataController.getInstance().getDonation(payment.getDonation_id());
                        if (donation != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("module_id", module.get_id());
                            bundle.putString("donation_id", donation.get_id());
                            NavigationHelper.navigate(getContext(), R.id.detail_donation_fragment, bundle);
                        }
                    }
                }
            });
            listView.setDivider(null);
            listView.setSelector(android.R.color.transparent);

            // First load; onResume, which follows, requests the balance again.
            getBalanceAndPayments();

            UtilAnalytics.logScreen(getContext(), "Payments", null, null);
        } else {
            NavigationHelper.navigateUp(getContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the balance is refreshed on resume, so returning to this screen updates the balance
        // card but not the list.
        new VolleyFeedLoader(this, getContext()).getMembershipBalance();
    }

    /**
     * Two independent requests, each with its own loader, one per result handler.
     */
    private void getBalanceAndPayments() {
        new VolleyFeedLoader(this, getContext()).getMembershipBalance();
        new VolleyFeedLoader(this, getContext()).getMembershipPayments();
    }

    public void onMembershipBalanceResult(MembershipBalance membershipBalance) {
        // A response can arrive after the view is destroyed; without this check requireView below
        // would throw.
        if (getView() == null) {
            return;
        }
        // The card shows for any positive balance, or for any balance when the module uses credit;
        // e.g. a balance of 0 with credit off hides it.
        if (membershipBalance.getBalance() > 0 || module.getPayment().isUseCredit()) {
            TextView tvBalance = requireView().findViewById(R.id.tvBalance);
            tvBalance.setText(CurrencyHelper.getCurrency(membershipBalance.getBalance()));
            requireView().findViewById(R.id.cvBalance).setVisibility(View.VISIBLE);
        } else {
            requireView().findViewById(R.id.cvBalance).setVisibility(View.GONE);
        }
    }

    /**
     * Each non-empty result gets a new adapter instead of updating the old one; an empty list
     * switches the loading view to no-results with the empty-transactions text.
     */
    public void onPaymentsResult(List<Payment> payments) {
        swipeRefreshLayout.setRefreshing(false);
        if (payments.size() > 0) {
            loadingViewHelper.hide();
            if (getContext() != null) {
                listView.setAdapter(new AdapterPaymentsNew(getContext(), module, payments));
            }
        } else {
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.donations_transactions_empty_text);
        }
    }

    @Override
    public void didComplete() {
        getBalanceAndPayments();
    }
}

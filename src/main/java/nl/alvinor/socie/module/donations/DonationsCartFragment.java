/*
 * Shows the cart contents inside the checkout sheet and leads on to payment. On view creation it
 * finds the enclosing checkout fragment two levels up and loads the module named by the
 * "module_id" argument. If the module is missing or offers no payment method, it shows a toast and
 * cancels the checkout. Otherwise it sets up the toolbar and list and shows the sum of all cart
 * item amounts, split into euro and cent parts. Adapter edits come back through the listener,
 * which recomputes the total, cancels on an empty cart and asks MainActivity to refresh its cart
 * display.
 */
package nl.alvinor.socie.module.donations;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.CartItem;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.widget.BottomSheetToolbar;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class DonationsCartFragment extends Fragment implements CartItemsAdapter.EventListener {

    /**
     * Set only when the grandparent fragment is a DonationsCheckOutFragment; every cancel path in
     * this class goes through it.
     */
    private DonationsCheckOutFragment checkOutFragment;
    private Button nextButton;
    private TextView amountCentsTextView;
    private TextView amountEurosTextView;

    /**
     * One adapter per fragment instance; it is attached, filled and given its listener in
     * initRecyclerView.
     */
    private final CartItemsAdapter adapter = new CartItemsAdapter();
    private RecyclerView recyclerView;
    private Module module;

    public DonationsCartFragment() {
        super(R.layout.cart_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The grandparent is checked because the direct parent is the navigation host that the
        // checkout fragment keeps in its own layout.
        if (getParentFragment() != null) {
            if (getParentFragment().getParentFragment() instanceof DonationsCheckOutFragment) {
                checkOutFragment = (DonationsCheckOutFragment) getParentFragment().getParentFragment();
            }
        }

        amountEurosTextView = view.findViewById(R.id.amount_euros_text_view);
        amountCentsTextView = view.findViewById(R.id.amount_cents_text_view);
        nextButton = view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new OnNextClickListener());
        // "module_id" arrives either as the checkout graph's start arguments or in the bundle
        // built by a next or continue handler.
        module = DataController.getInstance().getModule(requireArguments().getString("module_id"));
        // Checked before the toolbar and list are built, so on failure the method returns with
        // those views left unconfigured.
        if (module == null || !hasAvailablePaymentMethods()) {
            Toast.makeText(getContext(), R.string.donations_no_payment_method_available, Toast.LENGTH_LONG).show();
            checkOutFragment.cancel();
            return;
        }
        setupToolbar(view);
        initRecyclerView();
        // getTotalAmount sums every cart item's amount, for example 500 + 1250 = 1750, and
        // CurrencyHelper splits that value for the two views, with the euro part prefixed by "€ ".
        int totalAmount = getTotalAmount();
        amountEurosTextView.setText("€ " + CurrencyHelper.getEuros(totalAmount));
        amountCentsTextView.setText(CurrencyHelper.getCents(totalAmount));

    }

    private void setupToolbar(@NonNull View view) {
        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.donations_donate);
        toolbar.setTextColor(ContextCompat.getColor(toolbar.getContext(), R.color.txtPrimary));
        toolbar.setRightVisibility(false);
        toolbar.setLeftVisibility(true);
        toolbar.setLeftText("");
        toolbar.setLeftEnabled(false);

        // The close button is the only way out from the toolbar here, because the left button is
        // shown empty and disabled.
        view.findViewById(R.id.close_button).setOnClickListener(v -> checkOutFragment.cancel());
    }

    private void initRecyclerView() {
        RecyclerScrollLayoutManager layoutManager = new RecyclerScrollLayoutManager(getContext());
        int widgetElevation = getResources().getDimensionPixelSize(R.dimen.widget_elevation);
        SocieDividerDecoration divider = new SocieDividerDecoration(getContext(), widgetElevation);
        recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(divider);

        // Items are read once from DataController here; later edits reach this fragment through
        // onCartItemsChanged.
        adapter.setCartItems(DataController.getInstance().getCartItems());
        adapter.setListener(this);
    }

    /**
     * Cart rows do not open a donation from this screen.
     */
    @Override
    public void openDonation(String donationId) {
        //Do nothing
    }

    @Override
    public void onCartItemsChanged() {
        updateCartItems();
    }

    /**
     * The total is read again from DataController rather than from the adapter, so the shown
     * amount follows the shared cart state. An empty cart cancels the checkout, but the method
     * still goes on to notify MainActivity.
     */
    private void updateCartItems() {
        int totalAmount = getTotalAmount();
        amountEurosTextView.setText("€ " + CurrencyHelper.getEuros(totalAmount));
        amountCentsTextView.setText(CurrencyHelper.getCents(totalAmount));

        if (DataController.getInstance().getCartItems().isEmpty()) {
            checkOutFragment.cancel();
        }

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateCartData(false);
            ((MainActivity) getActivity()).showCartIfNecessary(false);
        }
    }

    /**
     * Gives 0 for an empty cart.
     */
    private int getTotalAmount() {
        int res = 0;
        for (CartItem item : DataController.getInstance().getCartItems()) {
            res += item.getAmount();
        }

        return res;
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
     * An inner class, so it can reach this fragment's arguments and view when clicked.
     */
    private class OnNextClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("module_id", requireArguments().getString("module_id"));
            NavController navController = Navigation.findNavController(requireView());
            navController.navigate(R.id.donations_payment_fragment, bundle, NavigationHelper.getAnimationNavOptions());
        }
    }
}

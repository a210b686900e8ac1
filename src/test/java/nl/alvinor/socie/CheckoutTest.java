/*
 * Drives the checkout sheet end to end against the stub server. openCart and openCharge bring up
 * the sheet, the tests click buttons inside it and wait for texts, and payments counts the stub's
 * stored payment records that match a type, provider and status. openCart first loads each
 * donation and waits until all are cached before it fills the cart, so the sheet can show them.
 * The iDEAL test also plays the provider's part: it marks the payment paid on the stub, then runs
 * ActCheckout with the intent the sheet started and hands its result back.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static nl.alvinor.socie.stub.StubServer.str;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.CartItem;
import nl.alvinor.socie.module.account.privacy.VisibleProfileDataView;

/** The checkout sheet: cart, charge, automatic debit, iDEAL with ActCheckout, limits and the IBAN. */
public class CheckoutTest extends AppTestBase {
    @Test
    public void cartPaidByAutomaticDebitIsClearedAndRecorded() {
        openCart("d1", "d2");
        // Two items of 1000 each make 2000, shown as € 20, so cart amounts are in cents.
        waitForText("€ 20");
        clickInSheet(R.id.next_button);
        // The automatic debit step shows the member's IBAN in groups of four.
        waitForText("NL91 ABNA 0417 1643 00");
        clickInSheet(R.id.pay_button);
        waitFor(() -> sheet() == null);
        assertTrue(DataController.getInstance().getCartItems().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.cart_bar).getVisibility());
        // Two successful SCIPIO donation records are expected, one for each cart item.
        assertEquals(2, payments("DONATION", "SCIPIO", "SUCCESS"));
    }

    @Test
    public void removingTheLastCartItemClosesTheSheet() {
        openCart("d1");
        // The cart held a single item, so removing it empties the cart and the sheet closes.
        clickInSheet(R.id.remove_button);
        waitFor(() -> sheet() == null);
        assertTrue(DataController.getInstance().getCartItems().isEmpty());
    }

    @Test
    public void idealWithOptionalCostsReturnsOkOncePaid() throws Exception {
        openCharge();
        clickInSheet(R.id.continue_button);
        waitForText("iDEAL");
        clickText("iDEAL");
        // Choosing iDEAL adds the optional transaction costs of 35, which the stub stores with the
        // payment, as checked below.
        waitForText("35");
        clickInSheet(R.id.pay_button);
        // Paying starts an activity for result; its intent carries the payment_id and checkoutUrl
        // extras used below.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        String paymentId = intent.getStringExtra("payment_id");
        // The new payment stays OPEN until the stub's paid endpoint is called.
        assertEquals(1, payments("CHARGE", "MOLLIE", "OPEN"));
        assertEquals(35, stub.find("payments", "payment_id", paymentId).get("transactionCosts").getAsInt());

        // Marks the payment paid straight on the stub over the app's API URL, as the provider
        // would, before the return link arrives.
        HttpURLConnection paid = (HttpURLConnection) new URL(activity.getString(R.string.api_url) + "payments/" + paymentId + "/paid").openConnection();
        paid.setRequestMethod("POST");
        assertEquals(200, paid.getResponseCode());

        // ActCheckout gets the same intent the sheet started, and setup takes it through create,
        // start and resume.
        ActivityController<ActCheckout> checkout = Robolectric.buildActivity(ActCheckout.class, intent).setup();
        WebView webView = (WebView) ((ViewGroup) checkout.get().findViewById(android.R.id.content)).getChildAt(0);
        // The content view's first child is the WebView, which must have loaded the checkoutUrl
        // extra.
        assertEquals(intent.getStringExtra("checkoutUrl"), shadowOf(webView).getLastLoadedUrl());
        // Simulates the provider redirecting to the app's return link with the payment id;
        // ActCheckout then finishes with RESULT_OK.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "socie://checkout/return?payment_id=" + paymentId);
        waitFor(() -> checkout.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(checkout.get()).getResultCode());

        // Hands that result back to the main activity, which must then close the sheet.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        waitFor(() -> sheet() == null);
    }

    @Test
    public void anAmountOutsideTheLimitsShowsTheSnackbar() {
        openCharge();
        ((EditText) sheetView(R.id.amount_edit_text)).setText("100");
        // The 100 entered above lies past the € 50,00 limit, so paying is refused with the
        // snackbar instead of charging.
        clickInSheet(R.id.continue_button);
        clickInSheet(R.id.pay_button);
        waitForText("The amount must be between € 1,00 and € 50,00");
        // Afterwards exactly one successful SCIPIO charge must be in the stub data.
        assertEquals(1, payments("CHARGE", "SCIPIO", "SUCCESS"));
    }

    @Test
    public void withoutIbanPayWaitsForAValidOne() {
        // Launching here makes openCharge reuse this activity, and the IBAN is cleared after the
        // membership has loaded, so the sheet finds none.
        launch("socie://transactions/donations");
        DataController.getInstance().getMeMembership().getPerson().setIban(null);
        openCharge();
        clickInSheet(R.id.continue_button);
        clickInSheet(R.id.add_iban_button);
        // Without an IBAN the pay button stays disabled.
        assertFalse(sheetView(R.id.pay_button).isEnabled());
        // The dialog opened by the add IBAN button is the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((VisibleProfileDataView) dialog.findViewById(R.id.accept_terms_view)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.iban_edit_text)).setText("NL91ABNA0417164301");
        dialog.findViewById(R.id.button_confirm).performClick();
        // The terms are accepted but this IBAN is refused, so the error text shows.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iban_error_text_view).getVisibility());
        ((EditText) dialog.findViewById(R.id.iban_edit_text)).setText("NL91ABNA0417164300");
        dialog.findViewById(R.id.button_confirm).performClick();
        // The accepted IBAN shows in the sheet, grouped by four, and enables paying.
        waitForText("NL91 ABNA 0417 1643 00");
        assertTrue(sheetView(R.id.pay_button).isEnabled());
    }

    /**
     * Loads each given donation, puts 1000 cents of each in the cart and opens the cart sheet from
     * the cart bar.
     */
    private void openCart(String... donationIds) {
        launch(null);
        for (String id : donationIds) {
            new VolleyFeedLoader(this, activity).getDonation(id);
        }
        // The cart items below carry only the donation id, so they are added once every donation
        // is cached.
        waitFor(() -> Arrays.stream(donationIds).allMatch(id -> DataController.getInstance().getDonation(id) != null));
        for (String id : donationIds) {
            CartItem item = new CartItem();
            item.setIdKey("donation_id");
            item.setIdValue(id);
            item.setAmount(1000);
            DataController.getInstance().addToCart(item);
        }
        // Shows the cart bar for the filled cart; clicking it opens the sheet.
        activity.showCartIfNecessary(false);
        activity.findViewById(R.id.cart_bar).performClick();
        waitFor(() -> sheetView(R.id.next_button) != null);
    }

    /** Opens the charge sheet with the transactions header's charge button. */
    private void openCharge() {
        // Launches only when the test has not already done so, so a test that prepared its
        // activity keeps that state.
        if (activity == null) {
            launch("socie://transactions/donations");
        }
        clickText("Charge");
        waitFor(() -> sheetView(R.id.continue_button) != null);
    }

    /**
     * Counts stub payments whose type, paymentProvider and status fields all equal the given
     * values.
     */
    private int payments(String type, String provider, String status) {
        int count = 0;
        for (JsonElement p : stub.data.getAsJsonArray("payments")) {
            JsonObject o = p.getAsJsonObject();
            if (type.equals(str(o, "type")) && provider.equals(str(o, "paymentProvider")) && status.equals(str(o, "status"))) {
                count++;
            }
        }
        return count;
    }
}

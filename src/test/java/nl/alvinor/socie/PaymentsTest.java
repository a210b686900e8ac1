/*
 * Tests the transactions list: row 0 is the balance header, then the payments newest first, each
 * day's first row carrying a day header. row joins a row's visible texts with '|'. The other tests
 * check the empty text, that only a donation row opens its donation, and that a completed charge
 * reloads balance and list.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.annotation.Config;

import nl.alvinor.socie.data.DataController;

/** A tall screen, so that all rows of the stub's payments are laid out. */
@Config(qualifiers = "h800dp")
public class PaymentsTest extends AppTestBase {
    private static final String LINK = "socie://transactions/donations";

    @Test
    public void showsBalanceAndPaymentsNewestFirstWithDayHeaders() {
        launch(LINK);
        waitForText("Nieuw orgel");
        // The balance comes by its own request, so it may show after the rows.
        waitForText("€ 40,00");
        // The failed charge of 2 March comes first; its amount and costs are struck through, as
        // checked below.
        assertEquals("Saturday 2 march 2024|Charged|+ € 25,00|Failed|€ 0,35 transactiekosten|", row(1));
        // No day header, so it shares the day of the row above.
        assertEquals("Nieuw orgel|- € 10,00|via credit|", row(2));
        assertEquals("Friday 1 march 2024|Charged|+ € 50,00|via Automatic debit|", row(3));
        TextView amount = list().getChildAt(1).findViewById(R.id.tvAmount), costs = list().getChildAt(1).findViewById(R.id.tvTransactionCosts);
        // ANDing both flags with STRIKE_THRU_TEXT_FLAG is nonzero only when both views strike
        // through.
        assertTrue((amount.getPaintFlags() & costs.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    @Test
    public void emptyListShowsTheEmptyText() {
        // Replaces the stub's payments with an empty array.
        stub.data.add("payments", new JsonArray());
        launch(LINK);
        waitForText("No transactions yet");
        // The loading animation must be GONE once the empty result shows.
        assertEquals(View.GONE, current().requireView().findViewById(R.id.loading_animation_view).getVisibility());
    }

    @Test
    public void tapOnDonationRowOpensTheDonation() {
        launch("socie://donation/donations/d1");
        // d1 is opened first so that it is cached before its row is tapped.
        waitFor(() -> DataController.getInstance().getDonation("d1") != null);
        nav().navigate(Uri.parse(LINK));
        // Four children: the balance header and three payment rows.
        waitFor(() -> current() instanceof PaymentsNewFragment && list().getChildCount() == 4);
        // Row 3 is a charge, which opens nothing; row 2 is the donation.
        list().performItemClick(list().getChildAt(3), 3, 0);
        assertTrue(current() instanceof PaymentsNewFragment);
        list().performItemClick(list().getChildAt(2), 2, 0);
        waitFor(() -> current() instanceof DetailDonationNewFragment);
        assertEquals("d1", current().requireArguments().getString("donation_id"));
    }

    @Test
    public void completedChargeReloadsTheList() {
        launch(LINK);
        waitForText("Nieuw orgel");
        clickText("Charge");
        clickInSheet(R.id.continue_button);
        clickInSheet(R.id.pay_button);
        waitFor(() -> sheet() == null);
        // The 25 charge raises the 40 balance to 65 and becomes the newest row.
        waitForText("€ 65,00");
        waitFor(() -> row(1).endsWith("|Charged|+ € 25,00|via Automatic debit|"));
    }

    private ListView list() {
        return current().requireView().findViewById(R.id.listView);
    }

    /** The shown texts of a list row (0 is the balance header). */
    private String row(int position) {
        StringBuilder texts = new StringBuilder();
        for (int id : new int[]{R.id.tvHeader, R.id.tvName, R.id.tvAmount, R.id.tvMethod, R.id.tvTransactionCosts}) {
            TextView view = list().getChildAt(position).findViewById(id);
            // isShown also skips views inside a hidden parent, so the string lists only what is on
            // screen.
            if (view.isShown()) {
                texts.append(view.getText()).append('|');
            }
        }
        return texts.toString();
    }
}

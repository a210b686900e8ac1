/*
 * Tests the donation screen opened by deep link for d1 or the closed d2: shown amounts, the
 * periodic reload, the header viewer and share, donating from credit and adding to the cart.
 * waitRunning advances the main looper 200 ms on each check, so animations and timed reloads run
 * while it waits for several texts at once. donate fills the euro and cent fields and taps Donate.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class DonationTest extends AppTestBase {
    private static final String D1 = "socie://donation/donations/d1";

    /** Waits for the texts while the clock runs (count-up animation, 5 s reload). */
    private void waitRunning(String... texts) {
        waitFor(() -> {
            // Without advancing the paused looper, the count-up animation and the reload would
            // never progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (String text : texts) {
                // All texts must show in the same check.
                if (!text().contains(text)) {
                    return false;
                }
            }
            return true;
        });
    }

    private void donate(String euros, String cents) {
        ((EditText) activity.findViewById(R.id.etAmount)).setText(euros);
        ((EditText) activity.findViewById(R.id.etAmountCent)).setText(cents);
        clickText("Donate");
    }

    @Test
    public void showsAmountsFromStubAndReloadsWhileResumed() {
        launch(D1);
        // The 35 collected is the 10 from payments plus 25 cash, and the credit is 40.
        waitRunning("€ 35,00 collected", "Your credit: € 40,00");
        String text = text();
        assertTrue(text, text.contains("2 photos\nNieuw orgel\nCollected in total\n€ 10,00\nCash\n€ 25,00\n"));
        assertTrue(text, text.contains("Target € 1.000,00\n") && text.contains("days left"));

        JsonObject payment = new JsonObject();
        payment.addProperty("type", "DONATION");
        payment.addProperty("donation_id", "d1");
        payment.addProperty("amount", 2000);
        payment.addProperty("created", "2024-04-01T10:00:00Z");
        // Adds a 2000 cent donation to d1; after the reload, collected rises 35 + 20 = 55 and the
        // total 10 + 20 = 30.
        stub.data.getAsJsonArray("payments").add(payment);
        waitRunning("€ 55,00 collected", "\n€ 30,00\n");
    }

    @Test
    public void headerOpensViewerAndShareShowsLink() {
        launch(D1);
        waitForText("Nieuw orgel");
        activity.findViewById(R.id.imgHeader).performClick();
        // Runs the pending fragment transaction that shows the viewer.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current().getChildFragmentManager().findFragmentByTag("MEDIA_VIEWER").isVisible());
        clickText("Share");
        assertTrue(text().contains("https://example.org/d/d1"));
    }

    @Test
    public void donatingFromCreditLowersBalanceAndThanks() {
        launch(D1);
        waitRunning("Your credit: € 40,00");
        // Fields 12 and 5 read as € 12,50, so the credit drops 40 − 12,50 = 27,50 and collected
        // rises 35 + 12,50 = 47,50.
        donate("12", "5");
        assertTrue(text().contains("Do you want to donate € 12,50 from your credit?"));
        clickText("Yes");
        waitForText("Thank you for your donation!");
        waitRunning("Your credit: € 27,50", "€ 47,50 collected");
    }

    @Test
    public void amountAboveBalanceOffersWholeBalance() {
        launch(D1);
        waitRunning("Your credit: € 40,00");
        // 50 is above the 40 credit, so the whole credit is offered and then confirmed as the
        // amount.
        donate("50", "");
        assertTrue(text().contains("Your credit is € 40,00. Do you want to donate all of it?"));
        clickText("Yes");
        assertTrue(text().contains("Do you want to donate € 40,00 from your credit?"));
    }

    @Test
    public void emptyAmountShowsInvalidAmountToast() {
        launch(D1);
        waitRunning("Your credit: € 40,00");
        donate("", "");
        assertEquals("Enter a valid amount", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedDonationHidesAmountEntry() {
        launch("socie://donation/donations/d2");
        waitRunning("This donation is closed");
        String text = text();
        // A closed donation shows neither Donate, the days left nor the credit.
        assertFalse(text, text.contains("Donate") || text.contains("days left") || text.contains("Your credit"));
    }

    @Test
    public void addingToCartTwiceOffersIncreaseOrReplace() {
        stub.data.getAsJsonArray("payments").remove(0);
        // The donations_cart link makes Donate add to the cart instead of paying from credit.
        launch("socie://donation/donations_cart/d1");
        waitRunning("€ 35,00 collected");
        donate("10", "");
        assertTrue(text().contains("1 donation in your cart\n€ 10,00"));
        donate("5", "");
        assertTrue(text().contains("Your cart already holds € 10,00 for this donation. Increase it by € 5,00 or replace it?"));
        // Increase adds 5 to the 10 held, giving 15; Replace below sets it to 7.
        clickText("Increase");
        assertTrue(text().contains("1 donation in your cart\n€ 15,00"));
        donate("7", "");
        clickText("Replace");
        assertTrue(text().contains("1 donation in your cart\n€ 7,00"));
    }
}

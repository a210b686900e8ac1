/*
 * Hosts a payment's checkout page in a WebView and reports the outcome to the activity that
 * started it. The page comes from the "checkoutUrl" intent extra. Once navigation reaches the
 * return address, the payment named by the "payment_id" extra is fetched from the API. Its status
 * then sets the activity result before the activity finishes.
 */
package nl.alvinor.socie;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Payment;

/**
 * Shows the iDEAL checkout page of a payment. When the page returns to socie://checkout/return,
 * the payment's status decides the result: RESULT_OK when paid, RESULT_CANCELED otherwise.
 */
public class ActCheckout extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A prefix match catches the return address even with a query string after it; any
                // other URL returns false, so the WebView loads it itself.
                if (!url.startsWith("socie://checkout/return")) {
                    return false;
                }
                // Returning true keeps the WebView from loading the custom scheme; the outcome is
                // read from the server's payment record, not from the URL.
                loadPaymentStatus();
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("checkoutUrl"));
    }

    private void loadPaymentStatus() {
        new VolleyFeedLoader(this, this).getPayment(getIntent().getStringExtra("payment_id"), new VolleyFeedLoader.SocieVolleyFeedListener<Payment>() {
            @Override
            public void onResponse(Payment payment) {
                setResult("SUCCESS".equals(payment.getStatus()) ? RESULT_OK : RESULT_CANCELED);
                finish();
            }

            @Override
            public void onRequestFailed(int requestCode, ErrorMessage errorMessage) {
                // A failed lookup is reported exactly like an unpaid payment, so the caller only
                // ever sees OK or CANCELED.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}

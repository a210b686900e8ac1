/*
 * Starts the app. It sets up the Fresco image pipeline once per process, stores the API base URL
 * for FileHelper, and requests the session. The navigation graph is set only when the session
 * answer arrives. By then VolleyFeedLoader has already stored the community and membership in
 * DataController, so the first screen can read them. A failed session request leaves the activity
 * without a graph and shows a toast. The cart bar mirrors DataController's cart list and opens the
 * donations checkout in cart mode.
 */
package nl.alvinor.socie;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.CartItem;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.module.donations.DonationsCheckOutFragment;

/**
 * Loads the member's session from the API, then shows the main navigation graph; a deep link in the
 * launching intent opens its screen. The cart bar shows while the cart holds items.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps the pipeline from being set up a second time when the activity is
        // created again, for example after a rotation.
        if (!Fresco.hasBeenInitialized()) {
            // The pipeline is configured to run without native libraries: buffer memory chunks,
            // the Java transcoder and native code switched off.
            ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                    .experiment().setNativeCodeDisabled(true).build();
            Fresco.initialize(this, config, null, false);
        }
        // Stored before the layout is inflated and before any request, so code that reads
        // FileHelper.apiUrl afterwards sees the configured base.
        FileHelper.apiUrl = getString(R.string.api_url);
        setContentView(R.layout.activity_main);
        // Opens the checkout for the module chosen by getCartModuleId, which is null when no
        // module qualifies.
        findViewById(R.id.cart_bar).setOnClickListener(v -> DonationsCheckOutFragment
                .newInstance(getCartModuleId(), DonationsCheckOutFragment.DonationsCheckOutType.CART)
                .show(getSupportFragmentManager(), "DONATIONS_CHECK_OUT"));

        new VolleyFeedLoader(this, this).getSession(new VolleyFeedLoader.SocieVolleyFeedListener<VolleyFeedLoader.Session>() {
            @Override
            public void onResponse(VolleyFeedLoader.Session session) {
                // Setting the graph here rather than in onCreate delays every screen until the
                // session is in DataController.
                NavigationHelper.controller(MainActivity.this).setGraph(R.navigation.main_navigation);
                // Called without animation so a cart that already holds items appears at once on
                // start.
                showCartIfNecessary(false);
            }

            @Override
            public void onRequestFailed(int requestCode, ErrorMessage errorMessage) {
                Toast.makeText(MainActivity.this, R.string.common_request_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The cart holds donations of the module that pays without credit.
     */
    private String getCartModuleId() {
        // Returns the first module, in community order, that has a payment setting and does not
        // use credit; returns null when none does. Reads the session's community, so the session
        // must have loaded.
        for (Module module : DataController.getInstance().getCommunity().modules) {
            if (module.getPayment() != null && !module.getPayment().isUseCredit()) {
                return module.get_id();
            }
        }
        return null;
    }

    /**
     * The bar is visible exactly while the cart list is non-empty, and its texts are refreshed
     * only in that case. The fade-in runs only when animate is true and the bar was not already
     * visible, so repeated calls on a visible bar do not flash. Alpha is set to 0 before the
     * visibility change below makes the bar VISIBLE.
     */
    public void showCartIfNecessary(boolean animate) {
        View cartBar = findViewById(R.id.cart_bar);
        boolean show = !DataController.getInstance().getCartItems().isEmpty();
        if (show) {
            updateCartData(animate);
            if (animate && cartBar.getVisibility() != View.VISIBLE) {
                cartBar.setAlpha(0f);
                cartBar.animate().alpha(1f);
            }
        }
        cartBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Sums the item amounts as cents. For example, items of 1000 and 250 give 1250, which
     * CurrencyHelper shows as "€ 12,50". The item count is passed both as the plural quantity and
     * as the format argument.
     */
    public void updateCartData(boolean animate) {
        List<CartItem> cartItems = DataController.getInstance().getCartItems();
        int total = 0;
        for (CartItem cartItem : cartItems) {
            total += cartItem.getAmount();
        }
        ((TextView) findViewById(R.id.tvCartCount)).setText(getResources().getQuantityString(R.plurals.donations_cart_items, cartItems.size(), cartItems.size()));
        TextView tvCartTotal = findViewById(R.id.tvCartTotal);
        tvCartTotal.setText(CurrencyHelper.getCurrency(total));
        if (animate) {
            // A short pulse: the total grows to 1.2 times its size, and the end action scales it
            // back to 1.
            tvCartTotal.animate().scaleX(1.2f).scaleY(1.2f).withEndAction(() -> tvCartTotal.animate().scaleX(1f).scaleY(1f));
        }
    }
}

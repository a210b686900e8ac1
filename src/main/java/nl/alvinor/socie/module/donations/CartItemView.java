/*
 * Row view for one donation in the cart. It inflates cart_item_view into itself and, once given a
 * CartItem, shows the matching donation's name, its closing date, the cart amount and the
 * donation's first image. The remove button's listener comes from the caller, so the removal
 * itself is handled outside this view.
 */
package nl.alvinor.socie.module.donations;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.CartItem;
import nl.alvinor.socie.model.Donation;

class CartItemView extends FrameLayout {

    private CartItem cartItem;

    private final SimpleDraweeView imageView;
    private final TextView titleTextView;
    private final TextView subtitleTextView;
    private final TextView amountTextView;
    private final Button removeButton;

    public CartItemView(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.cart_item_view, this);

        imageView = findViewById(R.id.image_view);
        titleTextView = findViewById(R.id.title_text_view);
        subtitleTextView = findViewById(R.id.subtitle_text_view);
        amountTextView = findViewById(R.id.amount_text_view);
        removeButton = findViewById(R.id.remove_button);
    }

    /**
     * The item is stored and the views are refreshed before the remove listener is replaced, so a
     * reused view shows the new item's data.
     */
    public void setCartItem(CartItem cartItem, View.OnClickListener onRemoveClickListener) {
        this.cartItem = cartItem;
        updateView();
        removeButton.setOnClickListener(onRemoveClickListener);
    }

    /**
     * Does nothing until an item is set. The donation is looked up in DataController by the cart
     * item's id value, so it must already be loaded there before binding.
     */
    private void updateView() {
        if (cartItem == null) {
            return;
        }

        final Donation donation = DataController.getInstance().getDonation(cartItem.getIdValue());

        titleTextView.setText(donation.getName());
        subtitleTextView.setText(getContext().getString(R.string.donations_closes, DateHelper.getDateNoTime(getContext(), donation.getEndDate())));

        amountTextView.setText(CurrencyHelper.getCurrency(cartItem.getAmount()));

        String photoUrl = null;
        if (donation.getImages() != null && donation.getImages().size() > 0) {
            photoUrl = ImageHelper.getLargeImageById(getContext(), donation.getImages().get(0).get_id());
        }
        // Without a usable image URL, the launcher icon is shown at 25% opacity and centred inside
        // the view instead of the cropped donation photo.
        if (photoUrl != null && photoUrl.length() > 0) {
            imageView.setAlpha(1.0f);
            imageView.setImageURI(photoUrl);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView.setAlpha(0.25f);
            imageView.setImageResource(R.mipmap.ic_launcher);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }
}

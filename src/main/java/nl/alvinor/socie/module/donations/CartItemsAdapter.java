/*
 * RecyclerView adapter that lists the cart's items as CartItemView rows. It keeps its own copy of
 * the items, set through setCartItems. Tapping a row asks the listener to open that donation.
 * Tapping remove deletes the item from DataController's cart, reloads the copy from the cart and
 * tells the listener the cart changed.
 */
package nl.alvinor.socie.module.donations;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.CartItem;

class CartItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface EventListener {

        void onCartItemsChanged();

        void openDonation(String donationId);
    }

    /**
     * The adapter's own list, filled by copying in setCartItems, so changes to the caller's
     * collection are not seen until setCartItems is called again.
     */
    private final List<CartItem> cartItems = new ArrayList<>();
    private EventListener listener;

    public void setCartItems(Collection<CartItem> cartItems) {
        this.cartItems.clear();
        this.cartItems.addAll(cartItems);
        notifyDataSetChanged();
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows fill the parent's width and wrap their height.
        final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final CartItemView view = new CartItemView(parent.getContext());
        view.setLayoutParams(lp);
        return new CartItemsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CartItemsViewHolder) {
            CartItem cartItem = cartItems.get(position);
            CartItemsViewHolder cartItemsViewHolder = (CartItemsViewHolder) holder;
            // The remove listener captures the position at bind time, and that index is what gets
            // removed from DataController's cart.
            cartItemsViewHolder.view.setCartItem(cartItem, new OnRemoveClickListener(position));
            cartItemsViewHolder.view.setOnClickListener(v -> {
                listener.openDonation(cartItem.getIdValue());
            });

        }
    }

    @Override
    public int getItemCount() {
        return cartItems.size();
    }

    private final class OnRemoveClickListener implements View.OnClickListener {

        private final int position;

        public OnRemoveClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Removal happens in DataController first and the adapter then reloads from it, so the
            // shown list follows the stored cart.
            DataController.getInstance().removeFromCart(position);
            setCartItems(DataController.getInstance().getCartItems());
            notifyItemRemoved(position);
            if (listener != null) {
                listener.onCartItemsChanged();
            }
        }
    }

    private static final class CartItemsViewHolder extends RecyclerView.ViewHolder {

        private final CartItemView view;

        private CartItemsViewHolder(CartItemView itemView) {
            super(itemView);
            this.view = itemView;
        }
    }
}

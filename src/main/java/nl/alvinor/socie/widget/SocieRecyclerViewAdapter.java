/*
 * Subclasses build rows from getItem; setItems swaps in a new list and redraws every row.
 */
package nl.alvinor.socie.widget;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Base adapter holding a list of items. */
public abstract class SocieRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty, so the count is 0 before setItems is called.
     */
    private List<?> items = new ArrayList<>();

    public void setItems(List<?> items) {
        // The list is held by reference, not copied.
        this.items = items;
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

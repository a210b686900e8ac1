/*
 * Wraps a RecyclerView inside a SwipeRefreshLayout from its layout, and sets up a vertical layout
 * manager and a divider in the constructor. Callers set the adapter and call updateView after each
 * load. updateView ends refreshing and the loading animation, and shows the empty text when there
 * are no items.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import nl.alvinor.socie.R;

/**
 * A list with pull to refresh, a loading animation until the first update and an empty state.
 */
public class SocieListView<A extends RecyclerView.Adapter<?>> extends FrameLayout {
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;

    public SocieListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.socie_list_view, this);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new RecyclerScrollLayoutManager(context));
        recyclerView.addItemDecoration(new SocieDividerDecoration(context));
    }

    public void setAdapter(A adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * The type parameter lets callers get their own adapter type back. The cast is unchecked and
     * holds as long as adapters are set only through setAdapter.
     */
    @SuppressWarnings("unchecked")
    public A getRecyclerViewAdapter() {
        return (A) recyclerView.getAdapter();
    }

    public void setSwipeRefreshLayoutEnabled(boolean enabled) {
        // Disabling it turns off pull to refresh.
        swipeRefreshLayout.setEnabled(enabled);
    }

    /**
     * Ends loading; without items the empty state shows.
     */
    public void updateView(boolean hasItems) {
        swipeRefreshLayout.setRefreshing(false);
        findViewById(R.id.loading_animation).setVisibility(View.GONE);
        findViewById(R.id.empty_text).setVisibility(hasItems ? View.GONE : View.VISIBLE);
    }
}

/*
 * Switches a screen between its loading view, its no-results text, or neither. init must run
 * first, because every other call uses the two views it looks up.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.Module;

/**
 * Shows a screen's loading view (R.id.loading_animation_view) or its no-results text
 * (R.id.tvNoResults); the layout holds both.
 */
public class LoadingViewHelper {
    private View loadingView;
    private TextView noResultsView;

    /**
     * Both lookups search the given root view. If either id is absent, that field stays null and
     * later calls throw.
     */
    public void init(Context context, View rootView, Module module) {
        loadingView = rootView.findViewById(R.id.loading_animation_view);
        noResultsView = rootView.findViewById(R.id.tvNoResults);
    }

    public void loading() {
        show(true, false);
    }

    public void hide() {
        show(false, false);
    }

    public void noResults() {
        show(false, true);
    }

    public void setText(int stringId) {
        noResultsView.setText(stringId);
    }

    /**
     * Sets both visibilities on every call, so the two views never show together. GONE also frees
     * their layout space.
     */
    private void show(boolean loading, boolean noResults) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        noResultsView.setVisibility(noResults ? View.VISIBLE : View.GONE);
    }
}

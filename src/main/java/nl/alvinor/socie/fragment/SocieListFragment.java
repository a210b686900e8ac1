/*
 * A generic fragment that inflates the list layout through the Fragment layout constructor. Once
 * the view exists, it attaches the adapter given at construction to that layout's list view.
 * Callers get the typed list view through getListView.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.widget.SocieListView;

/**
 * A screen with a toolbar and a {@link SocieListView} showing the given adapter.
 */
public class SocieListFragment<A extends RecyclerView.Adapter<?>> extends Fragment {
    private final A adapter;

    public SocieListFragment(A adapter) {
        super(R.layout.socie_list_fragment);
        this.adapter = adapter;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only once the view exists, because getListView looks the list up in the inflated
        // view.
        getListView().setAdapter(adapter);
    }

    @SuppressWarnings("unchecked")
    public SocieListView<A> getListView() {
        // requireView throws before onViewCreated and after the view is destroyed; the unchecked
        // cast relies on R.id.list_view being a SocieListView.
        return (SocieListView<A>) requireView().findViewById(R.id.list_view);
    }
}

/*
 * A full-screen bottom sheet that runs the donation checkout flow in a child navigation host.
 * newInstance stores the module id and the type name as arguments. onViewCreated reads them,
 * inflates the checkout graph, switches the start screen to the cart for CART, and passes
 * "module_id" as the start arguments. Child screens reach this fragment as their grandparent to
 * cancel, and didComplete forwards to an optional listener.
 */
package nl.alvinor.socie.module.donations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.NavHost;
import androidx.navigation.NavInflater;

import nl.alvinor.socie.R;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;

public class DonationsCheckOutFragment extends AbstractBottomSheetFullScreen {

    private String moduleId;
    private DonationsCheckOutType type;
    public NavController navController;
    public OnCompleteListener onCompleteListener;

    public static DonationsCheckOutFragment newInstance(String moduleId, DonationsCheckOutType type) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        // The enum is stored by name so that valueOf in onViewCreated can rebuild it.
        args.putString("type", type.name());
        DonationsCheckOutFragment fragment = new DonationsCheckOutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.donations_check_out_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            moduleId = getArguments().getString("module_id");
            // valueOf throws if "type" is missing or unknown. Arguments built by newInstance
            // always hold a valid name.
            type = DonationsCheckOutType.valueOf(getArguments().getString("type"));
        }

        // When no fragment sits at that id, the result is null and no graph is set, so the child
        // screens never start.
        NavHost navHost = (NavHost) getChildFragmentManager().findFragmentById(R.id.fragment_container_view);

        if (navHost != null) {
            Bundle args = new Bundle();
            args.putString("module_id", moduleId);

            navController = navHost.getNavController();
            NavInflater navInflater = navController.getNavInflater();
            NavGraph navGraph = navInflater.inflate(R.navigation.donations_check_out_navigation);
            // CHARGE, or a null type, keeps the start destination declared in the graph.
            if (type != null) {
                if (type == DonationsCheckOutType.CART) {
                    navGraph.setStartDestination(R.id.donations_cart_fragment);
                }
            }
            // These arguments reach the start destination, which reads "module_id" from them
            // through requireArguments.
            navController.setGraph(navGraph, args);
        }
    }

    /**
     * With no listener set, completion does nothing.
     */
    public void didComplete() {
        if (onCompleteListener != null) {
            onCompleteListener.didComplete();
        }
    }

    public enum DonationsCheckOutType {
        CART,
        CHARGE
    }

    public interface OnCompleteListener {
        void didComplete();
    }
}

/*
 * Navigates within the activity's nav host fragment from any context. controller finds the
 * activity behind a possibly wrapped context, then finds the NavHostFragment by
 * R.id.nav_host_fragment and returns its NavController. The navigate methods drive that controller
 * with one shared set of animations.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import nl.alvinor.socie.R;

/** Navigation in MainActivity's nav host (R.id.nav_host_fragment). */
public class NavigationHelper {
    public static void navigate(Context context, int id) {
        navigate(context, id, null);
    }

    /**
     * args may be null, as the two-argument overload passes. Every navigation gets the same four
     * enter, exit and pop animations.
     */
    public static void navigate(Context context, int id, Bundle args) {
        controller(context).navigate(id, args, getAnimationNavOptions());
    }

    public static void navigateUp(Context context) {
        controller(context).navigateUp();
    }

    public static NavOptions getAnimationNavOptions() {
        return new NavOptions.Builder()
                .setEnterAnim(R.anim.nav_default_enter_anim)
                .setExitAnim(R.anim.nav_default_exit_anim)
                .setPopEnterAnim(R.anim.nav_default_pop_enter_anim)
                .setPopExitAnim(R.anim.nav_default_pop_exit_anim)
                .build();
    }

    public static NavController controller(Context context) {
        return ((NavHostFragment) activity(context).getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment)).getNavController();
    }

    /**
     * Unwraps ContextWrapper layers until it reaches a FragmentActivity. A context that is
     * neither, such as the application context, ends in a ClassCastException.
     */
    static FragmentActivity activity(Context context) {
        while (!(context instanceof FragmentActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (FragmentActivity) context;
    }
}

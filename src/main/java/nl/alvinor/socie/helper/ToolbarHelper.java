package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;

import nl.alvinor.socie.R;

/** Screen toolbars and the status bar. */
public class ToolbarHelper {
    /** Adds the up arrow (navigating up) when the screen has one to go back to. */
    public static void init(Toolbar toolbar) {
        if (NavigationHelper.controller(toolbar.getContext()).getPreviousBackStackEntry() != null) {
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(v -> NavigationHelper.navigateUp(v.getContext()));
        }
    }

    public static void init(Toolbar toolbar, String title) {
        init(toolbar);
        toolbar.setTitle(title);
    }

    /** Colours the status bar; its icons are dark when the foreground colour is dark. */
    public static void paintStatusBar(Activity activity, int statusColor, int foregroundColor) {
        activity.getWindow().setStatusBarColor(statusColor);
        setLightStatusBar(activity, ColorUtils.calculateLuminance(foregroundColor) < 0.5);
    }

    /** Tints the title, the navigation, overflow and menu icons. */
    public static void setForegroundColor(Toolbar toolbar, int color) {
        toolbar.setTitleTextColor(color);
        tint(toolbar.getNavigationIcon(), color);
        tint(toolbar.getOverflowIcon(), color);
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            tint(menu.getItem(i).getIcon(), color);
        }
    }

    /** Restores the theme's status bar when a screen that painted it stops being primary. */
    public static void updateStatusBarColor(Context context, boolean primary) {
        if (context == null || primary) {
            return;
        }
        Activity activity = NavigationHelper.activity(context);
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.statusBarColor, value, true);
        activity.getWindow().setStatusBarColor(value.data);
        setLightStatusBar(activity, false);
    }

    private static void setLightStatusBar(Activity activity, boolean light) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags);
    }

    private static void tint(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }
}

package nl.alvinor.socie;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.stub.StubServer;

/**
 * Runs the app as a member would: the stub server with fresh data, then MainActivity from its start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer stub;
    protected MainActivity activity;

    @Before
    public void startStub() {
        stub = StubServer.start(8089, System.getProperty("data", "stubs/data.json"));
        DataController.getInstance().setSession(null, null);
        DataController.getInstance().removeAllCartItems();
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    /** Starts the app, with a deep link when one is given, and waits until its graph is shown. */
    protected MainActivity launch(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (link != null && !link.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> DataController.getInstance().getCommunity() != null && nav().getCurrentDestination() != null);
        return activity;
    }

    /** Runs the main looper until the condition holds, while answers of the stub arrive. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; the screen shows:\n" + text());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void waitForText(String text) {
        waitFor(() -> text().contains(text));
    }

    /** The texts of all visible text views of all windows, one a line. */
    protected String text() {
        StringBuilder builder = new StringBuilder();
        for (View view : views()) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
                builder.append(((TextView) view).getText()).append('\n');
            }
        }
        return builder.toString();
    }

    /** Waits until a visible view shows the text and it, or its clickable parent, is enabled; then clicks it. */
    protected void clickText(String text) {
        View[] target = new View[1];
        waitFor(() -> (target[0] = enabledViewShowing(text)) != null);
        target[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View enabledViewShowing(String text) {
        for (View view : views()) {
            if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                return view.isEnabled() ? view : null;
            }
        }
        return null;
    }

    /** The checkout sheet, opened from the cart bar or from the current screen; null when closed. */
    protected Fragment sheet() {
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("DONATIONS_CHECK_OUT");
        return sheet != null ? sheet : current().getChildFragmentManager().findFragmentByTag("DONATIONS_CHECK_OUT");
    }

    /** The sheet's view with the id, or null while the sheet does not show it. */
    protected View sheetView(int id) {
        return sheet() == null || sheet().getView() == null ? null : sheet().getView().findViewById(id);
    }

    /** Waits until the sheet shows the view with the id, then clicks it. */
    protected void clickInSheet(int id) {
        waitFor(() -> sheetView(id) != null && sheetView(id).isShown());
        sheetView(id).performClick();
    }

    protected NavController nav() {
        return NavigationHelper.controller(activity);
    }

    protected Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private List<View> views() {
        List<View> views = new ArrayList<>();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            collect(windows.getRootView(name), views);
        }
        return views;
    }

    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}

package com.solvanix.alsuper;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.solvanix.alsuper.Controllers.Activity_Home;
import com.solvanix.alsuper.Requests.Prefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user does: Activity_Home on the shop backend stand-in, whose answers arrive
 * on OkHttp's threads and are posted to the main looper.
 */
public abstract class AppTestBase {
    protected Activity_Home home;

    /** Runs the main looper until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A device of its own for each test, so that carts and wishlists don't meet. */
    protected static String newDevice() {
        String device = "device-" + UUID.randomUUID();
        Prefs.setDefaults("RegisterationDevice", device, RuntimeEnvironment.getApplication());
        return device;
    }

    protected Activity_Home startHome() {
        home = Robolectric.buildActivity(Activity_Home.class).setup().get();
        awaitLoaded();
        return home;
    }

    /** Waits until the page's request has come back and the loading panel is hidden. */
    protected void awaitLoaded() {
        await(() -> home.findViewById(R.id.loadingPanel).getVisibility() != View.VISIBLE);
    }

    protected Fragment page() {
        ShadowLooper.idleMainLooper();
        return home.getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        View found = page().getView() == null ? null : page().getView().findViewById(id);
        return (T) (found != null ? found : home.findViewById(id));
    }

    protected void click(int id) {
        view(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps the row at the position of a list or grid. */
    protected void tapItem(int id, int position) {
        AdapterView<?> list = view(id);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String string(int id) {
        return home.getString(id);
    }
}

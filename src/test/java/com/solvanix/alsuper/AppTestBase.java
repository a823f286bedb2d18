package com.solvanix.alsuper;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvanix.alsuper.Controllers.Activity_Home;
import com.solvanix.alsuper.Requests.Prefs;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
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

    /**
     * Lets the last page's request come back within its own test: Retrofit posts the answer to
     * the main looper, which the next test would run it on.
     */
    @After
    public void awaitLastAnswer() {
        if (home != null) {
            awaitLoaded();
        }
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

    /** Scrolls a list or grid to its last row, as a user's fling to the end does. */
    protected void scrollToEnd(int id) {
        AdapterView<?> list = view(id);
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper();
    }

    /** Calls the stand-in straight, for data of a test's own that no device screen makes. */
    protected static JsonElement backend(String call, String token, Object... keysAndValues) throws IOException {
        JsonObject body = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.addProperty((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        Request request = new Request.Builder().url("http://shop.example/api/shop/" + call)
                .header("Authorization", "Bearer " + token)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string());
        }
    }

    /** A new owner with a shop of the name in Home, Dammam, away from Food in Riyadh; gives the owner's token. */
    protected static String newShop(String name) throws IOException {
        String user = "owner" + UUID.randomUUID().toString().substring(0, 8);
        String token = backend("CreateAlSuperUserAccount", null, "UserName", user,
                "EmailAddress", user + "@mail.example", "Password", "secret").getAsJsonObject().get("accessToken").getAsString();
        backend("CreateAlSuperShopAccount", token, "NameAr", name, "NameEn", name, "Mobile", "0550000000",
                "CityId", 3, "RegionId", 7, "DepartmentId", 4);
        return token;
    }

    /**
     * Robolectric's MediaStore.Images.Media.getBitmap gives a blank 100x100 picture whatever the
     * uri holds; this one decodes the uri's stream as the framework does, so a picture a test hands
     * to the image chooser's result is the one the page gets. Name it in @Config(shadows = ...).
     */
    @org.robolectric.annotation.Implements(android.provider.MediaStore.Images.Media.class)
    public static class ShadowPickedPicture {
        @org.robolectric.annotation.Implementation
        protected static android.graphics.Bitmap getBitmap(android.content.ContentResolver resolver, android.net.Uri uri)
                throws IOException {
            try (java.io.InputStream in = resolver.openInputStream(uri)) {
                return android.graphics.BitmapFactory.decodeStream(in);
            }
        }
    }
}

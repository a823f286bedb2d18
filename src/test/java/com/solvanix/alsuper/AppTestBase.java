package com.solvanix.alsuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvanix.alsuper.Controllers.Activity_Home;
import com.solvanix.alsuper.Controllers.Activity_Splash;
import com.solvanix.alsuper.Fragments.Login_Fragment;
import com.solvanix.alsuper.Requests.Prefs;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user does: Activity_Home on the shop backend stand-in, whose answers arrive
 * on OkHttp's threads and are posted to the main looper.
 */
public abstract class AppTestBase {
    protected Activity_Home home;
    protected ActivityController<Activity_Home> homeController;
    protected Activity_Splash splash;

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
        homeController = Robolectric.buildActivity(Activity_Home.class).setup();
        home = homeController.get();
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

    /**
     * Opens a page and closes the app before the page's answer is back, then lets the answer come:
     * it must find the page gone from its activity.
     */
    protected void closeBeforeTheAnswer(Runnable open) {
        open.run();
        homeController.pause().stop().destroy();
        letLateAnswersIn();
    }

    /** Runs the main looper for 1.5 s, long enough for every answer still on its way to come. */
    protected static void letLateAnswersIn() {
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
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
        Request request = new Request.Builder().url("https://shop.example/api/shop/" + call)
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

    protected static String pref(String key) {
        return Prefs.getDefaults(key, RuntimeEnvironment.getApplication());
    }

    /** The drawer's row, with the menu laid out tall enough for every row. */
    protected View drawerRow(int row) {
        RecyclerView menu = (RecyclerView) home.findViewById(R.id.RecyclerView);
        menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 480, 1200);
        return menu.findViewHolderForAdapterPosition(row).itemView;
    }

    protected String drawerTitle(int row) {
        return ((TextView) drawerRow(row).findViewById(R.id.drawer_title)).getText().toString();
    }

    /** Opens the drawer with its button and taps the row; the page switches 250 ms later. */
    protected void drawer(int row) {
        click(R.id.imgmenu);
        drawerRow(row).performClick();
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
    }

    /** On the login page: types the account and signs in; the relaunch is scheduled. */
    protected void logIn(String user, String password) {
        assertTrue(page() instanceof Login_Fragment);
        type(R.id.txt_login_user_name, user);
        type(R.id.txt_login_password, password);
        click(R.id.btn_login);
        await(() -> pref("accessToken").length() > 0);
    }

    /** Follows the launch intent the app started: the splash, then after 5 s the home screen. */
    protected void relaunch() {
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        Intent launch = shadowOf(home).getNextStartedActivity();
        assertEquals(Activity_Splash.class.getName(), launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        splash = Robolectric.buildActivity(Activity_Splash.class, launch).setup().get();
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Both starts also wait in Robolectric's list of starts for a result, which the pages read.
        shadowOf(splash).clearNextStartedActivities();
        homeController = Robolectric.buildActivity(Activity_Home.class, next).setup();
        home = homeController.get();
        awaitLoaded();
    }

    /** Fills the sign-up form for a new account of that user name, with the password secret1. */
    protected void fillSignUp(String user) {
        type(R.id.txt_register_user_name, "Name");
        type(R.id.txt_register_user_surname, "Surname");
        type(R.id.txt_register_phone, "0500000000");
        type(R.id.txt_register_email, user + "@example.com");
        type(R.id.txt_register_username, user);
        type(R.id.txt_register_password, "secret1");
        type(R.id.txt_register_confirm_password, "secret1");
    }

    /** Checks the shown dialog's text and closes it; a guest then lands on Login. */
    protected void closeDialog(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(string(message), ((TextView) dialog.findViewById(R.id.lbl_dialog_desc)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_close).performClick();
        assertFalse(dialog.isShowing());
        if (message == R.string.page_home_not_login) {
            assertTrue(page() instanceof Login_Fragment);
        }
    }

    /** Answers the image chooser the page started with a picture of one colour, as a gallery does. */
    protected void pickPicture(int colour, int width, int height) {
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/" + UUID.randomUUID());
        shadowOf(home.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
    }

    /** The picture's centre has the colour, give or take what JPEG shifts. */
    protected static void assertColour(int colour, ImageView image) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        String message = Integer.toHexString(pixel) + " near " + Integer.toHexString(colour);
        assertTrue(message, Math.abs(Color.red(pixel) - Color.red(colour)) < 10
                && Math.abs(Color.green(pixel) - Color.green(colour)) < 10
                && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 10);
    }

    protected static GoogleMap map(MapView view) {
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(m -> map[0] = m);
        return map[0];
    }

    protected static String rowText(AdapterView<?> list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Each text of the list's row reads on what lies behind it, its own fill or else the row's: WCAG's 4.5:1 at least. */
    protected static void assertReadable(AdapterView<?> list, int position, int... ids) {
        View row = list.getAdapter().getView(position, null, list);
        for (int id : ids) {
            TextView text = (TextView) row.findViewById(id);
            Drawable behind = text.getBackground() != null ? text.getBackground() : row.getBackground();
            int fill = behind instanceof ColorDrawable ? ((ColorDrawable) behind).getColor()
                    : ((GradientDrawable) behind).getColor().getDefaultColor();
            double back = Color.luminance(fill) + 0.05;
            double front = Color.luminance(text.getCurrentTextColor()) + 0.05;
            assertTrue(text.getText() + " in row " + position, Math.max(back, front) / Math.min(back, front) >= 4.5);
        }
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

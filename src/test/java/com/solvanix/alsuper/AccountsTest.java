/*
 * Drives the account flows under Robolectric. Each test starts from newDevice and startHome, taps
 * through the drawer and pages, and checks stored preferences, toasts, field errors and the page
 * shown. Sign-in state is read from the default preferences under accessToken, refreshToken and
 * roleName. After relaunch, the tests check that the drawer's first entry and the add-product
 * button follow that state. Server answers come back through the main looper, so awaitLoaded,
 * await and the local answer helper wait for them before anything is asserted.
 */
package com.solvanix.alsuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.solvanix.alsuper.Fragments.CreateShop_Fragment;
import com.solvanix.alsuper.Fragments.CreateUser_Fragment;
import com.solvanix.alsuper.Fragments.ProfileShop_Fragment;
import com.solvanix.alsuper.Fragments.Settings_Fragment;
import com.solvanix.alsuper.Requests.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Accounts: login, logout, sign-up and profile, settings, the token calls and the
 * drawer's "my shop" entry, signed in through the stand-in as a user does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.ShadowPickedPicture.class)
public class AccountsTest extends AppTestBase {

    /**
     * These are the login page's inputs, passed to assertFlagged so it can check that only the
     * expected one carries an error.
     */
    static final int[] LOGIN_FIELDS = {R.id.txt_login_user_name, R.id.txt_login_password};
    /**
     * These are the seven sign-up inputs in the order the page flags them; the validation test
     * fills them one by one and expects the next one to be flagged each time.
     */
    static final int[] SIGN_UP_FIELDS = {R.id.txt_register_user_name, R.id.txt_register_user_surname,
            R.id.txt_register_phone, R.id.txt_register_email, R.id.txt_register_username,
            R.id.txt_register_password, R.id.txt_register_confirm_password};

    /**
     * A guest sees the login entry and no add-product button. After the owner account logs in,
     * both tokens are stored and the role reads Shopkeeper, and a relaunch turns entry 0 into
     * logout and shows the button.
     */
    @Test
    public void loginStoresTheSessionAndRelaunchesWithLogoutAndAddProduct() {
        newDevice();
        startHome();
        assertEquals(string(R.string.page_login), drawerTitle(0));
        assertEquals(View.GONE, view(R.id.btn_add_product).getVisibility());

        drawer(0);
        logIn("owner", "owner123");
        assertTrue(pref("accessToken").length() > 0);
        assertTrue(pref("refreshToken").length() > 0);
        assertEquals("Shopkeeper", pref("roleName"));
        relaunch();
        assertEquals(string(R.string.page_logout), drawerTitle(0));
        assertEquals(View.VISIBLE, view(R.id.btn_add_product).getVisibility());
    }

    /**
     * Walks the login checks. With both fields empty only the user name is flagged, then only the
     * password; a wrong password gets the server's message toasted and no token stored.
     */
    @Test
    public void loginFlagsEachEmptyFieldToastsAServerErrorAndLinksToSignUp() {
        newDevice();
        startHome();
        drawer(0);
        assertFlagged(R.id.btn_login, LOGIN_FIELDS, R.id.txt_login_user_name, R.string.login_required_user_name);
        type(R.id.txt_login_user_name, "owner");
        assertFlagged(R.id.btn_login, LOGIN_FIELDS, R.id.txt_login_password, R.string.login_required_password);

        type(R.id.txt_login_password, "wrong");
        click(R.id.btn_login);
        awaitLoaded();
        assertEquals("Invalid user name or password", toast());
        assertEquals("", pref("accessToken"));
        // Three seconds of looper time pass so that any delayed navigation would have fired, and
        // none may have started another activity.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(home).getNextStartedActivity());

        click(R.id.lnk_create_user);
        assertTrue(page() instanceof CreateUser_Fragment);
    }

    /**
     * Logout goes through the same drawer entry 0. While signed in, the tap empties accessToken at
     * once, and after relaunch the guest view is back.
     */
    @Test
    public void logoutClearsTheTokenAndRelaunchesAsGuest() {
        newDevice();
        startHome();
        drawer(0);
        logIn("client", "client123");
        relaunch();
        assertEquals(string(R.string.page_logout), drawerTitle(0));

        drawer(0);
        assertEquals("", pref("accessToken"));
        relaunch();
        assertEquals(string(R.string.page_login), drawerTitle(0));
        assertEquals(View.GONE, view(R.id.btn_add_product).getVisibility());
    }

    /**
     * Covers the full sign-up path: accept the terms through their dialog, sign up with a picked
     * picture, then reopen the same form from Settings in update mode and save a change.
     */
    @Test
    public void signUpCreatesTheAccountAndTheProfileThenOpensInUpdateMode() throws Exception {
        newDevice();
        startHome();
        drawer(0);
        click(R.id.lnk_create_user);
        awaitLoaded();
        // Until the terms are accepted the button is INVISIBLE rather than GONE, so it still takes
        // its place in the layout.
        assertEquals(View.VISIBLE, view(R.id.txt_register_password).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.btn_register).getVisibility());

        // The terms link loads the terms into a dialog; closing it ticks the box.
        TextView terms = view(R.id.lbl_register_terms);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        // The terms text is waited for before the latest dialog is read.
        awaitLoaded();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.lbl_dialog_desc)).getText().toString().startsWith("By creating an account"));
        dialog.findViewById(R.id.btn_dialog_close).performClick();
        assertTrue(((CheckBox) view(R.id.chk_register_terms)).isChecked());
        assertEquals(View.VISIBLE, view(R.id.btn_register).getVisibility());

        click(R.id.img_select_user);
        // A 40 by 30 blue picture; its width and colour are checked later on the profile page to
        // show the same picture came back.
        pickPicture(Color.BLUE, 40, 30);
        // A random eight-character suffix makes the user name new on each run, since a taken name
        // is refused, as the next test shows.
        String name = "u" + UUID.randomUUID().toString().substring(0, 8);
        fillSignUp(name);
        click(R.id.btn_register);
        // Sign-up counts as done once an access token is stored, and a new account gets the role
        // Client.
        await(() -> pref("accessToken").length() > 0);
        assertEquals(string(R.string.register_message_add_success), toast());
        assertEquals("Client", pref("roleName"));
        relaunch();
        assertEquals(string(R.string.page_logout), drawerTitle(0));
        // The stored file is fetched back, and its first two bytes are compared with two fixed
        // header bytes.
        byte[] saved = savedAvatar();
        assertEquals(0xFF, saved[0] & 0xFF);
        assertEquals(0xD8, saved[1] & 0xFF);

        // Signed in, the profile opens in update mode, filled from the stand-in.
        drawer(6);
        // Drawer entry 6 is Settings, as the next test asserts; its profile label opens the
        // sign-up form filled with the account.
        click(R.id.lbl_profile);
        awaitLoaded();
        assertEquals(name, text(R.id.txt_register_username));
        assertEquals(name + "@example.com", text(R.id.txt_register_email));
        assertEquals("Surname", text(R.id.txt_register_user_surname));
        // In update mode the password input and the terms block are GONE, so the checks below
        // never flag them.
        assertEquals(View.GONE, view(R.id.txt_register_password).getVisibility());
        assertEquals(View.GONE, view(R.id.layout_register_terms).getVisibility());
        assertEquals(string(R.string.register_button_update), ((Button) view(R.id.btn_register)).getText().toString());
        // A width of 40 matches the picked 40 by 30 picture, so the avatar shown is the uploaded
        // one and not the default.
        assertEquals(40, shownAvatar().getWidth());
        assertColour(Color.BLUE, view(R.id.img_select_user));

        // The field checks still apply, the password ones no more; saving returns to Settings.
        type(R.id.txt_register_email, "nope");
        // An email that does not match the pattern is still refused in update mode.
        assertFlagged(R.id.btn_register, SIGN_UP_FIELDS, R.id.txt_register_email, R.string.register_regexp_email);
        type(R.id.txt_register_email, name + "@example.com");
        type(R.id.txt_register_user_surname, "Changed");
        click(R.id.btn_register);
        await(() -> string(R.string.register_message_update_success).equals(toast()));
        // Three seconds of looper time let the page go back to Settings after the success toast.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertTrue(page() instanceof Settings_Fragment);
        click(R.id.lbl_profile);
        awaitLoaded();
        assertEquals("Changed", text(R.id.txt_register_user_surname));
    }

    /**
     * Checks each sign-up rule in turn, the avatar's change and delete choices, and a refusal from
     * the server.
     */
    @Test
    public void signUpFlagsEachFieldManagesTheAvatarAndToastsAServerError() throws Exception {
        newDevice();
        startHome();
        drawer(0);
        click(R.id.lnk_create_user);
        awaitLoaded();
        // The box shows and hides the button.
        click(R.id.chk_register_terms);
        assertEquals(View.VISIBLE, view(R.id.btn_register).getVisibility());
        click(R.id.chk_register_terms);
        assertEquals(View.INVISIBLE, view(R.id.btn_register).getVisibility());
        // The third tap leaves the box ticked, so the button is there for the checks below.
        click(R.id.chk_register_terms);

        // Each tap flags only the first field that is still invalid, and filling it moves the flag
        // on to the next one in SIGN_UP_FIELDS.
        assertFlagged(R.id.btn_register, SIGN_UP_FIELDS, R.id.txt_register_user_name, R.string.register_required_user_name);
        type(R.id.txt_register_user_name, "Name");
        assertFlagged(R.id.btn_register, SIGN_UP_FIELDS, R.id.txt_register_user_surname, R.string.register_required_user_surname);
        type(R.id.txt_register_user_surname, "Surname");
        assertFlagged(R.id.btn_register, SIGN_UP_FIELDS, R.id.txt_register_phone, R.string.register_required_phone);
        type(R.id.txt_register_phone, "0500000000");
        assertFlagged(R.id.btn_register, SIGN_UP_FIELDS, R.id.txt_register_email, R.string.register_required_email);
        // name@example is not empty, yet it fails the email pattern check.
        type(R.id.txt_register_email, "name@example");
        assertFlagged(R.id.btn_register, SIGN_UP_FIELDS, R.id.txt_register_email, R.string.register_regexp_email);
        type(R.id.txt_register_email, "owner@example.com");
        assertFlagged(R.id.btn_register, SIGN_UP_FIELDS, R.id.txt_register_username, R.string.register_required_username);
        type(R.id.txt_register_username, "owner");
        assertFlagged(R.id.btn_register, SIGN_UP_FIELDS, R.id.txt_register_password, R.string.register_required_password);
        type(R.id.txt_register_password, "secret1");
        assertFlagged(R.id.btn_register, SIGN_UP_FIELDS, R.id.txt_register_confirm_password, R.string.register_required_confirm_password);
        // With both password fields filled but different, the confirm field is flagged with the
        // mismatch message.
        type(R.id.txt_register_confirm_password, "secret2");
        assertFlagged(R.id.btn_register, SIGN_UP_FIELDS, R.id.txt_register_confirm_password, R.string.register_regexp_confirm_password);

        // A picked avatar: a tap offers change or delete; delete brings the default one back.
        click(R.id.img_select_user);
        pickPicture(Color.RED, 40, 30);
        assertEquals(40, shownAvatar().getWidth());
        click(R.id.img_select_user);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Change closes the dialog and the picker is used again, so the next picture replaces the
        // first.
        dialog.findViewById(R.id.btn_dialog_avatar_change).performClick();
        assertFalse(dialog.isShowing());
        pickPicture(Color.GREEN, 40, 30);
        assertColour(Color.GREEN, view(R.id.img_select_user));
        click(R.id.img_select_user);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_avatar_delete).performClick();
        assertFalse(dialog.isShowing());
        assertNotEquals(40, shownAvatar().getWidth());
        // With no picture picked, a tap opens the chooser at once instead of the change-or-delete
        // dialog.
        click(R.id.img_select_user);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivityForResult().intent.getAction());

        // The stand-in refuses a taken user name; the message is toasted.
        type(R.id.txt_register_confirm_password, "secret1");
        // Every field now passes, so the form reaches the server, which refuses the user name
        // owner.
        click(R.id.btn_register);
        awaitLoaded();
        assertEquals("This user name is already taken", toast());
        // After the refusal no session is stored.
        assertEquals("", pref("accessToken"));
    }

    /**
     * From Settings, a guest gets the log-in prompt; once signed in, the same entry opens the
     * filled profile form.
     */
    @Test
    public void settingsProfileAsksAGuestToLogInAndOpensTheProfileWhenSignedIn() {
        newDevice();
        startHome();
        drawer(6);
        assertTrue(page() instanceof Settings_Fragment);
        click(R.id.lbl_profile);
        // The words fit both of their pages, this one and My shop.
        assertEquals("Please log in first to open this page.", string(R.string.page_home_not_login));
        closeDialog(R.string.page_home_not_login);
        // logIn follows the close directly, with no drawer step, so closing the prompt is expected
        // to lead to the login page.
        logIn("client", "client123");
        relaunch();

        drawer(6);
        // This time the whole row is tapped rather than the label, and it opens the same form.
        click(R.id.linear_layout_profile);
        awaitLoaded();
        assertTrue(page() instanceof CreateUser_Fragment);
        assertEquals("client", text(R.id.txt_register_username));
    }

    // Nothing in the app calls the refresh ones or Activity_Home's valid check.
    @Test
    public void tokenCallsDoWhatTheirCodeSays() {
        newDevice();
        startHome();
        drawer(0);
        logIn("owner", "owner123");
        relaunch();
        // Both tokens of the owner session are kept so each later step can tell whether a call
        // replaced them.
        String access = pref("accessToken");
        String refresh = pref("refreshToken");

        // Activity_Home clears the token only on a body of "error", which the stand-in never sends.
        answer(() -> home.check_access_token_valid(home, "expired"));
        // The expired token was only passed in and never stored, so the stored token staying equal
        // shows nothing was cleared.
        assertEquals(access, pref("accessToken"));

        // A refresh stores the new tokens and role; a used refresh token changes nothing.
        assertEquals(access, home.check_access_token_refresh(home, access));
        // check_access_token_refresh returns its argument at once, and the new pair arrives later
        // through the callback, hence the wait for the refresh token to change.
        await(() -> !refresh.equals(pref("refreshToken")));
        assertNotEquals(access, pref("accessToken"));
        // The refresh stores the role again as Shopkeeper.
        assertEquals("Shopkeeper", pref("roleName"));
        String access2 = pref("accessToken");
        String refresh2 = pref("refreshToken");
        // Activity_Splash's refresh behaves the same way with the second pair and yields a third.
        assertEquals(access2, splash.check_access_token_refresh(splash, access2));
        await(() -> !refresh2.equals(pref("refreshToken")));
        assertNotEquals(access2, pref("accessToken"));
        String access3 = pref("accessToken");
        // The first refresh token, already used, is put back; the refresh below then leaves both
        // stored tokens as they were.
        Prefs.setDefaults("refreshToken", refresh, home);
        answer(() -> splash.check_access_token_refresh(splash, access3));
        assertEquals(access3, pref("accessToken"));
        assertEquals(refresh, pref("refreshToken"));

        // Activity_Splash keeps a valid token and clears token and role on "false".
        answer(() -> splash.check_access_token_valid(splash, access3));
        assertEquals(access3, pref("accessToken"));
        // The valid-check also returns its argument at once, and the clearing of accessToken and
        // roleName comes with the callback, so the test waits for it.
        assertEquals("expired", splash.check_access_token_valid(splash, "expired"));
        await(() -> pref("accessToken").isEmpty());
        assertEquals("", pref("roleName"));
    }

    /**
     * Drawer entry 1 is My shop, which gives a different result for each role.
     */
    @Test
    public void myShopAsksAGuestToLogInAClientToCreateAShopAndOpensAShopkeepersShop() {
        newDevice();
        startHome();
        drawer(1);
        // A guest gets the log-in prompt, and logIn follows the close directly.
        closeDialog(R.string.page_home_not_login);
        logIn("client", "client123");
        relaunch();

        drawer(1);
        // A client is prompted to create a shop, and closing the prompt opens CreateShop_Fragment.
        closeDialog(R.string.page_home_create_shop);
        assertTrue(page() instanceof CreateShop_Fragment);

        // While signed in, entry 0 is logout, so these steps sign the client out and come back as
        // a guest before the owner logs in.
        drawer(0);
        relaunch();
        drawer(0);
        logIn("owner", "owner123");
        relaunch();
        drawer(1);
        // A Shopkeeper goes straight to the shop page with no prompt.
        assertTrue(page() instanceof ProfileShop_Fragment);
    }

    /**
     * Makes a call whose answer shows nowhere, and waits until its callback has run: the main
     * looper is let settle, then watched for the callback being posted.
     */
    private static void answer(Runnable call) {
        // First the main looper must stay idle for a full 500 ms, with anything queued run and the
        // window restarted, so callbacks from earlier steps are not taken for this call's.
        long quiet = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < quiet) {
            if (!ShadowLooper.shadowMainLooper().isIdle()) {
                ShadowLooper.idleMainLooper();
                quiet = System.currentTimeMillis() + 500;
            }
            sleep();
        }
        // The call is then made, and the looper is polled every 10 ms for up to 20 seconds until
        // something is posted; that post is taken as the callback, and idling once runs it.
        call.run();
        long end = System.currentTimeMillis() + 20000;
        while (ShadowLooper.shadowMainLooper().isIdle()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            sleep();
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sleeps 10 ms between polls; an interrupt fails the test instead of being ignored.
     */
    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the button and checks that only the field is flagged, with the message. */
    private void assertFlagged(int button, int[] fields, int field, int message) {
        // getError is null on a field that is not flagged, so each field must hold the message if
        // it is the expected one and null otherwise; a leftover error on any other field fails the
        // check.
        click(button);
        for (int each : fields) {
            CharSequence error = ((EditText) view(each)).getError();
            assertEquals(each == field ? string(message) : null, error == null ? null : error.toString());
        }
    }

    private Bitmap shownAvatar() {
        // The cast assumes the image view holds a BitmapDrawable; any other drawable throws and
        // fails the test.
        return ((BitmapDrawable) ((ImageView) view(R.id.img_select_user)).getDrawable()).getBitmap();
    }

    /** The signed-in user's avatar file as the stand-in keeps it. */
    private static byte[] savedAvatar() throws Exception {
        // The request is a POST with an empty JSON body and the stored access token as a Bearer
        // header, so the reply is about the signed-in account.
        HttpURLConnection account = (HttpURLConnection) new URL("https://shop-api.example/api/alsuper/GetAlSuperUserAccount").openConnection();
        account.setRequestMethod("POST");
        account.setDoOutput(true);
        account.setRequestProperty("Content-Type", "application/json");
        account.setRequestProperty("Authorization", "Bearer " + pref("accessToken"));
        try (OutputStream out = account.getOutputStream()) {
            out.write("{}".getBytes(StandardCharsets.UTF_8));
        }
        String avatar;
        try (InputStreamReader in = new InputStreamReader(account.getInputStream(), StandardCharsets.UTF_8)) {
            // user.avatar in the reply is a file name, which is then downloaded from the
            // Files/users/ path.
            avatar = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("user").get("avatar").getAsString();
        }
        try (InputStream in = new URL("https://shop-api.example/Files/users/" + avatar).openStream()) {
            return in.readAllBytes();
        }
    }
}

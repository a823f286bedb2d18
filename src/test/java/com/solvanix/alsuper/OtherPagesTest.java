/*
 * Drives the app's secondary drawer pages on a fresh device through the shared base's helpers.
 * Each test starts the home activity, opens a page by its drawer position, waits for loading to
 * finish and then checks the views the page shows. The opinion and suggestion tests go through the
 * form's own checks first and then a server round trip. They therefore assert both the inline
 * field errors, which appear without the loading panel ever showing, and the toasted server
 * answers. The last test reaches pages with no drawer entry by replacing the fragment on the home
 * activity directly.
 */
package com.solvanix.alsuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.solvanix.alsuper.Fragments.Contactus_Fragment;
import com.solvanix.alsuper.Fragments.Departments_Fragment;
import com.solvanix.alsuper.Fragments.Info_Fragment;
import com.solvanix.alsuper.Fragments.Profile_Fragment;
import com.solvanix.alsuper.Fragments.ShareOpinion_Fragment;
import com.solvanix.alsuper.Fragments.Suggestions_Fragment;
import com.solvanix.alsuper.Fragments.Test_Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The drawer's other pages (opinion, info, contact, suggestions, share app, invite stores) and the pages nothing opens. */
@RunWith(RobolectricTestRunner.class)
public class OtherPagesTest extends AppTestBase {

    /**
     * On a fresh device the opinion form starts open and the stars use the pink-red tint. An empty
     * send is refused locally, and a real send hides the button. Reopening the page shows the sent
     * rating and text locked against changes.
     */
    @Test
    public void shareOpinionIsOpenWithoutARatingThenSentAndLocked() {
        newDevice();
        startHome();
        // Drawer position 4 opens the opinion page, as the instanceof check confirms; awaitLoaded
        // lets the page finish loading before any view is read.
        drawer(4);
        awaitLoaded();
        assertTrue(page() instanceof ShareOpinion_Fragment);
        RatingBar stars = view(R.id.rating_value);
        EditText text = view(R.id.txt_share_opinion);
        assertEquals(View.VISIBLE, view(R.id.btn_share_opinion).getVisibility());
        assertTrue(text.isEnabled());
        assertFalse(stars.isIndicator());
        // Layer 2 of a rating bar's layered progress drawable holds the filled stars; the expected
        // filter is the app's pink-red with SRC_ATOP, compared through PorterDuffColorFilter
        // equality.
        int pink = home.getResources().getColor(R.color.colorPinkRed);
        assertEquals(new PorterDuffColorFilter(pink, PorterDuff.Mode.SRC_ATOP),
                ((LayerDrawable) stars.getProgressDrawable()).getDrawable(2).getColorFilter());

        // With no rating and no text the local check puts its error on the text field and sends
        // nothing, which is why the loading panel is still gone right after the click.
        click(R.id.btn_share_opinion);
        assertEquals(string(R.string.share_required_text), text.getError().toString());
        assertEquals(View.GONE, view(R.id.loadingPanel).getVisibility());

        // A rating of 4 plus some text passes the local check, so this send reaches the server,
        // and only after its answer is the button hidden.
        stars.setRating(4);
        type(R.id.txt_share_opinion, "Handy list of shops");
        click(R.id.btn_share_opinion);
        awaitLoaded();
        assertEquals(View.GONE, view(R.id.btn_share_opinion).getVisibility());

        // Reopening from the drawer builds new views, so the stars and the text field are looked
        // up again instead of reusing the references to the replaced page.
        drawer(4);
        awaitLoaded();
        stars = view(R.id.rating_value);
        text = view(R.id.txt_share_opinion);
        assertEquals(4f, stars.getRating(), 0f);
        assertEquals("Handy list of shops", text.getText().toString());
        assertEquals(View.GONE, view(R.id.btn_share_opinion).getVisibility());
        assertFalse(text.isEnabled());
        assertTrue(stars.isIndicator());
    }

    /**
     * Whitespace passes the form's own check but the server refuses it. Its message is toasted,
     * and the button and the field stay usable.
     */
    @Test
    public void opinionOfSpacesPassesTheFormButTheServerRefusalIsToasted() {
        newDevice();
        startHome();
        drawer(4);
        awaitLoaded();
        type(R.id.txt_share_opinion, "   ");
        click(R.id.btn_share_opinion);
        // Checked before awaitLoaded because the local check runs at once on the click; a null
        // error here means the send went ahead.
        assertNull(((EditText) view(R.id.txt_share_opinion)).getError());
        awaitLoaded();
        assertEquals("Please write your opinion", toast());
        assertEquals(View.VISIBLE, view(R.id.btn_share_opinion).getVisibility());
        assertTrue(view(R.id.txt_share_opinion).isEnabled());
    }

    @Test
    public void infoShowsTheAboutText() {
        newDevice();
        startHome();
        // Drawer position 7 is the info page, titled with the menu7 string and showing the about
        // text.
        drawer(7);
        awaitLoaded();
        assertTrue(page() instanceof Info_Fragment);
        assertEquals(string(R.string.menu7), text(R.id.lbl_page_title));
        assertTrue(text(R.id.txt_appinfo).startsWith("AlSuper is a directory of the shops in your city"));
    }

    @Test
    public void contactUsShowsTheDetailsAndMovesTheMarker() {
        newDevice();
        startHome();
        drawer(8);
        awaitLoaded();
        assertTrue(page() instanceof Contactus_Fragment);
        assertEquals("King Fahd Road, Olaya, Riyadh", text(R.id.lbl_contact_address));
        assertEquals("support@shop.example", text(R.id.lbl_contact_email));
        assertEquals("+966 11 000 0000", text(R.id.lbl_contact_phone));
        // Exactly one marker is expected, placed at the contact coordinates, and the camera target
        // must equal its position, each to within 1e-9 degrees.
        GoogleMap map = map((MapView) view(R.id.mapView_contact));
        List<Marker> markers = map.getMarkers();
        assertEquals(1, markers.size());
        LatLng position = markers.get(0).getPosition();
        assertEquals(24.7136, position.latitude, 1e-9);
        assertEquals(46.6753, position.longitude, 1e-9);
        assertEquals(position.latitude, map.getCameraTarget().latitude, 1e-9);
        assertEquals(position.longitude, map.getCameraTarget().longitude, 1e-9);
    }

    @Test
    public void suggestionsSentClearTheForm() {
        newDevice();
        startHome();
        // No awaitLoaded follows the drawer here: the suggestions form is read at once, before
        // anything is sent.
        drawer(9);
        assertTrue(page() instanceof Suggestions_Fragment);
        type(R.id.txtaddress, "Olaya Street 5");
        type(R.id.txtphone, "0500000009");
        type(R.id.txtemail, "reader@shop.example");
        type(R.id.txtmessage, "Please add opening hours");
        click(R.id.btnsendsuggestions);
        awaitLoaded();
        assertEquals(string(R.string.message_suggestions_success), toast());
        // A successful send empties all four fields, each checked to be the empty string.
        for (int id : new int[] {R.id.txtaddress, R.id.txtphone, R.id.txtemail, R.id.txtmessage}) {
            assertEquals("", text(id));
        }
    }

    /** Taps send and gives the field flagged, checking that only that one is flagged and nothing was sent. */
    private int flagged() {
        click(R.id.btnsendsuggestions);
        // The loading panel staying gone shows the check stopped the send before any request
        // started.
        assertEquals(View.GONE, view(R.id.loadingPanel).getVisibility());
        // found holds the id of the flagged field, 0 while none is seen; assertEquals(0, found)
        // fails as soon as a second field carries an error, so a tap may flag at most one field.
        int found = 0;
        for (int id : new int[] {R.id.txtaddress, R.id.txtphone, R.id.txtemail, R.id.txtmessage}) {
            CharSequence error = ((EditText) view(id)).getError();
            if (error != null) {
                assertEquals(0, found);
                found = id;
            }
        }
        return found;
    }

    /**
     * Fields are checked in order: address, then phone, then email, then message, and each fix
     * moves the flag to the next one. The four malformed emails each get the format error: a
     * domain without a dot, no at sign, an empty label after the at sign, and a trailing dot.
     */
    @Test
    public void suggestionChecksFlagEachFieldInTurnAndTheServerRefusalKeepsTheForm() {
        newDevice();
        startHome();
        drawer(9);
        assertEquals(R.id.txtaddress, flagged());
        assertEquals(string(R.string.required_suggestions_address), ((EditText) view(R.id.txtaddress)).getError().toString());
        type(R.id.txtaddress, "Olaya Street 5");
        assertEquals(R.id.txtphone, flagged());
        assertEquals(string(R.string.required_suggestions_phone), ((EditText) view(R.id.txtphone)).getError().toString());
        type(R.id.txtphone, "0500000009");
        assertEquals(R.id.txtemail, flagged());
        assertEquals(string(R.string.required_suggestions_email), ((EditText) view(R.id.txtemail)).getError().toString());
        for (String wrong : new String[] {"reader@shop", "reader.shop.example", "reader@.example", "reader@shop.example."}) {
            type(R.id.txtemail, wrong);
            // The wrong value is the assertion's message, so a failure names the email that
            // slipped through.
            assertEquals(wrong, R.id.txtemail, flagged());
            assertEquals(string(R.string.regexp_suggestions_email), ((EditText) view(R.id.txtemail)).getError().toString());
        }
        // A plus tag, a hyphenated label and a domain of several parts are accepted, so the flag
        // moves on to the message.
        type(R.id.txtemail, "first.last+news@shop-1.example.sa");
        assertEquals(R.id.txtmessage, flagged());
        assertEquals(string(R.string.required_suggestions_message), ((EditText) view(R.id.txtmessage)).getError().toString());

        // Two spaces pass the local message check just as the opinion test's spaces do. The server
        // refuses them and its text is toasted, while the typed fields keep their values.
        type(R.id.txtmessage, "  ");
        click(R.id.btnsendsuggestions);
        awaitLoaded();
        assertEquals("The message is required", toast());
        assertEquals("Olaya Street 5", text(R.id.txtaddress));
        assertEquals("first.last+news@shop-1.example.sa", text(R.id.txtemail));
    }

    @Test
    public void shareAppSendsTheLinkAndInviteStoresShowsDepartments() {
        newDevice();
        startHome();
        // Drawer position 3 opens no page but starts a plain-text ACTION_SEND intent carrying the
        // store listing link, which the shadow records as the next started activity.
        drawer(3);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=YOUR_APP_ID", share.getStringExtra(Intent.EXTRA_TEXT));

        // Position 5, reached here from the info page, shows the departments page.
        drawer(7);
        awaitLoaded();
        drawer(5);
        awaitLoaded();
        assertTrue(page() instanceof Departments_Fragment);
    }

    @Test
    public void profileShowsTheSignedInClientAndTestShowsItsForm() {
        newDevice();
        startHome();
        // Drawer position 0 opens login; after signing in, relaunch runs before the profile is
        // shown.
        drawer(0);
        logIn("client", "client123");
        relaunch();

        // Profile and Test have no drawer entry, so replace_fragment puts them in place with a
        // tag; the profile shows the signed-in client's first name and surname.
        home.replace_fragment(new Profile_Fragment(), "Profile");
        awaitLoaded();
        assertEquals(string(R.string.page_profile), text(R.id.lbl_page_title));
        assertEquals("Lina", text(R.id.txt_name));
        assertEquals("Saleh", text(R.id.txt_surname));

        // The Test page shows a login-like form under the app name title and is read without
        // waiting for a load.
        home.replace_fragment(new Test_Fragment(), "Test");
        assertTrue(page() instanceof Test_Fragment);
        assertEquals(string(R.string.app_name), text(R.id.lbl_page_title));
        assertEquals(View.VISIBLE, view(R.id.txt_login_user_name).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.txt_login_user_pass).getVisibility());
        assertEquals(string(R.string.page_login), text(R.id.btn_login));
    }
}

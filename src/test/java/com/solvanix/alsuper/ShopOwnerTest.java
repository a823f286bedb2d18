/*
 * Walks a shop owner's flow end to end. A new client signs up and creates a shop through the
 * form's ordered field checks, becoming a shopkeeper. The tests then add, edit, page through and
 * delete products on My shop. State shared across steps lives in two fields: user, the random
 * sign-up name that also names the shop, and picked, the map position chosen when saving the shop,
 * which later checks compare against. setUp grants storage reading and switches Spinner selection
 * to the framework's single listener call before each test, and tearDown clears that switch. Most
 * helpers choose, type or click, then await the next page or load.
 */
package com.solvanix.alsuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.solvanix.alsuper.Fragments.AddProduct_Fragment;
import com.solvanix.alsuper.Fragments.CreateShop_Fragment;
import com.solvanix.alsuper.Fragments.MyProductDetails_Fragment;
import com.solvanix.alsuper.Fragments.ProfileShop_Fragment;
import com.solvanix.alsuper.Models.ApiSpinnerDto;
import com.solvanix.alsuper.Requests.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** The shop owner's pages: create and update a shop, My shop, add and edit products. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.ShadowPickedPicture.class)
public class ShopOwnerTest extends AppTestBase {

    /**
     * Random sign-up name set by signUpClient; the shop is named "Shop " plus it, so later checks
     * and backend lookups can find it.
     */
    private String user;
    /**
     * Marker position after the map tap in saveNewShop; update, My shop and dialog maps must show
     * exactly this point.
     */
    private LatLng picked;

    @Before
    public void setUp() {
        newDevice();
        // Storage was granted before, so the image chooser is the only activity the pages start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric's Spinner.setSelection calls the listener at once and layout calls it again,
        // which would load a city's regions twice; keep only the framework's call.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // Clears the property so other tests run in the same JVM get Robolectric's default spinner
        // selection again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Each tap of create shows only the next missing field's error, in this order: Arabic name,
     * English name, phone, city, region, department, Arabic address, English address. Filling a
     * field clears its own error on the next tap.
     */
    @Test
    public void clientCreatesShopAfterEachFieldCheckThenOpensItFilledAndUpdatesIt() {
        signUpClient();
        openCreateShop();
        // Create mode: an empty form under the create title; each check flags its own field in turn.
        assertEquals(string(R.string.page_create_shop), text(R.id.lbl_page_title));
        assertEquals(string(R.string.page_create_shop), text(R.id.btn_create_shop));
        // Each spinner starts with its placeholder; choosing Jeddah loads only that city's two
        // regions.
        assertEquals(Arrays.asList("Select city", "Riyadh", "Jeddah", "Dammam"), names(R.id.dpl_shop_cities));
        click(R.id.btn_create_shop);
        assertEquals(string(R.string.register_required_shop_name_ar), error(R.id.txt_shop_name_ar));
        type(R.id.txt_shop_name_ar, "Shop");
        click(R.id.btn_create_shop);
        assertNull(error(R.id.txt_shop_name_ar));
        assertEquals(string(R.string.register_required_shop_name_en), error(R.id.txt_shop_name_en));
        type(R.id.txt_shop_name_en, "Shop");
        click(R.id.btn_create_shop);
        assertEquals(string(R.string.register_required_phone), error(R.id.txt_shop_phone));
        type(R.id.txt_shop_phone, "0557654321");
        click(R.id.btn_create_shop);
        // Spinner checks put their error on the label of the shown row, read through spinnerError.
        assertEquals(string(R.string.register_required_shop_select_city), spinnerError(R.id.dpl_shop_cities));
        choose(R.id.dpl_shop_cities, "Jeddah");
        assertEquals(Arrays.asList("Select region", "Al Hamra", "Al Rawdah"), names(R.id.dpl_shop_regions));
        click(R.id.btn_create_shop);
        assertEquals(string(R.string.register_required_shop_select_region), spinnerError(R.id.dpl_shop_regions));
        choose(R.id.dpl_shop_regions, "Al Hamra");
        click(R.id.btn_create_shop);
        assertEquals(string(R.string.register_required_shop_select_department), spinnerError(R.id.dpl_shop_departments));
        choose(R.id.dpl_shop_departments, "Home");
        click(R.id.btn_create_shop);
        assertEquals(string(R.string.register_required_shop_address_ar), error(R.id.txt_shop_address_ar));
        type(R.id.txt_shop_address_ar, "Corniche Road");
        click(R.id.btn_create_shop);
        assertEquals(string(R.string.register_required_shop_address_en), error(R.id.txt_shop_address_en));
        assertNull(error(R.id.txt_shop_address_ar));
        assertTrue(page() instanceof CreateShop_Fragment);

        // The green picture picked here is checked later as both My shop's image and the update
        // form's image.
        click(R.id.img_select_shop);
        pickPicture(Color.rgb(30, 160, 60), 300, 300);
        // saveNewShop chooses Dammam and retypes the whole form, so the Jeddah choices and the
        // names typed above are not what gets saved.
        saveNewShop();
        // The stored role changes from Client to Shopkeeper as soon as the shop is saved.
        assertEquals("Shopkeeper", pref("roleName"));
        // The new role holds in the same run: the add button shows and My Shop opens the shop.
        assertEquals(View.VISIBLE, view(R.id.btn_add_product).getVisibility());
        click(R.id.btn_home);
        awaitLoaded();
        drawer(1);
        awaitLoaded();
        assertTrue(page() instanceof ProfileShop_Fragment);
        assertEquals("Shop " + user, text(R.id.lbl_page_title));
        // The address line joins the region name and the typed address with a spaced hyphen.
        assertEquals("Al Shati - Corniche Road", text(R.id.txt_myshop_address));
        assertColour(Color.rgb(30, 160, 60), view(R.id.image_myshop_details));

        // Update mode: the saved shop fills the form, and saving it again returns to My shop.
        click(R.id.btn_update_shop);
        awaitLoaded();
        assertEquals(string(R.string.update_shop_button), text(R.id.lbl_page_title));
        assertEquals(string(R.string.update_shop_button), text(R.id.btn_create_shop));
        assertEquals("Shop " + user, text(R.id.txt_shop_name_en));
        assertEquals("Dammam", selected(R.id.dpl_shop_cities));
        assertEquals("Al Shati", selected(R.id.dpl_shop_regions));
        assertEquals("Home", selected(R.id.dpl_shop_departments));
        assertEquals("Furniture, Kitchen", categoriesText());
        // The update form's map marker must sit exactly where the create-time tap put it.
        LatLng shown = map(R.id.mapView).getMarkers().get(0).getPosition();
        assertEquals(picked.latitude, shown.latitude, 1e-9);
        assertEquals(picked.longitude, shown.longitude, 1e-9);
        assertColour(Color.rgb(30, 160, 60), view(R.id.img_select_shop));
        type(R.id.txt_shop_phone, "0550001111");
        click(R.id.btn_create_shop);
        // Saving in update mode goes back to My shop, whose mobile line then shows the changed
        // phone.
        await(() -> page() instanceof ProfileShop_Fragment);
        awaitLoaded();
        assertEquals("0550001111", text(R.id.txt_myshop_mobile));
    }

    /**
     * Seven products make a second page: the grid starts with 6 and scrolling to its end brings
     * the seventh. A visitor's calls, made straight to the backend under a fresh device id, raise
     * the seen and favourite counts to 1 each.
     */
    @Test
    public void myShopShowsCountsDescriptionMapAndPagedProducts() throws Exception {
        createShop();
        for (int i = 1; i <= 7; i++) {
            addProduct("Chair " + i, "10");
        }
        // A visitor on another device opens the shop and keeps it in the wishlist.
        String visitor = "visitor-" + UUID.randomUUID();
        // The shop id is taken from the first backend search result for the shop's name, which
        // only this run's shop carries.
        long shopId = backend("SearchResult", null, "ShopName", "Shop " + user).getAsJsonObject()
                .getAsJsonArray("shops").get(0).getAsJsonObject().get("id").getAsLong();
        // Opening the details under the visitor's device counts one view, and adding to that
        // device's wishlist counts one favourite.
        backend("ShopDetails", null, "ShopId", shopId, "RegisterationDevice", visitor);
        backend("ManageShopInWishList", null, "ShopId", shopId, "RegisterationDevice", visitor, "AddToWishlist", "true");

        drawer(1);
        awaitLoaded();
        assertEquals("Shop " + user, text(R.id.lbl_page_title));
        assertEquals("1", text(R.id.lbl_shop_seen_counts));
        assertEquals("1", text(R.id.lbl_shop_favorite_counts));
        assertEquals("Things for the home", text(R.id.txt_myshop_description));
        // On the host's default screen the Update button and the first row of products show whole.
        assertShownWhole(view(R.id.btn_update_shop));
        assertShownWhole(((GridView) view(R.id.grd_myshop_products)).getChildAt(0));
        assertReadable(view(R.id.grd_myshop_products), 0, R.id.txt_myshop_product_name, R.id.txt_myshop_product_price);

        View description = view(R.id.layout_myshop_description);
        // The collapsed height is whatever the layout gave; one click expands it to WRAP_CONTENT
        // and a second restores that same value.
        int collapsed = description.getLayoutParams().height;
        click(R.id.layout_myshop_description);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, description.getLayoutParams().height);
        click(R.id.layout_myshop_description);
        assertEquals(collapsed, description.getLayoutParams().height);

        // The marker icon opens a dialog whose map marker is the saved pick; the dialog is
        // dismissed before the grid is used.
        click(R.id.img_myshop_marker);
        Dialog dialog = ShadowDialog.getLatestDialog();
        GoogleMap map = map((MapView) dialog.findViewById(R.id.mapView_show));
        assertEquals(picked.latitude, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(picked.longitude, map.getMarkers().get(0).getPosition().longitude, 1e-9);
        dialog.dismiss();

        GridView products = view(R.id.grd_myshop_products);
        // The first page holds 6 of the 7 products.
        assertEquals(6, products.getAdapter().getCount());
        scrollToEnd(R.id.grd_myshop_products);
        // await polls until the next page has been added, since the grid grows only after the
        // server answers.
        await(() -> products.getAdapter().getCount() == 7);
        awaitLoaded();
        assertEquals("Chair 7", rowText(products, 6, R.id.txt_myshop_product_name));

        // A product opens My product details; Back returns to this shop as it was.
        tapItem(R.id.grd_myshop_products, 6);
        awaitLoaded();
        assertTrue(page() instanceof MyProductDetails_Fragment);
        assertEquals("Chair 7", text(R.id.lbl_page_title));
        // Back restores My shop as it was, with all 7 products rather than a reloaded first page
        // of 6.
        home.onBackPressed();
        awaitLoaded();
        assertEquals("Shop " + user, text(R.id.lbl_page_title));
        assertEquals(7, ((GridView) view(R.id.grd_myshop_products)).getAdapter().getCount());
    }

    /**
     * The name checks run Arabic, then English, then price. A lone dot still counts as a missing
     * price. A price of 0 passes the local check, but the server refuses it, and its answer is
     * toasted while the form stays. Four pictures are then picked, two of them replaced, and the
     * edit form must show them in their slots.
     */
    @Test
    public void productFormChecksThenFourPicturesThenItsEditFormShowsThem() {
        createShop();
        click(R.id.btn_add_product);
        awaitLoaded();
        assertEquals(Arrays.asList("Select category", "Furniture", "Kitchen"), names(R.id.dpl_product_category));
        click(R.id.btn_add_new_product);
        assertEquals(string(R.string.page_product_required_name_ar), error(R.id.txt_product_name_ar));
        type(R.id.txt_product_name_ar, "Teapot");
        click(R.id.btn_add_new_product);
        assertNull(error(R.id.txt_product_name_ar));
        assertEquals(string(R.string.page_product_required_name_en), error(R.id.txt_product_name_en));
        type(R.id.txt_product_name_en, "Teapot");
        click(R.id.btn_add_new_product);
        assertNull(error(R.id.txt_product_name_en));
        assertEquals(string(R.string.page_product_required_price), error(R.id.txt_product_price));
        // A lone separator is no price either.
        type(R.id.txt_product_price, ".");
        click(R.id.btn_add_new_product);
        assertEquals(string(R.string.page_product_required_price), error(R.id.txt_product_price));
        // The stand-in refuses a price of 0; its answer is toasted and the form stays.
        choose(R.id.dpl_product_category, "Kitchen");
        type(R.id.txt_product_price, "0");
        click(R.id.btn_add_new_product);
        awaitLoaded();
        assertNull(error(R.id.txt_product_price));
        assertEquals("The price must be more than 0", toast());
        assertTrue(page() instanceof AddProduct_Fragment);

        int[] slots = {R.id.img_add_product_1, R.id.img_add_product_2, R.id.img_add_product_3, R.id.img_add_product_4};
        int[] colours = {Color.rgb(200, 40, 40), Color.rgb(40, 200, 40), Color.rgb(40, 40, 200), Color.rgb(220, 200, 40)};
        // Slot 2 is picked before slot 1; each picture keeps its own slot.
        for (int i : new int[] {1, 0, 2, 3}) {
            click(slots[i]);
            pickPicture(colours[i], 300, 300);
            assertColour(colours[i], view(slots[i]));
        }
        // A filled slot offers change or delete; after delete a tap picks straight away.
        click(R.id.img_add_product_2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_avatar_delete).performClick();
        // Delete starts no chooser; the next tap on the now-empty slot starts the picker directly,
        // with no dialog.
        assertNull(shadowOf(home).peekNextStartedActivityForResult());
        click(R.id.img_add_product_2);
        // The replacement colours are written into colours so the edit form's check below expects
        // them.
        colours[1] = Color.rgb(40, 200, 200);
        pickPicture(colours[1], 300, 300);
        click(R.id.img_add_product_3);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_avatar_change).performClick();
        colours[2] = Color.rgb(200, 40, 200);
        pickPicture(colours[2], 300, 300);
        saveProduct("Kitchen", "Teapot", "12.5");
        assertEquals("Teapot", text(R.id.lbl_page_title));
        assertEquals("12.5  " + string(R.string.currency), text(R.id.lbl_myproduct_price));
        // Four distinct slide links, counted by slides(), which collects through six swipes.
        assertEquals(4, slides().size());

        click(R.id.layout_edit_button);
        awaitLoaded();
        assertTrue(page() instanceof AddProduct_Fragment);
        assertEquals(string(R.string.page_product_update_title), text(R.id.btn_add_new_product));
        assertEquals("12.5", text(R.id.txt_product_price));
        assertEquals("Kitchen", selected(R.id.dpl_product_category));
        // The edit form reloads each of the four pictures into its original slot.
        for (int i = 0; i < 4; i++) {
            assertColour(colours[i], view(slots[i]));
        }
    }

    /**
     * The shop gets two products, Sofa and Table, and Table receives an order of 2 from another
     * device. Details must show that order count, and deleting Table must return to My shop with
     * only Sofa left.
     */
    @Test
    public void myProductDetailsShowOrdersAndDeleteReturnsToMyShopWithoutIt() throws Exception {
        createShop();
        // A later launch, without the My shop page the new shop opened, which Back would bring as it was.
        startHome();
        addProduct("Sofa", "300");
        click(R.id.btn_add_product);
        awaitLoaded();
        click(R.id.img_add_product_1);
        pickPicture(Color.rgb(120, 60, 20), 300, 300);
        saveProduct("Furniture", "Table", "45");
        String tableId = page().getArguments().getString("product_id");
        // An order of 2 Tables from another device sets the orders count checked below.
        backend("AddToCart", null, "ProductId", tableId, "Count", 2, "RegisterationDevice", "visitor-" + UUID.randomUUID());

        // Back from the saved product's details leads to My shop.
        home.onBackPressed();
        awaitLoaded();
        assertTrue(page() instanceof ProfileShop_Fragment);
        // The two products sit in creation order, Sofa then Table, so index 1 is Table.
        assertEquals(2, ((GridView) view(R.id.grd_myshop_products)).getAdapter().getCount());
        tapItem(R.id.grd_myshop_products, 1);
        awaitLoaded();
        assertEquals("Table", text(R.id.lbl_page_title));
        assertEquals("2", text(R.id.lbl_myproduct_orders_count));
        // An integer price of 45 is shown as 45.0 followed by two spaces and the currency.
        assertEquals("45.0  " + string(R.string.currency), text(R.id.lbl_myproduct_price));
        assertEquals(1, slides().size());

        click(R.id.layout_edit_button);
        awaitLoaded();
        assertEquals("Table", text(R.id.txt_product_name_en));
        // Back from the edit form lands on My shop, as the tap on its grid that follows shows.
        home.onBackPressed();
        awaitLoaded();
        tapItem(R.id.grd_myshop_products, 1);
        awaitLoaded();
        click(R.id.layout_delete_button);
        // Deleting returns to My shop with a success toast, and only Sofa remains in the grid.
        await(() -> page() instanceof ProfileShop_Fragment);
        awaitLoaded();
        assertEquals(string(R.string.page_product_success_delete), toast());
        GridView products = view(R.id.grd_myshop_products);
        assertEquals(1, products.getAdapter().getCount());
        assertEquals("Sofa", rowText(products, 0, R.id.txt_myshop_product_name));
    }

    // ------------------------------------------------------------------ helpers

    /** Signs up a new client through Login and CreateUser, then follows the relaunch as that client. */
    private void signUpClient() {
        // Eight random hex characters keep the username unique across runs.
        user = "owner" + UUID.randomUUID().toString().substring(0, 8);
        startHome();
        drawer(0);
        click(R.id.lnk_create_user);
        awaitLoaded();
        fillSignUp(user);
        click(R.id.chk_register_terms);
        click(R.id.btn_register);
        // Waits until registration stores an access token, which marks that the sign-up answer
        // arrived; the role is then Client.
        await(() -> !pref("accessToken").isEmpty());
        assertEquals("Client", pref("roleName"));
        relaunch();
    }

    /** A client's "My shop": the create-shop dialog, whose button opens the form. */
    private void openCreateShop() {
        drawer(1);
        // A client has no shop, so My shop first shows a dialog, whose create-shop button
        // closeDialog presses.
        closeDialog(R.string.page_home_create_shop);
        awaitLoaded();
        assertTrue(page() instanceof CreateShop_Fragment);
    }

    /**
     * Signs in the seeded owner by calling Login on the backend and storing the token and role,
     * skipping the login screen. Product details is then left before its answer arrives, and that
     * late answer must cause no failure.
     */
    @Test
    public void myProductDetailsClosedBeforeItsAnswerLetItPass() throws Exception {
        String token = backend("Login", null, "UsernameOrEmailAddress", "owner", "Password", "owner123")
                .getAsJsonObject().get("accessToken").getAsString();
        Prefs.setDefaults("accessToken", token, RuntimeEnvironment.getApplication());
        Prefs.setDefaults("roleName", "Shopkeeper", RuntimeEnvironment.getApplication());
        startHome();
        drawer(1);
        awaitLoaded();
        closeBeforeTheAnswer(() -> tapItem(R.id.grd_myshop_products, 0));
    }

    /** A new client's shop; the page is then My shop. */
    private void createShop() {
        signUpClient();
        openCreateShop();
        saveNewShop();
        // The add-product button shows here because the saved shop made the client a shopkeeper.
        assertEquals(View.VISIBLE, view(R.id.btn_add_product).getVisibility());
    }

    /** Fills the create form (Home in Dammam, away from the seeded Food in Riyadh), taps the map off its centre and saves. */
    private void saveNewShop() {
        // Dammam's regions must be exactly the placeholder plus two, confirming the city change
        // loaded its own list.
        choose(R.id.dpl_shop_cities, "Dammam");
        assertEquals(Arrays.asList("Select region", "Al Faisaliyah", "Al Shati"), names(R.id.dpl_shop_regions));
        choose(R.id.dpl_shop_regions, "Al Shati");
        choose(R.id.dpl_shop_departments, "Home");
        tickCategories("Furniture", "Kitchen");
        assertEquals("Furniture, Kitchen", categoriesText());

        MapView mapView = view(R.id.mapView);
        LatLng before = map(mapView).getMarkers().get(0).getPosition();
        // An ACTION_UP 80 px right of and 40 px above the centre moves the marker; on the map
        // right is east and up is north, so both latitude and longitude must grow.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                mapView.getWidth() / 2f + 80, mapView.getHeight() / 2f - 40, 0));
        picked = map(mapView).getMarkers().get(0).getPosition();
        assertTrue(picked.latitude > before.latitude && picked.longitude > before.longitude);

        // The map tap writes the geocoded address into the English one, so the addresses come after.
        type(R.id.txt_shop_name_ar, "Shop " + user);
        type(R.id.txt_shop_name_en, "Shop " + user);
        type(R.id.txt_shop_phone, "0557654321");
        type(R.id.txt_shop_address_ar, "Corniche Road");
        type(R.id.txt_shop_address_en, "Corniche Road");
        type(R.id.txt_shop_description_ar, "Things for the home");
        click(R.id.btn_create_shop);
        await(() -> page() instanceof ProfileShop_Fragment);
        awaitLoaded();
    }

    /** A product without pictures from the bottom add button; ends on its My product details. */
    private void addProduct(String name, String price) {
        click(R.id.btn_add_product);
        awaitLoaded();
        saveProduct("Furniture", name, price);
    }

    /**
     * Fills and saves the product form, then waits until the saved product's details page has
     * opened and loaded.
     */
    private void saveProduct(String category, String name, String price) {
        choose(R.id.dpl_product_category, category);
        type(R.id.txt_product_name_ar, name);
        type(R.id.txt_product_name_en, name);
        type(R.id.txt_product_price, price);
        click(R.id.btn_add_new_product);
        await(() -> page() instanceof MyProductDetails_Fragment);
        awaitLoaded();
    }

    /** Picks the entry of that name from a spinner, as its drop-down does, and waits for what it loads. */
    private void choose(int id, String name) {
        // position > 0 rejects both a missing name, which gives -1, and the placeholder at 0.
        int position = names(id).indexOf(name);
        assertTrue(name, position > 0);
        ((Spinner) view(id)).setSelection(position);
        // Running the main looper lets the framework's deferred selection reach the listener,
        // since real spinner selection is on; awaitLoaded then waits for what it starts, such as a
        // city's regions.
        ShadowLooper.idleMainLooper();
        awaitLoaded();
    }

    /** On screen, not squeezed below its own height and not cut. */
    private static void assertShownWhole(View view) {
        Rect shown = new Rect();
        // getGlobalVisibleRect is false for a view entirely off screen; a visible height equal to
        // the full height means nothing clips it.
        assertTrue(view.getHeight() > 0 && view.getHeight() >= view.getMinimumHeight()
                && view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight());
    }

    private List<String> names(int id) {
        Spinner spinner = view(id);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            names.add(((ApiSpinnerDto) spinner.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private String selected(int id) {
        return ((ApiSpinnerDto) ((Spinner) view(id)).getSelectedItem()).getName();
    }

    private String categoriesText() {
        return ((TextView) ((Spinner) view(R.id.dpl_shop_categories)).getSelectedView()).getText().toString();
    }

    /** Opens the categories' multi-choice dialog, ticks the named ones and presses OK. */
    private void tickCategories(String... names) {
        view(R.id.dpl_shop_categories).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A category is ticked by simulating a click on its row when the row item's text is
            // among the given names; OK then applies the choice.
            if (Arrays.asList(names).contains(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the dialog's result reach the spinner before categoriesText reads
        // it.
        ShadowLooper.idleMainLooper();
    }

    private GoogleMap map(int id) {
        return map((MapView) view(id));
    }

    private String error(int id) {
        CharSequence error = ((TextView) view(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The error a spinner's check puts on the name in its shown row. */
    private String spinnerError(int id) {
        // The error sits on lbl_spinner_name inside the selected row view, not on the spinner
        // itself.
        CharSequence error = ((TextView) ((Spinner) view(id)).getSelectedView().findViewById(R.id.lbl_spinner_name)).getError();
        return error == null ? null : error.toString();
    }

    /** The pictures of My product details' slider, swiping through it. */
    private Set<String> slides() {
        SliderLayout slider = view(R.id.slider_myproduct_avatars);
        Set<String> urls = new LinkedHashSet<>();
        // Six swipes into a set: each distinct link counts once, so up to six pictures can be
        // found and wrapping back to the first adds nothing.
        for (int i = 0; i < 6; i++) {
            urls.add(slider.getCurrentSlider().getUrl());
            // false turns off smooth scrolling so each move completes at once.
            slider.moveNextPosition(false);
        }
        return urls;
    }
}

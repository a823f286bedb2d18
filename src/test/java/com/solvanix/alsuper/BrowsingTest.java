/*
 * Drives Activity_Home through the department list, a department's shop grid with its category
 * tabs, a shop's details and products, a product's details, and the Back button, and checks each
 * screen against the backend it talks to. Where other tests may add shops or products, the
 * expected counts and names are fetched from that same backend with AppTestBase.backend and
 * compared with what the grids show. Most tests begin with newDevice, so wishlist and cart calls
 * keyed on the device id stay their own. Private helpers at the end open a shop by name, tap a row
 * by its text, page a grid to its end and select a tab.
 */
package com.solvanix.alsuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvanix.alsuper.Requests.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Browsing from the home screen: the departments, a department's shops, a shop, its
 * products and the way back, on the backend stand-in. Counts that others' tests may change are
 * asked of the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest extends AppTestBase {

    @Test
    public void departmentsOpenTheirShopsInAGridWithCategoryTabs() {
        // The new device id is written to Prefs before startHome, so every request home makes
        // already carries it.
        newDevice();
        startHome();
        ListView departments = view(R.id.lstdepartments);
        assertEquals(4, departments.getCount());
        assertEquals("Food", rowText(departments, 0, R.id.txtdepartmentname));
        // getChildAt reads the row actually laid out on screen, so the colour checked is the one
        // shown.
        assertEquals(0xFFFFFFFF, ((TextView) departments.getChildAt(0).findViewById(R.id.txtdepartmentname)).getCurrentTextColor());
        // Picasso delivers on a delay of the looper's clock, so each pass moves it 100 ms until
        // the first department's picture is set.
        await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return ((ImageView) departments.getChildAt(0).findViewById(R.id.imgdepartment)).getDrawable() != null;
        });

        tapItem(R.id.lstdepartments, 0);
        awaitLoaded();
        // The page's fragment tag tells which screen is showing, and the toolbar title takes the
        // department's name.
        assertEquals("Shops", page().getTag());
        assertEquals("Food", title());
        GridView shops = view(R.id.grd_shops);
        assertEquals(6, shops.getCount());
        assertEquals("Olaya Bakery", rowText(shops, 0, R.id.txt_shopname));
        assertEquals(0xFFFFFFFF, ((TextView) shops.getChildAt(0).findViewById(R.id.txt_shopname)).getCurrentTextColor());
        // Checks a row made fresh by the adapter, with no convert view, rather than the laid-out
        // child.
        assertTrue(((ImageView) shops.getAdapter().getView(0, null, shops).findViewById(R.id.imgshop)).getDrawable() instanceof BitmapDrawable);

        TabLayout tabs = view(R.id.tab_categories);
        assertEquals(4, tabs.getTabCount());
        TextView bakery = (TextView) tabs.getTabAt(1).getCustomView();
        assertEquals("Bakery", bakery.getText().toString());
        assertEquals(0xFFFFFFFF, bakery.getCurrentTextColor());
        // The font is checked by width rather than by Typeface identity: "Bakery" measured with a
        // copy of the tab's paint set to the asset font must match the tab within 0.01, and with
        // the default typeface it must not.
        Paint font = new Paint(bakery.getPaint());
        font.setTypeface(Typeface.createFromAsset(home.getAssets(), "fonts/hacen_samra_regular.ttf"));
        assertEquals(font.measureText("Bakery"), bakery.getPaint().measureText("Bakery"), 0.01);
        font.setTypeface(Typeface.DEFAULT);
        assertNotEquals(font.measureText("Bakery"), bakery.getPaint().measureText("Bakery"), 0.01);

        tapItem(R.id.grd_shops, 0);
        awaitLoaded();
        assertEquals("ShopDetails", page().getTag());
        assertEquals("Olaya Bakery", title());
    }

    @Test
    public void shopsPageAtTheGridsEndUpToTheCountAndATabReloadsTheGrid() throws Exception {
        newDevice();
        startHome();
        tapItem(R.id.lstdepartments, 0);
        awaitLoaded();
        // CityId 0 asks for the department's total across cities; it must exceed the first page of
        // 6, or the paging below would test nothing.
        long count = backend("Department", null, "DepartmentId", 1, "CityId", 0).getAsJsonObject().get("shopsCount").getAsLong();
        assertTrue(count > 6);
        assertEquals(6, ((GridView) view(R.id.grd_shops)).getCount());
        pageToEnd(R.id.grd_shops);
        assertEquals(count, ((GridView) view(R.id.grd_shops)).getCount());
        // Row 7 lies on the second page, so its name shows that the pages were appended in order.
        assertEquals("Corner Oven", rowText(view(R.id.grd_shops), 7, R.id.txt_shopname));

        // show_loading_bar paints the panel, so a request past the count would show here.
        View panel = home.findViewById(R.id.loadingPanel);
        panel.setBackground(null);
        ((GridView) view(R.id.grd_shops)).setSelection(0);
        // The grid is already at its last row, so it is sent back to row 0 first to make this a
        // real scroll to the end.
        scrollToEnd(R.id.grd_shops);
        awaitLoaded();
        assertNull(panel.getBackground());

        TabLayout tabs = view(R.id.tab_categories);
        // Selecting tab 1 reloads the grid with that category's first page; the empty-result text
        // stays hidden and the tab count stays 4, so the reload leaves the tabs as they were.
        selectTab(tabs, 1);
        awaitLoaded();
        assertShowsTheBakeryTabsFirstPage();
        assertEquals(View.GONE, view(R.id.txt_non_shops_result).getVisibility());
        assertEquals(4, tabs.getTabCount());
    }

    @Test
    public void aTabChosenWhileTheNextPageLoadsShowsThatTabsShopsAlone() throws Exception {
        newDevice();
        startHome();
        tapItem(R.id.lstdepartments, 0);
        awaitLoaded();
        // Starts the next page's request and selects a tab before it answers; once the late page
        // arrives, the grid must still hold only the tab's first page, with nothing appended to
        // it.
        scrollToEnd(R.id.grd_shops);
        selectTab(view(R.id.tab_categories), 1);
        letLateAnswersIn();
        awaitLoaded();
        assertShowsTheBakeryTabsFirstPage();
    }

    /** The grid holds the first page of the Bakery tab's shops, in the stand-in's order. */
    private void assertShowsTheBakeryTabsFirstPage() throws Exception {
        GridView shops = view(R.id.grd_shops);
        // Asks the backend for the tab's shops from Start 0 with Length 15, and requires the grid
        // to hold exactly that list, name for name, in the same order.
        JsonArray bakeries = backend("ShopsByCategoryId", null, "DepartmentId", 1, "CategoryId", 1, "CityId", 0,
                "Start", 0, "Length", 15).getAsJsonObject().get("shops").getAsJsonArray();
        assertEquals(bakeries.size(), shops.getCount());
        for (int i = 0; i < shops.getCount(); i++) {
            assertEquals(bakeries.get(i).getAsJsonObject().get("name").getAsString(), rowText(shops, i, R.id.txt_shopname));
        }
    }

    @Test
    public void emptyDepartmentAndEmptyCategoryShowTheirTexts() throws Exception {
        // Others' tests open shops too, so an empty department, and an empty category of a
        // department with shops, are looked up first: {city, department, tab}.
        long[] emptyDepartment = null, emptyCategory = null;
        // Searches cities 1 to 3 and departments 1 to 4. The test relies on the backend data
        // holding at least one department with no shops and one department that has shops but an
        // empty category.
        for (long city = 1; city <= 3; city++) {
            for (long department = 1; department <= 4; department++) {
                JsonObject shops = backend("Department", null, "DepartmentId", department, "CityId", city).getAsJsonObject();
                JsonArray categories = shops.get("categories").getAsJsonArray();
                // Tabs are scanned from index 1, and only in departments that have shops; the
                // index found is reused below as the TabLayout position.
                for (int tab = 1; tab < categories.size() && shops.get("shopsCount").getAsLong() > 0; tab++) {
                    if (backend("ShopsByCategoryId", null, "DepartmentId", department, "CityId", city, "CategoryId",
                            categories.get(tab).getAsJsonObject().get("id")).getAsJsonObject().get("shopsCount").getAsLong() == 0) {
                        // A later match overwrites an earlier one, so the last {city, department,
                        // tab} in loop order is the one used.
                        emptyCategory = new long[]{city, department, tab};
                    }
                }
                if (shops.get("shopsCount").getAsLong() == 0) {
                    emptyDepartment = new long[]{city, department};
                }
            }
        }

        newDevice();
        // The city is stored before home starts, so the department list and its shops load for
        // that city.
        Prefs.setDefaults("user_city_id", "" + emptyDepartment[0], RuntimeEnvironment.getApplication());
        startHome();
        // Department ids start at 1 and rows at 0, so department 2, for example, is tapped at row
        // 1.
        tapItem(R.id.lstdepartments, (int) emptyDepartment[1] - 1);
        awaitLoaded();
        assertEquals(0, ((GridView) view(R.id.grd_shops)).getCount());
        assertEquals(View.VISIBLE, view(R.id.txt_non_shops_result).getVisibility());
        assertEquals(string(R.string.empty_shops_list), text(R.id.txt_non_shops_result));

        // The new city only takes effect once btn_home reloads the departments.
        Prefs.setDefaults("user_city_id", "" + emptyCategory[0], RuntimeEnvironment.getApplication());
        click(R.id.btn_home);
        awaitLoaded();
        tapItem(R.id.lstdepartments, (int) emptyCategory[1] - 1);
        awaitLoaded();
        assertTrue(((GridView) view(R.id.grd_shops)).getCount() > 0);
        assertEquals(View.GONE, view(R.id.txt_non_shops_result).getVisibility());
        selectTab(view(R.id.tab_categories), (int) emptyCategory[2]);
        awaitLoaded();
        assertEquals(0, ((GridView) view(R.id.grd_shops)).getCount());
        assertEquals(View.VISIBLE, view(R.id.txt_non_shops_result).getVisibility());
        // An empty category gets its own text, not the whole department's empty_shops_list text.
        assertEquals(string(R.string.empty_shops_list_in_category), text(R.id.txt_non_shops_result));
    }

    @Test
    public void shopDetailsShowTheShopItsProductsAndItsCallAndMapDialogs() throws Exception {
        newDevice();
        openShop("Olaya Bakery");
        assertEquals("0551000001", text(R.id.txt_shop_mobile));
        assertEquals("Olaya - Tahlia Street", text(R.id.txt_shop_address));
        assertEquals("Fresh bread, pastries and cakes baked every morning.", text(R.id.txt_shop_description));
        assertTrue(((ImageView) view(R.id.image_shop_details)).getDrawable() instanceof BitmapDrawable);

        View description = view(R.id.layout_shop_description);
        // The description starts collapsed at 75 px; each click toggles it between WRAP_CONTENT
        // and 75.
        assertEquals(75, description.getLayoutParams().height);
        click(R.id.layout_shop_description);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, description.getLayoutParams().height);
        click(R.id.layout_shop_description);
        assertEquals(75, description.getLayoutParams().height);

        assertEquals(6, ((GridView) view(R.id.grd_products)).getCount());
        assertEquals(View.GONE, view(R.id.txt_non_products_result).getVisibility());
        pageToEnd(R.id.grd_products);
        // Length 1000 fetches all of shop 1's products in one call; a last index of 6 or more
        // proves that at least one page came after the first 6.
        JsonArray products = backend("ProductsByShopId", null, "ShopId", 1, "Length", 1000)
                .getAsJsonObject().get("products").getAsJsonArray();
        int last = products.size() - 1;
        JsonObject lastProduct = products.get(last).getAsJsonObject();
        assertTrue(last >= 6);
        assertEquals(products.size(), ((GridView) view(R.id.grd_products)).getCount());
        assertEquals(lastProduct.get("name").getAsString(), rowText(view(R.id.grd_products), last, R.id.txt_product_name));
        // Prices show as the double's text, two spaces and SAR, so a price of 65 reads "65.0
        // SAR".
        assertEquals(lastProduct.get("price").getAsDouble() + "  SAR", rowText(view(R.id.grd_products), last, R.id.txt_product_price));
        assertReadable(view(R.id.grd_products), 0, R.id.txt_product_name, R.id.txt_product_price);

        // Tapping the number opens a dialog showing it; the dialog's button reads as call and
        // starts an ACTION_CALL intent with a tel: uri.
        click(R.id.txt_shop_mobile);
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("0551000001", ((TextView) call.findViewById(R.id.lbl_dialog_desc)).getText().toString());
        TextView callButton = (TextView) call.findViewById(R.id.btn_dialog_close);
        assertEquals(string(R.string.page_shop_call), callButton.getText().toString());
        callButton.performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:0551000001", dial.getData().toString());
        call.dismiss();

        click(R.id.img_marker);
        Dialog map = ShadowDialog.getLatestDialog();
        assertTrue(map.isShowing());
        // map() takes the GoogleMap straight from getMapAsync; the marker and the camera both sit
        // at the shop's position, under the shop's name.
        GoogleMap shown = map((MapView) map.findViewById(R.id.mapView_show_map));
        Marker marker = shown.getMarkers().get(0);
        assertEquals(24.695, marker.getPosition().latitude, 1e-9);
        assertEquals(46.685, marker.getPosition().longitude, 1e-9);
        assertEquals("Olaya Bakery", marker.getTitle());
        assertEquals(24.695, shown.getCameraTarget().latitude, 1e-9);
        map.findViewById(R.id.btn_open_googlemap).performClick();
        // The open-map button starts ACTION_VIEW with a geo uri that queries the coordinates
        // labelled with the shop's name.
        Intent geo = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertEquals("geo:0,0?q=24.695,46.685 (Olaya Bakery)", geo.getData().toString());
        map.findViewById(R.id.btn_close_map).performClick();
        assertFalse(map.isShowing());

        // The last product comes from a later page, so opening it also shows that paged rows are
        // tappable.
        tapItem(R.id.grd_products, last);
        awaitLoaded();
        assertEquals("ProductDetails", page().getTag());
        assertEquals(lastProduct.get("name").getAsString(), title());
    }

    @Test
    public void aShopWithoutProductsOrPositionShowsItsEmptyTexts() throws Exception {
        // A random name makes the shop unique; newShop puts it in department 4 of city 3, which is
        // why the city is set to 3 and row 3 is tapped.
        String name = "Empty " + UUID.randomUUID();
        newShop(name);
        newDevice();
        Prefs.setDefaults("user_city_id", "3", RuntimeEnvironment.getApplication());
        startHome();
        tapItem(R.id.lstdepartments, 3);
        awaitLoaded();
        // The grid is paged to its end because the new shop may lie past the first page.
        pageToEnd(R.id.grd_shops);
        tapNamed(R.id.grd_shops, R.id.txt_shopname, name);
        awaitLoaded();
        assertEquals(name, title());
        assertEquals(0, ((GridView) view(R.id.grd_products)).getCount());
        assertEquals(View.VISIBLE, view(R.id.txt_non_products_result).getVisibility());
        assertEquals(string(R.string.empty_shop_products_list), text(R.id.txt_non_products_result));

        click(R.id.img_marker);
        // A shop with no position gets a toast and no map dialog.
        assertEquals(string(R.string.message_error_empty_location), toast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theHeartAddsTheShopToTheDeviceWishlistAndRemovesIt() throws Exception {
        String device = newDevice();
        openShop("Olaya Bakery");
        ImageView heart = (ImageView) home.findViewById(R.id.imgwishlist);
        assertEquals(View.VISIBLE, heart.getVisibility());
        // getCreatedFromResId tells which drawable resource the heart shows; the outline means the
        // shop is not on the wishlist.
        assertEquals(R.drawable.add_to_wishlist_white, shadowOf(heart.getDrawable()).getCreatedFromResId());

        click(R.id.imgwishlist);
        awaitLoaded();
        assertEquals(string(R.string.page_shop_add_to_wishlist), toast());
        assertEquals(R.drawable.favorite, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // The backend's wishlist for this device holds exactly the one shop.
        assertEquals(1, wishlist(device).size());

        // A product and Back bring the same page again, with the heart as the tap left it.
        tapItem(R.id.grd_products, 0);
        awaitLoaded();
        home.onBackPressed();
        awaitLoaded();
        assertEquals(R.drawable.favorite, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // Opened again, the shop reports that it is on the wishlist; the heart then takes it off.
        click(R.id.imgback);
        awaitLoaded();
        // The shops grid keeps the rows paged in before, so the shop is found by name without
        // paging again.
        tapNamed(R.id.grd_shops, R.id.txt_shopname, "Olaya Bakery");
        awaitLoaded();
        assertEquals(R.drawable.favorite, shadowOf(heart.getDrawable()).getCreatedFromResId());
        click(R.id.imgwishlist);
        awaitLoaded();
        assertEquals(string(R.string.page_shop_delete_from_wishlist), toast());
        assertEquals(R.drawable.add_to_wishlist_white, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(0, wishlist(device).size());
    }

    @Test
    public void productDetailsShowThePhotosAndAddToTheCartAndShare() throws Exception {
        String device = newDevice();
        openShop("Olaya Bakery");
        tapNamed(R.id.grd_products, R.id.txt_product_name, "Chocolate cake");
        awaitLoaded();
        assertEquals("65.0  SAR", text(R.id.lbl_product_price));
        assertEquals("A cake for eight.", text(R.id.lbl_product_description));
        ViewPagerEx pager = view(R.id.daimajia_slider_viewpager);
        // InfinitePagerAdapter repeats its pages for endless sliding, so getRealCount gives the
        // number of photos, 3.
        assertEquals(3, ((InfinitePagerAdapter) pager.getAdapter()).getRealCount());

        // Tapping the first slide opens a popup; its picture is compared with the same photo
        // fetched straight from the server, by width and centre pixel, so the popup shows the full
        // photo.
        pager.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        Bitmap large = ((BitmapDrawable) ((ImageView) popup.getContentView().findViewById(R.id.image_large)).getDrawable()).getBitmap();
        Bitmap photo;
        try (InputStream in = new URL("https://shop.example/Files/products/product_brown.png").openStream()) {
            photo = BitmapFactory.decodeStream(in);
        }
        assertEquals(photo.getWidth(), large.getWidth());
        assertEquals(photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2), large.getPixel(large.getWidth() / 2, large.getHeight() / 2));
        popup.getContentView().findViewById(R.id.btn_close_image).performClick();
        assertFalse(popup.isShowing());

        // Adding to the cart toasts success, and the backend's cart for this device holds one line
        // of that product with count 1.
        click(R.id.btn_product_add_to_cart);
        awaitLoaded();
        assertEquals(string(R.string.page_product_details_success_message), toast());
        JsonArray cart = backend("GetCart", null, "RegisterationDevice", device).getAsJsonObject().get("products").getAsJsonArray();
        assertEquals(1, cart.size());
        assertEquals("Chocolate cake", cart.get(0).getAsJsonObject().get("productName").getAsString());
        assertEquals(1, cart.get(0).getAsJsonObject().get("count").getAsInt());

        click(R.id.btn_product_share);
        // The share sends the product's name as the subject.
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Chocolate cake", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The link is text, so text apps take it.
        assertEquals("text/plain", share.getType());
    }

    @Test
    public void addingAProductTheServerNoLongerHasToastsItsError() throws Exception {
        newDevice();
        // The owner signs in through the backend and posts a new product, Id 0, into their shop,
        // so the test has a product of its own to delete.
        String token = login("owner", "owner123");
        String name = "Gone " + UUID.randomUUID();
        long id = backend("PostProductForShop", token, "Id", 0, "NameAr", name, "NameEn", name, "Price", 3, "CategoryId", 1)
                .getAsJsonObject().get("productId").getAsLong();
        openShop("Olaya Bakery");
        // The new product may lie past the first page, so the grid is paged to its end before it
        // is tapped by name.
        pageToEnd(R.id.grd_products);
        tapNamed(R.id.grd_products, R.id.txt_product_name, name);
        awaitLoaded();
        assertEquals("3.0  SAR", text(R.id.lbl_product_price));
        // The product is deleted while its page is open; the add-to-cart call that follows must
        // toast the backend's error text.
        assertEquals("success", backend("DeleteProductFromShop", token, "ProductId", id).getAsString());

        click(R.id.btn_product_add_to_cart);
        awaitLoaded();
        assertEquals("This product does not exist", toast());
    }

    @Test
    public void browsingPagesClosedBeforeTheirAnswerLetItPass() {
        newDevice();
        startHome();
        // Each closeBeforeTheAnswer destroys home while a page's request is still on its way; the
        // test passes if the late answers arrive at a destroyed page without a crash. startHome
        // builds a fresh controller each time.
        closeBeforeTheAnswer(() -> click(R.id.btn_home));
        startHome();
        closeBeforeTheAnswer(() -> tapItem(R.id.lstdepartments, 0));
        startHome();
        tapItem(R.id.lstdepartments, 0);
        awaitLoaded();
        // The department is loaded first so that its grid exists to tap while the shop's request
        // is still out.
        closeBeforeTheAnswer(() -> tapItem(R.id.grd_shops, 0));
        openShop("Olaya Bakery");
        closeBeforeTheAnswer(() -> tapItem(R.id.grd_products, 0));
    }

    @Test
    public void backReturnsToTheReusedShopsShopDetailsAndSearchResultPages() {
        newDevice();
        startHome();
        tapItem(R.id.lstdepartments, 0);
        awaitLoaded();
        // Tab 1 is selected before leaving, so that coming back can be checked to keep the
        // selection.
        selectTab(view(R.id.tab_categories), 1);
        awaitLoaded();
        Fragment shops = page();
        int shopCount = ((GridView) view(R.id.grd_shops)).getCount();
        tapNamed(R.id.grd_shops, R.id.txt_shopname, "Olaya Bakery");
        awaitLoaded();
        Fragment shop = page();
        pageToEnd(R.id.grd_products);
        int productCount = ((GridView) view(R.id.grd_products)).getCount();
        tapItem(R.id.grd_products, 0);
        awaitLoaded();
        assertEquals("ProductDetails", page().getTag());

        click(R.id.imgback);
        awaitLoaded();
        // assertSame shows that Back brings back the same fragment instance, with its products,
        // not a rebuilt page.
        assertSame(shop, page());
        assertEquals("Olaya Bakery", title());
        assertEquals(productCount, ((GridView) view(R.id.grd_products)).getCount());
        assertEquals("0551000001", text(R.id.txt_shop_mobile));

        click(R.id.imgback);
        awaitLoaded();
        assertSame(shops, page());
        assertEquals(shopCount, ((GridView) view(R.id.grd_shops)).getCount());
        TabLayout tabs = view(R.id.tab_categories);
        assertEquals(4, tabs.getTabCount());
        // The reused shops page keeps both its paged rows and its selected tab.
        assertEquals(1, tabs.getSelectedTabPosition());

        click(R.id.imgback);
        awaitLoaded();
        assertEquals("Departments", page().getTag());

        click(R.id.btnsearch);
        awaitLoaded();
        // The search button on the Search page opens SearchResult; row 1 of its grid is then
        // opened and left with Back.
        click(R.id.btnsearch_data);
        awaitLoaded();
        Fragment results = page();
        assertEquals("SearchResult", results.getTag());
        int resultCount = ((GridView) view(R.id.grdsearch_shops)).getCount();
        tapItem(R.id.grdsearch_shops, 1);
        awaitLoaded();
        assertEquals("ShopDetails", page().getTag());
        click(R.id.imgback);
        awaitLoaded();
        assertSame(results, page());
        assertEquals(resultCount, ((GridView) view(R.id.grdsearch_shops)).getCount());
        click(R.id.imgback);
        awaitLoaded();
        assertEquals("Search", page().getTag());

        // From Search back goes home, and from home it leaves the app.
        home.onBackPressed();
        awaitLoaded();
        assertEquals("Departments", page().getTag());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // On the department list Back finishes the activity, where on Search it went home.
        assertTrue(home.isFinishing());
    }

    @Test
    public void backFromAddProductGoesToMyShopOpenedBeforeOrNew() {
        newDevice();
        startHome();
        // Row 0 of the drawer takes a guest to Login; after signing in, relaunch follows the
        // splash back to a new home.
        drawer(0);
        logIn("owner", "owner123");
        relaunch();
        click(R.id.btn_add_product);
        awaitLoaded();
        assertEquals("AddProduct", page().getTag());
        click(R.id.imgback);
        awaitLoaded();
        Fragment myShop = page();
        // Back from AddProduct opens the owner's ProfileShop when none was open before.
        assertEquals("ProfileShop", myShop.getTag());
        assertEquals("Olaya Bakery", title());

        click(R.id.btn_add_product);
        awaitLoaded();
        click(R.id.imgback);
        awaitLoaded();
        // On the second time, Back returns the ProfileShop instance already open rather than a new
        // one.
        assertSame(myShop, page());
        assertEquals("Olaya Bakery", title());
    }

    // ---------------------------------------------------------------- helpers

    private void openShop(String name) {
        // Always builds a new home, opens department row 0 and pages the whole grid, so any of its
        // shops can be found by name before the title is checked.
        startHome();
        tapItem(R.id.lstdepartments, 0);
        awaitLoaded();
        pageToEnd(R.id.grd_shops);
        tapNamed(R.id.grd_shops, R.id.txt_shopname, name);
        awaitLoaded();
        assertEquals(name, title());
    }

    private String title() {
        // The title lives in the activity's toolbar, not in the page.
        return ((TextView) home.findViewById(R.id.lbl_page_title)).getText().toString();
    }

    /**
     * Taps the first row whose text equals the name. Only rows the adapter already holds are
     * scanned, so callers page the grid first; a missing name throws an AssertionError.
     */
    private void tapNamed(int listId, int textId, String name) {
        AdapterView<?> list = view(listId);
        for (int i = 0; i < list.getCount(); i++) {
            if (rowText(list, i, textId).equals(name)) {
                tapItem(listId, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Scrolls to the grid's end until no further page comes. */
    private void pageToEnd(int id) {
        // Scrolls and waits until a scroll brings no new rows: for example counts 6, 12, 14 and
        // then 14 end the loop after the fourth pass.
        int before;
        do {
            before = ((GridView) view(id)).getCount();
            scrollToEnd(id);
            awaitLoaded();
        } while (((GridView) view(id)).getCount() > before);
    }

    private static void selectTab(TabLayout tabs, int position) {
        ((View) tabs.getTabAt(position).getCustomView().getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String login(String user, String password) throws IOException {
        // Signs in through the backend and returns the accessToken that authorizes the owner's
        // calls.
        return backend("Login", null, "UsernameOrEmailAddress", user, "Password", password)
                .getAsJsonObject().get("accessToken").getAsString();
    }

    private static JsonArray wishlist(String device) throws IOException {
        // Returns the shops on the backend's wishlist for that device id.
        return backend("WishListByDevice", null, "RegisterationDevice", device).getAsJsonObject().get("shops").getAsJsonArray();
    }
}

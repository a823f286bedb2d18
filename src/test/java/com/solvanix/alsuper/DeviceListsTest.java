/*
 * Drives the app under Robolectric on a fresh device against a backend to check the cart, the shop
 * wishlist and the new-products wishlist from end to end. Each test starts a device and the home
 * frame, reaches pages by clicking or by placing detail fragments through small helpers, then
 * reads grid rows, totals and toasts. Grid rows are fetched through row, which waits until the
 * child view exists, and each server-bound action is followed by awaitLoaded or toastAfter before
 * anything is asserted. Two tests first create a shop of their own and its products through
 * backend calls; the others use product ids 11 and 13 and shop ids 2 and 3.
 */
package com.solvanix.alsuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvanix.alsuper.Fragments.ProductDetails_Fragment;
import com.solvanix.alsuper.Fragments.ShopDetails_Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** The device's cart, wishlist shops and new wishlist products. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListsTest extends AppTestBase {

    @Test
    public void cartShowsItsRowsAndTheTotalAndDeleteReloadsItUntilEmpty() {
        newDevice();
        startHome();
        openProduct(11);
        // Adds product 11 with the page's own button, so no colour or size is chosen; waiting for
        // the success toast keeps the next page from opening before the add is answered.
        toastAfter(() -> click(R.id.btn_product_add_to_cart), R.string.page_product_details_success_message);
        addToCart(13, "1", "2", "4");
        openCart();

        // Sourdough 1 x 12 with no colour or size, Sidr honey 4 x 120 in red, size M.
        assertEquals(2, ((AdapterView<?>) view(R.id.grd_cart_list)).getCount());
        assertEquals("Sourdough", cartText(0, R.id.txt_cart_product_name));
        View honey = row(R.id.grd_cart_list, 1);
        assertEquals("Sidr honey", cartText(1, R.id.txt_cart_product_name));
        // The colour chosen as id 1 shows as the swatch's solid background, compared here as an
        // ARGB int.
        assertEquals(0xFFE53935, ((ColorDrawable) honey.findViewById(R.id.txt_cart_product_color).getBackground()).getColor());
        assertEquals("M", cartText(1, R.id.txt_cart_product_size));
        assertEquals("4", cartText(1, R.id.txt_cart_product_count));
        assertEquals("120.0", cartText(1, R.id.txt_cart_product_price));
        assertNotNull(((ImageView) honey.findViewById(R.id.img_cart_product)).getDrawable());
        assertEquals(View.VISIBLE, view(R.id.layout_cart_total_price).getVisibility());
        // The total is 1 x 12 + 4 x 120 = 12 + 480 = 492.0.
        assertEquals("492.0", text(R.id.lbl_total_price_val));

        // Deleting row 0 removes Sourdough; the list reloads, so the count, the remaining row and
        // the total of 4 x 120 = 480.0 are read only after awaitLoaded.
        row(R.id.grd_cart_list, 0).findViewById(R.id.btn_delete_product_from_cart).performClick();
        awaitLoaded();
        assertEquals(string(R.string.page_cart_success_delete), toast());
        assertEquals(1, ((AdapterView<?>) view(R.id.grd_cart_list)).getCount());
        assertEquals("Sidr honey", cartText(0, R.id.txt_cart_product_name));
        assertEquals("480.0", text(R.id.lbl_total_price_val));

        // Deleting the last row must put the empty-cart message in place of the grid and hide the
        // total bar.
        row(R.id.grd_cart_list, 0).findViewById(R.id.btn_delete_product_from_cart).performClick();
        awaitLoaded();
        assertEquals(0, ((AdapterView<?>) view(R.id.grd_cart_list)).getCount());
        assertEquals(View.VISIBLE, view(R.id.txt_non_search_result).getVisibility());
        assertEquals(string(R.string.page_cart_empty_products), text(R.id.txt_non_search_result));
        assertEquals(View.GONE, view(R.id.layout_cart_total_price).getVisibility());
    }

    @Test
    public void cartPlusStopsAtTheQuantityMinusAtOneAndTheTotalFollows() {
        newDevice();
        startHome();
        // Honey (13) is added before Sourdough (11), and the cart shows it at row 0, as the
        // assertions below rely on.
        addToCart(13, "0", "0", "4");
        addToCart(11, "0", "0", "1");
        openCart();
        assertEquals("492.0", text(R.id.lbl_total_price_val));

        // Sidr honey has 5 in stock.
        tapCount(0, R.id.btn_increase_count);
        // One plus takes honey from 4 to 5, so the total becomes 5 x 120 + 12 = 612.0.
        assertEquals("5", cartText(0, R.id.txt_cart_product_count));
        assertEquals("612.0", text(R.id.lbl_total_price_val));
        // A second plus is ignored at the stock of 5, leaving the count and total unchanged.
        tapCount(0, R.id.btn_increase_count);
        assertEquals("5", cartText(0, R.id.txt_cart_product_count));
        assertEquals("612.0", text(R.id.lbl_total_price_val));

        // Minus on Sourdough at 1 keeps it at 1 rather than going to zero, so the total stays
        // 612.0.
        tapCount(1, R.id.btn_decrease_count);
        assertEquals("1", cartText(1, R.id.txt_cart_product_count));
        assertEquals("612.0", text(R.id.lbl_total_price_val));
        // Plus on Sourdough and minus on honey give 2 x 12 + 4 x 120 = 24 + 480 = 504.0.
        tapCount(1, R.id.btn_increase_count);
        tapCount(0, R.id.btn_decrease_count);
        assertEquals("2", cartText(1, R.id.txt_cart_product_count));
        assertEquals("4", cartText(0, R.id.txt_cart_product_count));
        assertEquals("504.0", text(R.id.lbl_total_price_val));
    }

    @Test
    public void addingAProductItsShopDeletedIsRefusedWithTheServersToast() throws Exception {
        // A shop made for this test with a random name, so the product it later loses belongs to
        // this test alone; owner goes as the second argument of the backend calls.
        String owner = newShop("Gone " + UUID.randomUUID());
        // The new product's id is read from the productId field of the reply.
        long product = backend("PostProductForShop", owner, "Id", 0, "NameAr", "Old stock", "NameEn", "Old stock",
                "Price", 3, "CategoryId", 9).getAsJsonObject().get("productId").getAsLong();
        newDevice();
        startHome();
        openProduct(product);
        // The product is deleted on the server after its details page has loaded, so the page
        // still offers add to cart for a product that no longer exists.
        backend("DeleteProductFromShop", owner, "ProductId", product);

        click(R.id.btn_product_add_to_cart);
        awaitLoaded();
        // The toast carries the server's own message rather than an app string, and the cart below
        // stays empty.
        assertEquals("This product does not exist", toast());
        openCart();
        assertEquals(string(R.string.page_cart_empty_products), text(R.id.txt_non_search_result));
    }

    @Test
    public void cartAndWishlistPagesClosedBeforeTheirAnswerLetItPass() {
        newDevice();
        // Each of the three buttons is tried on a freshly started home frame, all on the one
        // device.
        for (int button : new int[] {R.id.imgcart, R.id.btnwishlist, R.id.btnnewwishlistproducts}) {
            startHome();
            closeBeforeTheAnswer(() -> click(button));
        }
    }

    @Test
    public void wishlistListsTheHeartedShopsDeleteShowsTheRestAndATapOpensTheShop() {
        newDevice();
        startHome();
        heart(2);
        heart(3);
        click(R.id.btnwishlist);
        awaitLoaded();
        // Hearting shops 2 then 3 lists them in that order, named Green Basket and Sweet Corner.
        assertEquals(2, ((AdapterView<?>) view(R.id.grd_wishlist_shops)).getCount());
        assertEquals("Green Basket", wishlistName(0));
        assertEquals("Sweet Corner", wishlistName(1));

        // Row 1 opens the shop page with shop_id "3", the second shop hearted; awaitLoaded lets
        // that page finish before the wishlist is opened again.
        tapItem(R.id.grd_wishlist_shops, 1);
        assertTrue(page() instanceof ShopDetails_Fragment);
        assertEquals("3", page().getArguments().getString("shop_id"));
        awaitLoaded();

        click(R.id.btnwishlist);
        awaitLoaded();
        // Deleting row 0 removes Green Basket and reloads the list with Sweet Corner alone.
        row(R.id.grd_wishlist_shops, 0).findViewById(R.id.btn_delete_shop_from_wishlist).performClick();
        awaitLoaded();
        assertEquals(string(R.string.page_shop_delete_from_wishlist), toast());
        assertEquals(1, ((AdapterView<?>) view(R.id.grd_wishlist_shops)).getCount());
        assertEquals("Sweet Corner", wishlistName(0));

        // Removing the last shop must swap the grid for the empty-wishlist message.
        row(R.id.grd_wishlist_shops, 0).findViewById(R.id.btn_delete_shop_from_wishlist).performClick();
        awaitLoaded();
        assertEquals(0, ((AdapterView<?>) view(R.id.grd_wishlist_shops)).getCount());
        assertEquals(View.VISIBLE, view(R.id.txt_non_search_result).getVisibility());
        assertEquals(string(R.string.empty_shops_wishlist), text(R.id.txt_non_search_result));
    }

    @Test
    public void newWishlistProductsPageAtTheGridsEndUntilTheCountAndATapOpensTheProduct() throws Exception {
        // A shop of the test's own with 21 products: a first page of 15, then 5, then 1.
        String name = "Products " + UUID.randomUUID();
        String owner = newShop(name);
        for (int i = 0; i < 21; i++) {
            // Prices run from 1 to 21, so the last product posted, Item 20, costs 21.
            backend("PostProductForShop", owner, "Id", 0, "NameAr", "Item " + i, "NameEn", "Item " + i, "Price", i + 1, "CategoryId", 9);
        }
        // The random name makes the search find this shop, so the first result's id is taken as
        // its id.
        long shop = backend("SearchResult", null, "ShopName", name).getAsJsonObject().getAsJsonArray("shops").get(0).getAsJsonObject().get("id").getAsLong();
        newDevice();
        startHome();
        // Before any shop is hearted the page shows only the empty message.
        click(R.id.btnnewwishlistproducts);
        awaitLoaded();
        assertEquals(View.VISIBLE, view(R.id.txt_non_search_result).getVisibility());
        assertEquals(string(R.string.empty_shop_products_wishlist), text(R.id.txt_non_search_result));

        heart(shop);
        click(R.id.btnnewwishlistproducts);
        awaitLoaded();
        AdapterView<?> grid = view(R.id.grd_wishlist_products);
        assertEquals(View.GONE, view(R.id.txt_non_search_result).getVisibility());
        assertEquals(15, grid.getCount());
        // The first page's adapter is kept to check below that later pages are added to it.
        Adapter firstPage = grid.getAdapter();
        scrollToEnd(R.id.grd_wishlist_products);
        awaitLoaded();
        assertEquals(20, ((AdapterView<?>) view(R.id.grd_wishlist_products)).getCount());
        // The next page goes into the same adapter, so the grid stays where it was scrolled to.
        assertSame(firstPage, ((AdapterView<?>) view(R.id.grd_wishlist_products)).getAdapter());
        scrollToEnd(R.id.grd_wishlist_products);
        awaitLoaded();
        assertEquals(21, ((AdapterView<?>) view(R.id.grd_wishlist_products)).getCount());
        // At 21, the shop's full count, another scroll to the end must not bring up the loading
        // panel.
        scrollToEnd(R.id.grd_wishlist_products);
        assertEquals(View.GONE, home.findViewById(R.id.loadingPanel).getVisibility());

        // Newest first: the last one posted leads, the first one ends the list.
        grid = view(R.id.grd_wishlist_products);
        // Item 20, posted last, leads the grid and its price is 20 + 1 = 21.0.
        assertEquals("Item 20", rowText(grid, 0, R.id.txt_wishlist_product_name));
        assertReadable(grid, 0, R.id.txt_wishlist_product_name, R.id.txt_wishlist_product_price);
        assertReadable(grid, 1, R.id.txt_wishlist_product_name, R.id.txt_wishlist_product_price);
        assertEquals("21.0", rowText(grid, 0, R.id.txt_wishlist_product_price));
        // Tapping the first product opens its details page, whose title is the product's name.
        tapItem(R.id.grd_wishlist_products, 0);
        assertTrue(page() instanceof ProductDetails_Fragment);
        awaitLoaded();
        assertEquals("Item 20", ((TextView) home.findViewById(R.id.lbl_page_title)).getText().toString());
    }

    /**
     * Opens a product's details page directly by placing the fragment with product_id as a string
     * argument, then waits for it to load.
     */
    private void openProduct(long id) {
        Fragment details = new ProductDetails_Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("product_id", String.valueOf(id));
        details.setArguments(bundle);
        home.replace_fragment(details, "ProductDetails");
        awaitLoaded();
    }

    /** Product details' add to cart, with a colour, a size and a count. */
    private void addToCart(long id, String colorId, String sizeId, String count) {
        openProduct(id);
        // Calls the fragment's add_product_to_cart with the ids as strings instead of clicking,
        // then waits for the success toast.
        toastAfter(() -> ((ProductDetails_Fragment) page()).add_product_to_cart(home, colorId, sizeId, count),
                R.string.page_product_details_success_message);
    }

    private void openCart() {
        // Goes through the home button first so the cart icon is clicked from the home page
        // whatever page was showing.
        click(R.id.btn_home);
        awaitLoaded();
        click(R.id.imgcart);
        awaitLoaded();
    }

    /** The shop page's heart on the action bar. */
    private void heart(long shopId) {
        Fragment details = new ShopDetails_Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("shop_id", String.valueOf(shopId));
        details.setArguments(bundle);
        ((ShopDetails_Fragment) details).set_Is_Old_Fragment(false);
        home.replace_fragment(details, "ShopDetails");
        awaitLoaded();
        // The next step runs only after the add-to-wishlist toast appears.
        toastAfter(() -> click(R.id.imgwishlist), R.string.page_shop_add_to_wishlist);
    }

    private void toastAfter(Runnable action, int id) {
        // The toast count is taken before the action so a toast shown earlier cannot end the wait;
        // the text checked is then the latest toast's.
        int shown = ShadowToast.shownToastCount();
        action.run();
        await(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(string(id), toast());
    }

    /** The row the grid shows at the position. */
    private View row(int id, int position) {
        // Rows appear only after layout, so this waits until getChildAt returns one; getChildAt
        // indexes the grid's child views, which match adapter positions only while the grid sits
        // at its top.
        await(() -> ((AdapterView<?>) view(id)).getChildAt(position) != null);
        return ((AdapterView<?>) view(id)).getChildAt(position);
    }

    private String cartText(int position, int textId) {
        return ((TextView) row(R.id.grd_cart_list, position).findViewById(textId)).getText().toString();
    }

    private String wishlistName(int position) {
        return ((TextView) row(R.id.grd_wishlist_shops, position).findViewById(R.id.txt_wishlist_shop_name)).getText().toString();
    }

    private void tapCount(int position, int buttonId) {
        // Clicks the row's plus or minus button without waiting, as the tests read the new count
        // right after.
        row(R.id.grd_cart_list, position).findViewById(buttonId).performClick();
    }
}

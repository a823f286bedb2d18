/*
 * Exercises view adapters, the login request and the multi-line text field directly rather than
 * through a screen flow. The adapters are built on the home activity with hand-made spinner items.
 * Their rows are inflated with getView into a throwaway LinearLayout parent so each label can be
 * read, and the helpers item, row and swatch shorten that. The login test watches the progress
 * dialog close, then looks for its request in server.log, found in the directory of the file named
 * by the jdk.net.hosts.file property.
 */
package com.solvanix.alsuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvanix.alsuper.Adapters.definition_adapter;
import com.solvanix.alsuper.Adapters.gallery_adapter;
import com.solvanix.alsuper.Adapters.myshop_product_adapter;
import com.solvanix.alsuper.Adapters.product_adapter;
import com.solvanix.alsuper.Adapters.product_definition_adapter;
import com.solvanix.alsuper.Adapters.shop_adapter;
import com.solvanix.alsuper.Adapters.spinner_adapter_without_icon;
import com.solvanix.alsuper.Models.ApiMyShopProductDto;
import com.solvanix.alsuper.Models.ApiShopDto;
import com.solvanix.alsuper.Models.ApiShopProductDto;
import com.solvanix.alsuper.Models.ApiSpinnerDto;
import com.solvanix.alsuper.Requests.Request_Login;
import com.solvanix.alsuper.ViewFiles.Custom_TextMultiLine;

import cc.cloudist.acplibrary.ACProgressFlower;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

/** The parts callers use: the adapters no screen uses yet, Request_Login and the multi-line field. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest extends AppTestBase {

    /**
     * Builds a spinner item where only the type and the value matter; the id 0, the empty name and
     * the false flag are fixed. In the tests below type 6 values render as colour swatches and
     * type 5 values as text.
     */
    private static ApiSpinnerDto item(int type, String value) {
        ApiSpinnerDto item = new ApiSpinnerDto(0, "", false, type);
        item.setValue(value);
        return item;
    }

    private static TextView row(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    /**
     * Reads a label's background colour, or 0 when the background is null or not a plain
     * ColorDrawable, so a row without a swatch compares as 0.
     */
    private static int swatch(TextView label) {
        return label.getBackground() instanceof ColorDrawable ? ((ColorDrawable) label.getBackground()).getColor() : 0;
    }

    @Test
    public void definitionAdaptersShowTextValuesAndColourSwatches() {
        newDevice();
        startHome();
        LinearLayout parent = new LinearLayout(home);
        ArrayList<ApiSpinnerDto> items = new ArrayList<>(Arrays.asList(
                item(5, "XL"), item(6, "#00FF00"), item(1, "Riyadh")));

        // definition_adapter shows type 5 as text and paints type 6 as a swatch with no text. It
        // leaves any other type blank with no background. For example, #00FF00 becomes the opaque
        // colour 0xFF00FF00.
        definition_adapter definitions = new definition_adapter(home, items);
        TextView size = row(definitions.getView(0, null, parent), R.id.lbl_definition_name);
        TextView colour = row(definitions.getView(1, null, parent), R.id.lbl_definition_name);
        TextView other = row(definitions.getView(2, null, parent), R.id.lbl_definition_name);
        assertEquals("XL", size.getText().toString());
        assertEquals(0xFF00FF00, swatch(colour));
        assertEquals("", colour.getText().toString());
        assertEquals("", other.getText().toString());
        assertNull(other.getBackground());

        // product_definition_adapter matches on types 5 and 6 but also shows the type 1 value as
        // plain text.
        product_definition_adapter products = new product_definition_adapter(home, items);
        assertEquals("XL", row(products.getView(0, null, parent), R.id.lbl_definition_value).getText().toString());
        assertEquals(0xFF00FF00, swatch(row(products.getView(1, null, parent), R.id.lbl_definition_value)));
        assertEquals("Riyadh", row(products.getView(2, null, parent), R.id.lbl_definition_value).getText().toString());
    }

    /**
     * Closed and drop-down rows behave the same. Row 0 keeps its text although its type is 6, row
     * 1's colour becomes a swatch, and the type 5 value stays text. The closed view also carries
     * an arrow image with a background.
     */
    @Test
    public void spinnerWithoutIconShowsValuesSwatchesAfterTheFirstRowAndTheArrow() {
        newDevice();
        startHome();
        LinearLayout parent = new LinearLayout(home);
        ArrayList<ApiSpinnerDto> items = new ArrayList<>(Arrays.asList(
                item(6, "Colour"), item(6, "#0000FF"), item(5, "M")));
        ArrayAdapter<ApiSpinnerDto> spinner = new spinner_adapter_without_icon(home, items);
        for (boolean open : new boolean[] {false, true}) {
            View[] rows = new View[3];
            for (int i = 0; i < 3; i++) {
                // The same three expectations are checked once for getView and once for
                // getDropDownView.
                rows[i] = open ? spinner.getDropDownView(i, null, parent) : spinner.getView(i, null, parent);
            }
            assertEquals("Colour", row(rows[0], R.id.lbl_spinner_name).getText().toString());
            assertEquals(0xFF0000FF, swatch(row(rows[1], R.id.lbl_spinner_name)));
            assertEquals("M", row(rows[2], R.id.lbl_spinner_name).getText().toString());
        }
        assertNotNull(spinner.getView(2, null, parent).findViewById(R.id.img_spinner_arrow).getBackground());
    }

    /**
     * Binding a row loads the single picture link into img_avatar. The 64-pixel bitmap must have
     * transparent top corners but an opaque bottom-left corner and centre, so only the top corners
     * are rounded.
     */
    @Test
    public void galleryRowShowsThePictureWithRoundedTopCorners() {
        newDevice();
        startHome();
        ArrayList<String> links = new ArrayList<>(Arrays.asList("https://shop-images.example/Files/products/product_gray.png"));
        gallery_adapter gallery = new gallery_adapter(links, home);
        RecyclerView list = new RecyclerView(home);
        list.setLayoutManager(new LinearLayoutManager(home));
        assertEquals(1, gallery.getItemCount());
        // createViewHolder and bindViewHolder are RecyclerView.Adapter's public entry points,
        // which call the adapter's own create and bind methods.
        gallery_adapter.MyViewHolder holder = gallery.createViewHolder(list, 0);
        gallery.bindViewHolder(holder, 0);
        Bitmap picture = ((BitmapDrawable) ((ImageView) holder.itemView.findViewById(R.id.img_avatar)).getDrawable()).getBitmap();
        assertEquals(64, picture.getWidth());
        assertEquals(0, Color.alpha(picture.getPixel(0, 0)));
        assertEquals(0, Color.alpha(picture.getPixel(63, 0)));
        assertEquals(255, Color.alpha(picture.getPixel(0, 63)));
        assertEquals(255, Color.alpha(picture.getPixel(32, 32)));
    }

    /**
     * Needs no activity, only the application context. Each update method swaps in the given list,
     * so the count follows the latest list whether it grows, shrinks or empties.
     */
    @Test
    public void shopAndProductAdaptersFollowTheListOfTheirLastUpdate() {
        ApiShopDto one = new ApiShopDto();
        ApiShopDto two = new ApiShopDto();
        shop_adapter shops = new shop_adapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(one)));
        shops.update_shop_adapter(new ArrayList<>(Arrays.asList(one, two)));
        assertEquals(2, shops.getCount());
        // assertSame shows the adapter returns the very object from the new list.
        assertSame(two, shops.getItem(1));

        ApiShopProductDto product = new ApiShopProductDto();
        product_adapter products = new product_adapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(product, product)));
        products.update_product_adapter(new ArrayList<>(Arrays.asList(product)));
        assertEquals(1, products.getCount());

        ApiMyShopProductDto mine = new ApiMyShopProductDto();
        myshop_product_adapter myProducts = new myshop_product_adapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(mine)));
        myProducts.update_product_adapter(new ArrayList<ApiMyShopProductDto>());
        assertEquals(0, myProducts.getCount());
    }

    /**
     * User_Login shows an ACProgressFlower dialog while it posts and closes it once the answer
     * arrives; the test waits for the close before reading the log.
     */
    @Test
    public void userLoginPostsHomeToTheGivenBaseUrlBehindTheProgressDialog() throws Exception {
        newDevice();
        startHome();
        // Eight random hex characters make the path unique, so the log line found below can only
        // come from this call.
        String base = "https://shop-api.example/api/login" + UUID.randomUUID().toString().substring(0, 8) + "/";
        HashMap<String, Object> params = new HashMap<>();
        params.put("Lang", "ar");
        new Request_Login().User_Login(base, home, params);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ACProgressFlower);
        assertTrue(dialog.isShowing());
        await(() -> !dialog.isShowing());
        File log = new File(new File(System.getProperty("jdk.net.hosts.file")).getParentFile(), "server.log");
        // The expected line is the base without its scheme, followed by Home and a 200 status,
        // since User_Login posts to the given base with Home appended.
        String posted = "POST " + base.substring("https://".length()) + "Home -> 200";
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains(posted));
    }

    /**
     * Opinion and suggestion message fields are both Custom_TextMultiLine. Each must hold the very
     * Typeface object that createFromAsset returns for the light font. Each must also have a white
     * GradientDrawable background with 4dp corners.
     */
    @Test
    public void multiLineFieldsOfOpinionAndSuggestionsTakeTheAssetFontAndTheirBackground() {
        newDevice();
        startHome();
        Typeface font = Typeface.createFromAsset(home.getAssets(), "fonts/ge_ss_light.ttf");
        drawer(4);
        awaitLoaded();
        Custom_TextMultiLine opinion = view(R.id.txt_share_opinion);
        // The opinion field is kept from the earlier page and checked after the suggestions page
        // has replaced it.
        drawer(9);
        Custom_TextMultiLine message = view(R.id.txtmessage);
        for (Custom_TextMultiLine field : new Custom_TextMultiLine[] {opinion, message}) {
            assertSame(font, field.getTypeface());
            GradientDrawable background = (GradientDrawable) field.getBackground();
            assertEquals(Color.WHITE, background.getColor().getDefaultColor());
            // 4dp in pixels is 4 times the display density, for example 4.0 at density 1 or 8.0 at
            // density 2, compared within 0.01.
            assertEquals(4 * home.getResources().getDisplayMetrics().density, background.getCornerRadius(), 0.01f);
        }
    }
}

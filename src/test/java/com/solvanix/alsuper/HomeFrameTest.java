/*
 * Checks the home frame as a guest on a fresh device: the drawer's titles, which page and
 * action-bar items show, how the bottom buttons are highlighted, and the city dialog from the
 * location icon. assertButton reads a button's background colour and the resource its icon came
 * from, so a highlight is checked as a pink-red background with a white icon.
 */
package com.solvanix.alsuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solvanix.alsuper.Fragments.Departments_Fragment;
import com.solvanix.alsuper.Fragments.Search_Fragment;
import com.solvanix.alsuper.Requests.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home frame: drawer titles, bottom buttons and the action bar's city choice. */
@RunWith(RobolectricTestRunner.class)
public class HomeFrameTest extends AppTestBase {

    /** The bottom button's background colour and icon. */
    private void assertButton(int id, int colour, int icon) {
        ImageButton button = view(id);
        // The colour is resolved from resources and compared with the background's ColorDrawable;
        // the icon is matched by the drawable resource id Robolectric records it was created from.
        assertEquals(home.getResources().getColor(colour), ((ColorDrawable) button.getBackground()).getColor());
        assertEquals(icon, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void guestHomeFrameShowsLoginFirstDepartmentsAndTheHighlightedHomeButton() {
        newDevice();
        startHome();
        RecyclerView menu = (RecyclerView) home.findViewById(R.id.RecyclerView);
        int[] titles = {R.string.page_login, R.string.menu1, R.string.menu2, R.string.menu3, R.string.menu4,
                R.string.menu5, R.string.menu6, R.string.menu7, R.string.menu8, R.string.menu9};
        // A guest sees ten entries, login first and then menu1 to menu9, each checked against its
        // string.
        assertEquals(titles.length, menu.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(string(titles[i]), drawerTitle(i));
        }
        assertEquals(View.GONE, view(R.id.btn_add_product).getVisibility());
        assertTrue(page() instanceof Departments_Fragment);
        assertEquals(string(R.string.app_name), text(R.id.lbl_page_title));
        assertEquals(View.VISIBLE, view(R.id.imglocation).getVisibility());
        assertEquals(View.GONE, view(R.id.imgback).getVisibility());
        // Home is the highlighted button at start, pink red with the white icon, while search is
        // grey with its normal icon.
        assertButton(R.id.btn_home, R.color.colorPinkRed, R.drawable.home_white);
        assertButton(R.id.btnsearch, R.color.colorGrayBlack, R.drawable.search);

        click(R.id.btnsearch);
        awaitLoaded();
        assertTrue(page() instanceof Search_Fragment);
        // After the tap the highlight moves to search and the other bottom buttons are grey.
        assertButton(R.id.btnsearch, R.color.colorPinkRed, R.drawable.search_white);
        assertButton(R.id.btn_home, R.color.colorGrayBlack, R.drawable.home_gray);
        assertButton(R.id.btnwishlist, R.color.colorGrayBlack, R.drawable.wishlist);
        assertButton(R.id.btnnewwishlistproducts, R.color.colorGrayBlack, R.drawable.newwishlistproducts);
    }

    @Test
    public void cityButtonListsTheCitiesWithTheStoredOneTickedAndStoresTheTappedOne() {
        newDevice();
        // The stored city id 2 must tick the second row, index 1.
        Prefs.setDefaults("user_city_id", "2", RuntimeEnvironment.getApplication());
        startHome();
        click(R.id.imglocation);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView cities = (ListView) dialog.findViewById(R.id.lst_cities);
        // The city list fills in after the dialog opens, so the test waits for its adapter.
        await(() -> cities.getAdapter() != null);
        assertEquals(3, cities.getCount());
        String[] names = {"Riyadh", "Jeddah", "Dammam"};
        for (int i = 0; i < names.length; i++) {
            // Rows are built straight from the adapter rather than read from the laid-out list, so
            // every row is checked whether shown or not.
            View row = cities.getAdapter().getView(i, null, cities);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.txt_city_name)).getText().toString());
            if (i == 1) {
                assertNotNull(row.findViewById(R.id.img_done).getBackground());
            } else {
                assertNull(row.findViewById(R.id.img_done).getBackground());
            }
        }

        // Tapping the third row, Dammam, stores id "3" and closes the dialog.
        cities.performItemClick(cities.getAdapter().getView(2, null, cities), 2, 2);
        assertEquals("3", Prefs.getDefaults("user_city_id", home));
        assertFalse(dialog.isShowing());
    }
}

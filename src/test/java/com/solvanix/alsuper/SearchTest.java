/*
 * Checks the search form and its results against seeded shops and shops the test creates itself.
 * Each test opens the form with btnsearch, sets the name, region and department, and submits. It
 * then reads the arguments handed to the results page and the names shown in the result grid
 * through shopNames. A stored user city narrows the regions offered. The results grid loads
 * further pages when scrolled to its end, until every match is shown.
 */
package com.solvanix.alsuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvanix.alsuper.Fragments.SearchResult_Fragment;
import com.solvanix.alsuper.Fragments.ShopDetails_Fragment;
import com.solvanix.alsuper.Models.ApiDepartmentDto;
import com.solvanix.alsuper.Models.ApiRegionDto;
import com.solvanix.alsuper.Requests.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The search form and search results, on the stand-in's seeded shops and shops of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {

    /**
     * Both spinners count a placeholder first entry. The chosen Olaya and Food reach the results
     * page as the id strings "1" and "1", and the single letter filters names.
     */
    @Test
    public void searchFormFillsItsSpinnersAndTheResultsHonourNameRegionAndDepartment() {
        newDevice();
        startHome();
        click(R.id.btnsearch);
        awaitLoaded();

        // Placeholders first, then every region (no city chosen) and every department.
        Spinner regions = view(R.id.dplregions);
        Spinner departments = view(R.id.dpldepartments);
        assertEquals(1 + 7, regions.getCount());
        assertEquals(1 + 4, departments.getCount());
        assertEquals(string(R.string.search_region), ((TextView) regions.getSelectedView().findViewById(R.id.lbl_region_name)).getText().toString());
        assertEquals(string(R.string.search_department), ((ApiDepartmentDto) departments.getSelectedItem()).getName());

        type(R.id.txtsearchname, "y");
        // position() finds an entry by its name, so the test does not rely on spinner order.
        regions.setSelection(position(regions, "Olaya"));
        departments.setSelection(position(departments, "Food"));
        click(R.id.btnsearch_data);
        assertTrue(page() instanceof SearchResult_Fragment);
        // The results page takes its search entirely from these string arguments, numeric ids
        // included.
        Bundle arguments = page().getArguments();
        assertEquals("y", arguments.getString("search_text"));
        assertEquals("1", arguments.getString("search_region"));
        assertEquals("1", arguments.getString("search_department"));
        awaitLoaded();

        // "y" in Olaya and Food: Honey House; not Sweet Corner (name), Daily Greens (region) or
        // Style Lane (department).
        List<String> names = shopNames();
        assertTrue(names.toString(), names.contains("Honey House"));
        assertFalse(names.contains("Sweet Corner"));
        assertFalse(names.contains("Daily Greens"));
        assertFalse(names.contains("Style Lane"));
        assertEquals(View.GONE, view(R.id.txt_non_search_result).getVisibility());

        // A tap opens that shop.
        int honey = names.indexOf("Honey House");
        // Tapping the row opens shop details with that shop's id in the arguments; awaitLoaded
        // lets the details load finish before the test ends.
        tapItem(R.id.grdsearch_shops, honey);
        assertTrue(page() instanceof ShopDetails_Fragment);
        assertEquals("6", page().getArguments().getString("shop_id"));
        awaitLoaded();
    }

    @Test
    public void theStoredCityNarrowsTheRegionsAndTheResults() {
        newDevice();
        // Stored before startHome so the form builds its region list for city 1: three regions
        // behind the placeholder, the first being Olaya.
        Prefs.setDefaults("user_city_id", "1", RuntimeEnvironment.getApplication());
        startHome();
        click(R.id.btnsearch);
        awaitLoaded();
        Spinner regions = view(R.id.dplregions);
        assertEquals(1 + 3, regions.getAdapter().getCount());
        assertEquals("Olaya", ((ApiRegionDto) regions.getAdapter().getItem(1)).getName());

        // Any region of Riyadh, Fashion: Style Lane, not Little Steps (Jeddah) or Honey House (Food).
        Spinner departments = view(R.id.dpldepartments);
        departments.setSelection(position(departments, "Fashion"));
        click(R.id.btnsearch_data);
        // Only the department is chosen and the region stays on its placeholder, so the search
        // spans every region of the stored city while Fashion, id "2", filters the rest.
        assertEquals("2", page().getArguments().getString("search_department"));
        awaitLoaded();
        List<String> names = shopNames();
        assertTrue(names.toString(), names.contains("Style Lane"));
        assertFalse(names.contains("Little Steps"));
        assertFalse(names.contains("Honey House"));
    }

    @Test
    public void resultsPageAtTheGridsEndUntilTheCountAndShowTheEmptyText() throws Exception {
        // 22 shops of the test's own: a first page of 15, then 6, then 1.
        String name = "Pager " + UUID.randomUUID().toString().substring(0, 8);
        for (int i = 0; i < 22; i++) {
            newShop(name + " " + i);
        }
        newDevice();
        startHome();
        search(name);
        AdapterView<?> grid = view(R.id.grdsearch_shops);
        assertEquals(15, grid.getCount());

        // Each scroll to the end asks for the next page, so the count goes 15, 21, 22, and the
        // last row is the shop created last.
        scrollToEnd(R.id.grdsearch_shops);
        awaitLoaded();
        assertEquals(21, grid.getCount());
        scrollToEnd(R.id.grdsearch_shops);
        awaitLoaded();
        assertEquals(22, grid.getCount());
        assertEquals(name + " 21", shopNames().get(21));

        // All are there: the end asks for nothing more.
        scrollToEnd(R.id.grdsearch_shops);
        // With every match shown, reaching the end starts no load, so the panel stays gone and the
        // count is unchanged.
        assertEquals(View.GONE, home.findViewById(R.id.loadingPanel).getVisibility());
        assertEquals(22, grid.getCount());

        // A random name matches nothing, so the empty-result text shows and the grid has no rows.
        search("no such shop " + UUID.randomUUID());
        assertEquals(View.VISIBLE, view(R.id.txt_non_search_result).getVisibility());
        assertEquals(string(R.string.empty_search_shops_list), text(R.id.txt_non_search_result));
        assertEquals(0, ((AdapterView<?>) view(R.id.grdsearch_shops)).getCount());
    }

    /**
     * Opens the form, types only a name and waits for the results; region and department stay on
     * their placeholders.
     */
    private void search(String name) {
        click(R.id.btnsearch);
        awaitLoaded();
        type(R.id.txtsearchname, name);
        click(R.id.btnsearch_data);
        awaitLoaded();
    }

    /**
     * Items are region or department models, and any other type would fail the cast; an absent
     * name throws AssertionError so that a typo fails clearly.
     */
    private static int position(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            Object item = spinner.getAdapter().getItem(i);
            String itemName = item instanceof ApiRegionDto ? ((ApiRegionDto) item).getName() : ((ApiDepartmentDto) item).getName();
            if (name.equals(itemName)) {
                return i;
            }
        }
        throw new AssertionError(name + " not in the spinner");
    }

    /** The names the result rows show. */
    private List<String> shopNames() {
        AdapterView<?> grid = view(R.id.grdsearch_shops);
        List<String> names = new ArrayList<>();
        // Reads every row of the adapter by position, so its count drives the loop, not the rows
        // on screen.
        for (int i = 0; i < grid.getCount(); i++) {
            names.add(rowText(grid, i, R.id.txt_shopname));
        }
        return names;
    }
}

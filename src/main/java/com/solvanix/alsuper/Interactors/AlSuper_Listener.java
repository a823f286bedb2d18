package com.solvanix.alsuper.Interactors;

import android.view.View;

/**
 * Lets a list row report back to the page that holds it.
 */
public interface AlSuper_Listener {

    // a row's button was pressed; result is the id of the row's item
    void callback(View view, String result);

    // a row's count changed
    void update_count(View view, long product_id, int new_count);
}

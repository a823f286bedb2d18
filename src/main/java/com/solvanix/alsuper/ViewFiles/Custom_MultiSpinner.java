package com.solvanix.alsuper.ViewFiles;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.solvanix.alsuper.Models.ApiSpinnerDto;

import java.util.ArrayList;

/**
 * Spinner that lets several items be ticked in a dialog. It shows the names of the ticked items,
 * or the given text when none is ticked. Items with id 0 are the placeholders the pages put
 * first, so they are neither listed nor returned.
 */
public class Custom_MultiSpinner extends Spinner {

    private String default_text;
    private ArrayList<ApiSpinnerDto> all_items;

    public Custom_MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        default_text = "";
        all_items = new ArrayList<ApiSpinnerDto>();
    }

    // set the items, the ones already selected stay ticked
    public void setItems(String text, ArrayList<ApiSpinnerDto> items) {
        default_text = text;
        all_items = new ArrayList<ApiSpinnerDto>();
        for (ApiSpinnerDto data : items) {
            if (data.getId() != 0)
                all_items.add(data);
        }
        show_selected_text();
    }

    // the ticked items
    public ArrayList<ApiSpinnerDto> get_selected_items() {
        ArrayList<ApiSpinnerDto> selected_items = new ArrayList<ApiSpinnerDto>();
        for (ApiSpinnerDto data : all_items) {
            if (data.getSelected())
                selected_items.add(data);
        }
        return selected_items;
    }

    @Override
    public boolean performClick() {
        if (all_items.size() == 0)
            return true;

        String[] names = new String[all_items.size()];
        boolean[] checked = new boolean[all_items.size()];
        for (int i = 0; i < all_items.size(); i++) {
            names[i] = all_items.get(i).getName();
            checked[i] = all_items.get(i).getSelected();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                all_items.get(which).setSelected(isChecked);
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                show_selected_text();
            }
        });
        builder.show();
        return true;
    }

    // show the ticked names, or the default text
    private void show_selected_text() {
        String text = "";
        for (ApiSpinnerDto data : get_selected_items()) {
            if (text.length() > 0)
                text += ", ";
            text += data.getName();
        }
        if (text.length() == 0)
            text = default_text;

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, new String[]{text});
        setAdapter(adapter);
    }
}

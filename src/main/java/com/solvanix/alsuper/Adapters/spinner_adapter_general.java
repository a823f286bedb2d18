/*
 * Adapts a list of ApiSpinnerDto items for a Spinner. The closed spinner shows the selected item's
 * name beside an arrow and an icon picked by the item's type code, and each drop-down row shows
 * only the name. Both views read the list passed to the constructor by the position the Spinner
 * asks for, so that list must still hold that position when the view is built.
 */
package com.solvanix.alsuper.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvanix.alsuper.Models.ApiSpinnerDto;
import com.solvanix.alsuper.R;

import java.util.ArrayList;

public class spinner_adapter_general extends ArrayAdapter<ApiSpinnerDto> {
    private final Context context;
    /**
     * Holds the same list reference that the constructor gives to ArrayAdapter, so the adapter and
     * both view methods see the same items.
     */
    private final ArrayList<ApiSpinnerDto> all_list;

    public spinner_adapter_general(Context context, ArrayList<ApiSpinnerDto> _all_list) {
        super(context, R.layout.spinner_region, _all_list);
        this.context = context;
        all_list = _all_list;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Drop-down rows inflate the shared spinner_item layout on each call and set only the name
        // label, with no icon or arrow.
        View rowView = inflater.inflate(R.layout.spinner_item, parent, false);
        TextView lbl_spinner_name = (TextView) rowView.findViewById(R.id.lbl_spinner_name);
        lbl_spinner_name.setText(all_list.get(position).getName());
        return rowView;
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call and convertView is not reused, which is what the
        // ViewHolder lint suppression above covers.
        View rowView = inflater.inflate(R.layout.spinner_general, parent, false);
        TextView lbl_spinner_name = (TextView) rowView.findViewById(R.id.lbl_spinner_name);
        lbl_spinner_name.setText(all_list.get(position).getName());
        ImageView img_spinner_right = (ImageView) rowView.findViewById(R.id.img_spinner_right);
        ImageView img_spinner_arrow = (ImageView) rowView.findViewById(R.id.img_spinner_arrow);
        img_spinner_arrow.setBackgroundResource(R.drawable.arrow);
        // Type codes 1 through 6 each select one icon drawable, so type 3, for example, gets the
        // department drawable. An item with any other type gets no background set on the
        // right-hand image here.
        if (all_list.get(position).getType() == 1) {//city
            img_spinner_right.setBackgroundResource(R.drawable.select_city);
        }
        if (all_list.get(position).getType() == 2) {//region
            img_spinner_right.setBackgroundResource(R.drawable.region);
        }
        if (all_list.get(position).getType() == 3) {//department
            img_spinner_right.setBackgroundResource(R.drawable.department);
        }
        if (all_list.get(position).getType() == 4) {//category
            img_spinner_right.setBackgroundResource(R.drawable.select_category);
        }
        if (all_list.get(position).getType() == 5) {//avaliable sizes
            img_spinner_right.setBackgroundResource(R.drawable.avaliable_sizes);
        }
        if (all_list.get(position).getType() == 6) {//avaliable colors
            img_spinner_right.setBackgroundResource(R.drawable.avaliable_colors);
        }
        return rowView;
    }
}

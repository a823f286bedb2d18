/*
 * Adapts a list of ApiRegionDto items for a Spinner, showing each region's name in both the closed
 * spinner and its drop-down. The two views use different layouts and label ids. Both read the name
 * from the list given to the constructor, at the requested position.
 */
package com.solvanix.alsuper.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvanix.alsuper.Models.ApiRegionDto;
import com.solvanix.alsuper.R;

import java.util.ArrayList;

public class spinner_adapter_region extends ArrayAdapter<ApiRegionDto> {
    private final Context context;
    private final ArrayList<ApiRegionDto> all_regions;

    public spinner_adapter_region(Context context, ArrayList<ApiRegionDto> _all_regions) {
        super(context, R.layout.spinner_region, _all_regions);
        this.context = context;
        all_regions = _all_regions;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Drop-down rows use the shared spinner_item layout and its lbl_spinner_name label.
        View rowView = inflater.inflate(R.layout.spinner_item, parent, false);
        TextView lbl_spinner_name = (TextView) rowView.findViewById(R.id.lbl_spinner_name);
        lbl_spinner_name.setText(all_regions.get(position).getName());
        return rowView;
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The closed spinner uses spinner_region, whose label has its own id, lbl_region_name. A
        // fresh view is inflated on each call.
        View rowView = inflater.inflate(R.layout.spinner_region, parent, false);
        TextView lbl_region_name = (TextView) rowView.findViewById(R.id.lbl_region_name);
        lbl_region_name.setText(all_regions.get(position).getName());
        return rowView;
    }
}

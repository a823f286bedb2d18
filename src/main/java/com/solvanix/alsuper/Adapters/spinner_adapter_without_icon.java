/*
 * Adapts ApiSpinnerDto items for a Spinner that shows each item's value rather than its name, with
 * no type icon. getView and getDropDownView apply the same rule to each row. A type-6 item past
 * position 0 becomes a colour swatch made by parsing its value as a colour, and every other row
 * shows the value as text. The closed view also sets an arrow image, and the drop-down row does
 * not.
 */
package com.solvanix.alsuper.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvanix.alsuper.Models.ApiSpinnerDto;
import com.solvanix.alsuper.R;

import java.util.ArrayList;

public class spinner_adapter_without_icon extends ArrayAdapter<ApiSpinnerDto> {
    private final Context context;
    private final ArrayList<ApiSpinnerDto> all_list_data;

    public spinner_adapter_without_icon(Context context, ArrayList<ApiSpinnerDto> _all_list_data) {
        super(context, R.layout.spinner_department, _all_list_data);
        this.context = context;
        all_list_data = _all_list_data;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.spinner_item, parent, false);
        TextView lbl_spinner_name = (TextView) rowView.findViewById(R.id.lbl_spinner_name);
        // Only a type-6 item at position 1 or later is drawn differently. A type-6 item at
        // position 0 falls through to the else branch and shows its value as text.
        if (all_list_data.get(position).getType() == 5) {
            lbl_spinner_name.setText(all_list_data.get(position).getValue());
        } else if (all_list_data.get(position).getType() == 6 && position > 0) {
            // Color.parseColor accepts strings such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException for anything else. The label text is left unset, so the row
            // shows only the colour.
            lbl_spinner_name.setBackgroundColor(Color.parseColor(all_list_data.get(position).getValue()));
        } else {
            lbl_spinner_name.setText(all_list_data.get(position).getValue());
        }
        return rowView;
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.spinner_general_without_icon, parent, false);
        TextView lbl_spinner_name = (TextView) rowView.findViewById(R.id.lbl_spinner_name);
        if (all_list_data.get(position).getType() == 5) {
            lbl_spinner_name.setText(all_list_data.get(position).getValue());
        } else if (all_list_data.get(position).getType() == 6 && position > 0) {
            lbl_spinner_name.setBackgroundColor(Color.parseColor(all_list_data.get(position).getValue()));
        } else {
            lbl_spinner_name.setText(all_list_data.get(position).getValue());
        }
        ImageView img_spinner_arrow = (ImageView) rowView.findViewById(R.id.img_spinner_arrow);
        img_spinner_arrow.setBackgroundResource(R.drawable.arrow);
        return rowView;
    }
}

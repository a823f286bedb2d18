/*
 * Shows ApiSpinnerDto values in row_product_definition rows, as a colour swatch for type 6 and as
 * text for every other type.
 */
package com.solvanix.alsuper.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvanix.alsuper.Models.ApiSpinnerDto;
import com.solvanix.alsuper.R;

import java.util.ArrayList;

public class product_definition_adapter extends ArrayAdapter<ApiSpinnerDto> {
    private final Context context;
    private ArrayList<ApiSpinnerDto> _all_spinner_data;

    public product_definition_adapter(Context context, ArrayList<ApiSpinnerDto> all_spinner_data) {
        // getView inflates row_product_definition itself, so the layout given to the superclass is
        // not what the rows use.
        super(context, R.layout.row_department, all_spinner_data);
        this.context = context;
        this._all_spinner_data = all_spinner_data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_product_definition, parent, false);
        TextView lbl_definition_value = (TextView) rowView.findViewById(R.id.lbl_definition_value);
        // Type 6 values are colours, such as "#0000FF", painted as the label's background with no
        // text. Every other type shows its value as text.
        if (this._all_spinner_data.get(position).getType() == 6) {
            lbl_definition_value.setBackgroundColor(Color.parseColor(this._all_spinner_data.get(position).getValue()));
        } else {
            lbl_definition_value.setText(this._all_spinner_data.get(position).getValue());
        }
        return rowView;
    }
}

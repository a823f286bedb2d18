/*
 * Shows ApiSpinnerDto values in row_definition rows, either as text or as a colour swatch,
 * depending on each item's type.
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

public class definition_adapter extends ArrayAdapter<ApiSpinnerDto> {
    private final Context context;
    private ArrayList<ApiSpinnerDto> _all_spinner_data;

    public definition_adapter(Context context, ArrayList<ApiSpinnerDto> all_spinner_data) {
        super(context, R.layout.row_shop, all_spinner_data);
        this.context = context;
        this._all_spinner_data = all_spinner_data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_definition, parent, false);
        TextView lbl_definition_name = (TextView) rowView.findViewById(R.id.lbl_definition_name);
        // Type 5 shows the value as text. Type 6 parses the value as a colour, such as "#00FF00",
        // and paints it as the label's background with no text. Any other type leaves the label
        // blank.
        if (this._all_spinner_data.get(position).getType() == 5) {
            lbl_definition_name.setText(this._all_spinner_data.get(position).getValue());
        } else if (this._all_spinner_data.get(position).getType() == 6) {
            lbl_definition_name.setBackgroundColor(Color.parseColor(this._all_spinner_data.get(position).getValue()));
        }
        return rowView;
    }
}

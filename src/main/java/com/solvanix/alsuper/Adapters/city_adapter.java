/*
 * Lists cities from ApiCityDto items, one row_city row each, and puts the done image on any row
 * whose id matches the city id stored in Prefs under Constants.user_city_id.
 */
package com.solvanix.alsuper.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvanix.alsuper.Models.ApiCityDto;
import com.solvanix.alsuper.R;
import com.solvanix.alsuper.Requests.Constants;
import com.solvanix.alsuper.Requests.Prefs;

import java.util.ArrayList;

public class city_adapter extends ArrayAdapter<ApiCityDto> {
    private final Context context;
    private ArrayList<ApiCityDto> _all_cities_data;
    String default_city;

    public city_adapter(Context context, ArrayList<ApiCityDto> all_cities_data) {
        super(context, R.layout.row_department, all_cities_data);
        // Read once at construction, so a later change to the stored city shows only in a new
        // adapter.
        this.default_city = Prefs.getDefaults(Constants.user_city_id, context);
        this.context = context;
        this._all_cities_data = all_cities_data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getView inflates row_city itself, so the layout passed to the superclass is not the one
        // these rows show.
        View rowView = inflater.inflate(R.layout.row_city, parent, false);
        ImageView img_done = (ImageView) rowView.findViewById(R.id.img_done);
        TextView txt_city_name = (TextView) rowView.findViewById(R.id.txt_city_name);
        txt_city_name.setText(this._all_cities_data.get(position).Name);
        // Ids are compared as text: id 12 becomes "12" and must equal the stored string exactly.
        // Rows that don't match keep the layout's own image.
        String current_city = new Long(this._all_cities_data.get(position).getId()).toString();
        if (this.default_city.equals(current_city)) {
            img_done.setBackgroundResource(R.drawable.done);
        }
        return rowView;
    }
}

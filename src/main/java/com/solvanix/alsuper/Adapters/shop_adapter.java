/*
 * Shows ApiShopDto items as row_shop rows with the shop's name and an image from the shops folder.
 * update_shop_adapter swaps in a new list and redraws. getCount and getItem read that field, so
 * positions always refer to the current list rather than to the one the superclass kept from the
 * constructor.
 */
package com.solvanix.alsuper.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvanix.alsuper.Models.ApiShopDto;
import com.solvanix.alsuper.R;
import com.solvanix.alsuper.Requests.Prefs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class shop_adapter extends ArrayAdapter<ApiShopDto> {
    private final Context context;
    private ArrayList<ApiShopDto> _all_shop_data;

    public shop_adapter(Context context, ArrayList<ApiShopDto> all_shop_data) {
        super(context, R.layout.row_shop, all_shop_data);
        this.context = context;
        this._all_shop_data = all_shop_data;
    }

    public void update_shop_adapter(ArrayList<ApiShopDto> all_shop_data) {
        // Stores the given list by reference, with no copy. notifyDataSetChanged makes the
        // ListView ask again for the count and the rows.
        this._all_shop_data = all_shop_data;
        notifyDataSetChanged();
    }

    // Rows come from the list that the last update handed in.
    @Override
    public int getCount() {
        return this._all_shop_data.size();
    }

    @Override
    public ApiShopDto getItem(int position) {
        return this._all_shop_data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_shop, parent, false);
        // getCount follows the current list, so the guard below always passes.
        if (position < this._all_shop_data.size()) {
            TextView txt_shopname = (TextView) rowView.findViewById(R.id.txt_shopname);
            txt_shopname.setText(this._all_shop_data.get(position).Name);
            ImageView imgshop = (ImageView) rowView.findViewById(R.id.imgshop);
            // The image link is the shops folder path plus the item's Avatar file name.
            String link = "https://shop-images.example/Files/shops/" + this._all_shop_data.get(position).Avatar;
            // The cached copy is dropped first. If the rounded-corner helper throws, Picasso loads
            // the image with its default caching.
            Picasso.with(this.context).invalidate(link);
            try {
                imgshop.setImageBitmap(Prefs.getRoundedCornerBitmap(this.context, link, 10.0f, true, true, false, false));
            } catch (Exception e) {
                Picasso.with(this.context).load(link).into(imgshop);
            }
        }
        return rowView;
    }
}

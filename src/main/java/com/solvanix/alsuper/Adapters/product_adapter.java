/*
 * Shows ApiShopProductDto items as row_product rows with name, price plus the currency string, and
 * an image from the products folder. update_product_adapter swaps in a new list and redraws.
 * getCount and getItem read that swapped field rather than the list the superclass kept from the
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

import com.solvanix.alsuper.Models.ApiShopProductDto;
import com.solvanix.alsuper.R;
import com.solvanix.alsuper.Requests.Prefs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class product_adapter extends ArrayAdapter<ApiShopProductDto> {
    private final Context context;
    private ArrayList<ApiShopProductDto> _all_product_data;

    public product_adapter(Context context, ArrayList<ApiShopProductDto> all_product_data) {
        super(context, R.layout.row_product, all_product_data);
        this.context = context;
        this._all_product_data = all_product_data;
    }

    public void update_product_adapter(ArrayList<ApiShopProductDto> all_product_data) {
        // Keeps the given list by reference. notifyDataSetChanged makes the ListView ask again for
        // the count and the rows.
        this._all_product_data = all_product_data;
        notifyDataSetChanged();
    }

    // Rows come from the list that the last update handed in.
    @Override
    public int getCount() {
        return this._all_product_data.size();
    }

    @Override
    public ApiShopProductDto getItem(int position) {
        return this._all_product_data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_product, parent, false);
        TextView txt_product_name = (TextView) rowView.findViewById(R.id.txt_product_name);
        txt_product_name.setText(this._all_product_data.get(position).getName());
        TextView txt_product_price = (TextView) rowView.findViewById(R.id.txt_product_price);
        // Unlike the myshop adapter, the price is printed with its own toString and no conversion
        // to double. It is followed by two spaces and the currency string.
        txt_product_price.setText(this._all_product_data.get(position).getPrice().toString() + "  " + this.context.getResources().getString(R.string.currency));
        ImageView img_product = (ImageView) rowView.findViewById(R.id.img_product);
        String link = "https://shop-images.example/Files/products/" + this._all_product_data.get(position).getAvatar();
        // The cached copy is dropped first. If the rounded-corner helper throws, Picasso loads the
        // image with its default caching.
        Picasso.with(this.context).invalidate(link);
        try {
            img_product.setImageBitmap(Prefs.getRoundedCornerBitmap(this.context, link, 10.0f, true, true, false, false));
        } catch (Exception e) {
            Picasso.with(this.context).load(link).into(img_product);
        }
        return rowView;
    }
}

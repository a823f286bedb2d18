/*
 * Shows ApiMyShopProductDto items as row_myshop_product rows with name, price plus the currency
 * string, orders count and an image. update_product_adapter swaps in a new list and redraws.
 * getCount and getItem read that field rather than the superclass's stored list, which still holds
 * the constructor's list. That is why a swapped list is what the ListView sees.
 */
package com.solvanix.alsuper.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvanix.alsuper.Models.ApiMyShopProductDto;
import com.solvanix.alsuper.R;
import com.solvanix.alsuper.Requests.Prefs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class myshop_product_adapter extends ArrayAdapter<ApiMyShopProductDto> {
    private final Context context;
    private ArrayList<ApiMyShopProductDto> _all_product_data;

    public myshop_product_adapter(Context context, ArrayList<ApiMyShopProductDto> all_product_data) {
        super(context, R.layout.row_product, all_product_data);
        this.context = context;
        this._all_product_data = all_product_data;
    }

    /**
     * Replaces the list reference without copying and calls notifyDataSetChanged, so the ListView
     * asks again for the count and the rows.
     */
    public void update_product_adapter(ArrayList<ApiMyShopProductDto> all_product_data) {
        this._all_product_data = all_product_data;
        notifyDataSetChanged();
    }

    // Rows come from the list that the last update handed in.
    @Override
    public int getCount() {
        return this._all_product_data.size();
    }

    @Override
    public ApiMyShopProductDto getItem(int position) {
        return this._all_product_data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_myshop_product, parent, false);
        TextView txt_product_name = (TextView) rowView.findViewById(R.id.txt_myshop_product_name);
        txt_product_name.setText(this._all_product_data.get(position).getName());
        TextView txt_product_price = (TextView) rowView.findViewById(R.id.txt_myshop_product_price);
        // The price is converted to a double and printed, followed by two spaces and the currency
        // string. A price of 12.5 shows as "12.5  " and then that string.
        txt_product_price.setText(new Double(this._all_product_data.get(position).getPrice().doubleValue()).toString() + "  " + this.context.getResources().getString(R.string.currency));
        TextView txt_myshop_product_cart_count = (TextView) rowView.findViewById(R.id.txt_myshop_product_cart_count);
        // The orders count is printed as a whole number, so 3 shows as "3".
        txt_myshop_product_cart_count.setText(new Long(this._all_product_data.get(position).getOrdersCount()).toString());
        ImageView img_product = (ImageView) rowView.findViewById(R.id.img_myshop_product);
        String link = "https://shop-images.example/Files/products/" + this._all_product_data.get(position).getAvatar();
        // Any cached copy of the link is dropped first. If the rounded-corner helper throws,
        // Picasso loads the image with its default caching, unlike the cart and department
        // adapters.
        Picasso.with(this.context).invalidate(link);
        try {
            img_product.setImageBitmap(Prefs.getRoundedCornerBitmap(this.context, link, 10.0f, true, true, false, false));
        } catch (Exception e) {
            Picasso.with(this.context).load(link).into(img_product);
        }
        return rowView;
    }
}

/*
 * Adapts a list of ApiShopProductDto products into wishlist rows showing the name, the price and
 * an avatar image fetched from the server. Unlike the shop wishlist rows, these rows carry no
 * button or listener, so the adapter only displays data. Rows alternate between two styles by
 * position.
 */
package com.solvanix.alsuper.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvanix.alsuper.Models.ApiShopProductDto;
import com.solvanix.alsuper.R;
import com.solvanix.alsuper.Requests.Prefs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class wishlist_product_adapter extends ArrayAdapter<ApiShopProductDto> {
    private final Context context;
    private ArrayList<ApiShopProductDto> _all_products;
    Fragment fragment;

    public wishlist_product_adapter(Context context, ArrayList<ApiShopProductDto> all_products) {
        super(context, R.layout.row_shop, all_products);
        this.context = context;
        _all_products = all_products;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_product_whishlist, parent, false);
        TextView txt_wishlist_product_name = (TextView) rowView.findViewById(R.id.txt_wishlist_product_name);
        txt_wishlist_product_name.setText(_all_products.get(position).getName());
        TextView txt_wishlist_product_price = (TextView) rowView.findViewById(R.id.txt_wishlist_product_price);
        // The price passes through Double.toString, so a price of 12.5 shows as "12.5" and 10
        // shows as "10.0". No currency symbol or fixed number of decimal places is added.
        txt_wishlist_product_price.setText(new Double(_all_products.get(position).getPrice()).toString());
        ImageView imgproduct = (ImageView) rowView.findViewById(R.id.wishlist_product_image);
        String link = "https://shop.example/Files/products/" + _all_products.get(position).getAvatar();
        // The image URL uses a products path instead of the shops path. A rounded bitmap is tried
        // first, and if that throws, Picasso loads the plain image from the same URL.
        try {
            imgproduct.setImageBitmap(Prefs.getRoundedCornerBitmap(context, link, 10, false, true, false, true));
        } catch (Exception e) {
            Picasso.with(context).load(link).into(imgproduct);
        }
        LinearLayout wishlist_product_linear_layout = (LinearLayout) rowView.findViewById(R.id.wishlist_product_linear_layout);
        // Even positions get the plain gray rounded background with white name text, and odd
        // positions get the shadowed variant with black text. The price label keeps its layout
        // colour either way.
        if (position % 2 == 0) {
            wishlist_product_linear_layout.setBackgroundResource(R.drawable.shap_gray_radius10);
            txt_wishlist_product_name.setTextColor(Color.WHITE);
        } else {
            wishlist_product_linear_layout.setBackgroundResource(R.drawable.shap_gray_shadow_radius10);
            txt_wishlist_product_name.setTextColor(Color.BLACK);
        }
        return rowView;
    }

}

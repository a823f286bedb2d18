/*
 * Adapts a list of ApiShopDto shops into wishlist rows, each with the shop's name, a delete button
 * and an avatar image loaded from the server. Pressing delete passes the shop's id to the
 * AlSuper_Listener given to the constructor, and that listener decides what removal means. Rows
 * alternate between two background and text-colour styles by position.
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

import com.solvanix.alsuper.Interactors.AlSuper_Listener;
import com.solvanix.alsuper.Models.ApiShopDto;
import com.solvanix.alsuper.R;
import com.solvanix.alsuper.Requests.Prefs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class wishlist_adapter extends ArrayAdapter<ApiShopDto> {
    private final Context context;
    private ArrayList<ApiShopDto> _all_shop_data;
    private final AlSuper_Listener mylistener;
    Fragment fragment;

    public wishlist_adapter(Context context, ArrayList<ApiShopDto> all_shop_data, AlSuper_Listener _mylistener) {
        super(context, R.layout.row_shop, all_shop_data);
        this.context = context;
        _all_shop_data = all_shop_data;
        mylistener = _mylistener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_shop_whishlist, parent, false);
        TextView txt_shopname = (TextView) rowView.findViewById(R.id.txt_wishlist_shop_name);
        txt_shopname.setText(_all_shop_data.get(position).getName());
        //حذف المتجر من المفضلة
        ImageView btn_delete_shop_from_wishlist = (ImageView) rowView.findViewById(R.id.btn_delete_shop_from_wishlist);
        // The click handler captures the final position and reads the list when clicked, so it
        // reports whichever shop sits at that position at that moment. The listener receives the
        // clicked view and the id as a decimal string; for example, id 42 becomes "42".
        btn_delete_shop_from_wishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mylistener.callback(v, new Long(_all_shop_data.get(position).getId()).toString());
            }
        });
        ImageView imgshop = (ImageView) rowView.findViewById(R.id.wishlist_shop_image);
        // The avatar file name is appended to a fixed shops path on the server.
        String link = "https://shop.example/Files/shops/" + _all_shop_data.get(position).getAvatar();
        // The rounded-corner bitmap is tried first. If that call throws anything, Picasso loads
        // the same URL into the image view without rounding.
        try {
            imgshop.setImageBitmap(Prefs.getRoundedCornerBitmap(context, link, 10, false, true, false, true));
        } catch (Exception e) {
            Picasso.with(context).load(link).into(imgshop);
        }
        LinearLayout wishlist_linear_layout = (LinearLayout) rowView.findViewById(R.id.wishlist_linear_layout);
        // Even positions (0, 2, 4 and so on) get the shop-cell background and white name text. Odd
        // positions get the description background and black text.
        if (position % 2 == 0) {
            wishlist_linear_layout.setBackgroundResource(R.drawable.shap_shop_cell);
            txt_shopname.setTextColor(Color.WHITE);
        } else {
            wishlist_linear_layout.setBackgroundResource(R.drawable.shap_shop_description);
            txt_shopname.setTextColor(Color.BLACK);
        }
        return rowView;
    }

}

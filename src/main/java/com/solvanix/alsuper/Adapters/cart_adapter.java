/*
 * Builds each shopping-cart row from an ApiCartDetailsDto list: product name, a colour swatch,
 * size, count and price, a product image, and delete and plus/minus controls. User actions do not
 * change the list here. They go out through the AlSuper_Listener given to the constructor:
 * callback reports a removal and update_count reports a new count. Rows alternate between two
 * backgrounds with matching text colours, chosen by whether the position is even or odd.
 */
package com.solvanix.alsuper.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvanix.alsuper.Interactors.AlSuper_Listener;
import com.solvanix.alsuper.Models.ApiCartDetailsDto;
import com.solvanix.alsuper.R;
import com.solvanix.alsuper.Requests.Prefs;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class cart_adapter extends ArrayAdapter<ApiCartDetailsDto> {
    private final Context context;
    /**
     * Same list that is handed to the superclass; every handler reads its item by the row's
     * position in this list.
     */
    private ArrayList<ApiCartDetailsDto> _all_cart_data;
    Fragment fragment;
    /**
     * Receives the delete and count-change events from every row's click handlers.
     */
    private final AlSuper_Listener mylistener;

    public cart_adapter(Context context, ArrayList<ApiCartDetailsDto> all_cart_data, AlSuper_Listener _mylistener) {
        super(context, R.layout.row_shop, all_cart_data);
        this.context = context;
        this._all_cart_data = all_cart_data;
        this.mylistener = _mylistener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not read, so each row starts from
        // the layout's defaults before the colours below are applied.
        View rowView = inflater.inflate(R.layout.row_cart, parent, false);
        final TextView txt_cart_product_name = (TextView) rowView.findViewById(R.id.txt_cart_product_name);
        txt_cart_product_name.setText(this._all_cart_data.get(position).getProductName());
        final TextView txt_cart_product_color = (TextView) rowView.findViewById(R.id.txt_cart_product_color);
        // The colour field carries no text; the colour shows as the field's background instead. An
        // empty colour name keeps the layout's background. Any other value must be a string
        // Color.parseColor accepts, such as "#FF0000".
        txt_cart_product_color.setText("");
        if (!this._all_cart_data.get(position).getColorName().equals("")) {
            txt_cart_product_color.setBackgroundColor(Color.parseColor(this._all_cart_data.get(position).getColorName()));
        }
        TextView txt_cart_product_size = (TextView) rowView.findViewById(R.id.txt_cart_product_size);
        txt_cart_product_size.setText(this._all_cart_data.get(position).getSizeName());
        final TextView txt_cart_product_count = (TextView) rowView.findViewById(R.id.txt_cart_product_count);
        // The count shown here is the value the plus and minus buttons later parse and change.
        txt_cart_product_count.setText(new Integer(this._all_cart_data.get(position).getCount()).toString());
        final TextView txt_cart_product_price = (TextView) rowView.findViewById(R.id.txt_cart_product_price);
        txt_cart_product_price.setText(new Double(this._all_cart_data.get(position).getPrice().doubleValue()).toString());
        ImageView btn_delete_product_from_cart = (ImageView) rowView.findViewById(R.id.btn_delete_product_from_cart);
        btn_delete_product_from_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The product id is passed as its decimal string, so id 42 is sent as "42".
                cart_adapter.this.mylistener.callback(view, new Long(cart_adapter.this._all_cart_data.get(position).getProductId()).toString());
            }
        });
        ImageView img_cart_product = (ImageView) rowView.findViewById(R.id.img_cart_product);
        String link = "https://shop-images.example/Files/products/" + this._all_cart_data.get(position).getProductAvatar();
        // Dropping Picasso's cached entry for this link comes first. If the rounded-corner helper
        // throws, Picasso loads the plain image with both memory and disk caches skipped.
        Picasso.with(this.context).invalidate(link);
        try {
            img_cart_product.setImageBitmap(Prefs.getRoundedCornerBitmap(this.context, link, 10.0f, false, true, false, true));
        } catch (Exception e) {
            Picasso.with(this.context).load(link).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(img_cart_product);
        }
        LinearLayout linear_layout_cart = (LinearLayout) rowView.findViewById(R.id.linear_layout_cart);
        TextView lbl_cart_product_color = (TextView) rowView.findViewById(R.id.lbl_cart_product_color);
        TextView lbl_cart_product_size = (TextView) rowView.findViewById(R.id.lbl_cart_product_size);
        TextView lbl_cart_x = (TextView) rowView.findViewById(R.id.lbl_cart_x);
        // Rows alternate colours. Even positions get shap_shop_cell with white text. Odd positions
        // get shap_shop_description with black text.
        if (position % 2 == 0) {
            linear_layout_cart.setBackgroundResource(R.drawable.shap_shop_cell);
            txt_cart_product_name.setTextColor(Color.WHITE);
            txt_cart_product_color.setTextColor(Color.WHITE);
            txt_cart_product_size.setTextColor(Color.WHITE);
            txt_cart_product_count.setTextColor(Color.WHITE);
            txt_cart_product_price.setTextColor(Color.WHITE);
            lbl_cart_product_color.setTextColor(Color.WHITE);
            lbl_cart_product_size.setTextColor(Color.WHITE);
            lbl_cart_x.setTextColor(Color.WHITE);
        } else {
            linear_layout_cart.setBackgroundResource(R.drawable.shap_shop_description);
            txt_cart_product_name.setTextColor(Color.BLACK);
            txt_cart_product_color.setTextColor(Color.BLACK);
            txt_cart_product_size.setTextColor(Color.BLACK);
            txt_cart_product_count.setTextColor(Color.BLACK);
            txt_cart_product_price.setTextColor(Color.BLACK);
            lbl_cart_product_color.setTextColor(Color.BLACK);
            lbl_cart_product_size.setTextColor(Color.BLACK);
            lbl_cart_x.setTextColor(Color.BLACK);
        }
        final Button btn_increase_count = (Button) rowView.findViewById(R.id.btn_increase_count);
        btn_increase_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String current_count = txt_cart_product_count.getText().toString();
                // Reads the count from the text field rather than the list, so repeated taps build
                // on each other. It rises only while below getQuantity: with a quantity of 5, a
                // shown 4 becomes 5 and update_count receives 5, and a further tap does nothing.
                // The list item's own count is not changed here.
                if (new Integer(current_count).intValue() < cart_adapter.this._all_cart_data.get(position).getQuantity()) {
                    int current_count_val = new Integer(current_count).intValue() + 1;
                    txt_cart_product_count.setText(new Integer(current_count_val).toString());
                    cart_adapter.this.mylistener.update_count(view, cart_adapter.this._all_cart_data.get(position).getProductId(), current_count_val);
                }
            }
        });
        final Button btn_decrease_count = (Button) rowView.findViewById(R.id.btn_decrease_count);
        btn_decrease_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String current_count = txt_cart_product_count.getText().toString();
                // The count never drops below 1. A shown 3 becomes 2 and update_count receives 2,
                // while a shown 1 is left as it is; taking an item out goes through the delete
                // button instead.
                if (new Integer(current_count).intValue() > 1) {
                    int current_count_val = new Integer(current_count).intValue() - 1;
                    txt_cart_product_count.setText(new Integer(current_count_val).toString());
                    cart_adapter.this.mylistener.update_count(view, cart_adapter.this._all_cart_data.get(position).getProductId(), current_count_val);
                }
            }
        });
        return rowView;
    }
}

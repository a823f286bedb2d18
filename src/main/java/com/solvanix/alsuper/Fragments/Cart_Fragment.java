/*
 * Displays the current cart in a grid with a running total, and lets the user delete items or
 * change counts. onAttach keeps the host activity. onCreateView wires the views, takes the token
 * and device id from Activity_Home and enqueues Get_CartList. That callback fills all_products and
 * builds a cart_adapter, which reports back through AlSuper_Listener. callback sends a
 * DeleteFromCart request whose answer is the whole remaining cart, while update_count changes
 * counts locally and only recalculates the total. The callbacks of both requests hide the shared
 * loading bar that was shown before the request.
 */
package com.solvanix.alsuper.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvanix.alsuper.Adapters.cart_adapter;
import com.solvanix.alsuper.Controllers.Activity_Home;
import com.solvanix.alsuper.Interactors.AlSuper_Listener;
import com.solvanix.alsuper.Models.ApiCartDetailsDto;
import com.solvanix.alsuper.Models.GetCartOutput;
import com.solvanix.alsuper.R;
import com.solvanix.alsuper.Requests.APIS;
import com.solvanix.alsuper.Requests.Async_Class;
import com.solvanix.alsuper.Requests.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Cart_Fragment extends Fragment implements AlSuper_Listener {
    /**
     * Set in onAttach. Every call into Activity_Home casts it, so the fragment must be hosted by
     * that activity.
     */
    Activity activity;
    GridView grd_cart_list;
    TextView  txt_non_search_result,lbl_total_price_val;
    LinearLayout layout_cart_total_price;
    String mAccessToken,reg_device;
    /**
     * Working copy of the cart. update_count edits it in place and calculate_total_price sums it.
     */
    ArrayList<ApiCartDetailsDto> all_products;
    /**
     * True while a load or delete request is in flight.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        ((Activity_Home) activity).set_action_bar("cart",getResources().getString(R.string.page_cart));

        initalize_controls(view);
        // Token and device id must be set before load_cart, which copies them into the header
        // and body.
        mAccessToken = ((Activity_Home) activity).get_Access_token(mAccessToken,getActivity());
        reg_device = ((Activity_Home) activity).get_Registeration_Device(getActivity());
        // load_cart only enqueues the call and returns "" at once. The grid is filled later,
        // in the callback.
        new Async_Class().execute(load_cart(getActivity()));
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored before onCreateView runs, which already uses it for the action bar.
        this.activity = activity;
    }

    // initalize the controls
    public void initalize_controls(View view) {
        grd_cart_list = (GridView) view.findViewById(R.id.grd_cart_list);
        txt_non_search_result = (TextView) view.findViewById(R.id.txt_non_search_result);
        // The empty-cart message and the total start hidden until the first response decides which
        // one to show.
        txt_non_search_result.setVisibility(View.GONE);

        layout_cart_total_price = (LinearLayout) view.findViewById(R.id.layout_cart_total_price);
        layout_cart_total_price.setVisibility(View.GONE);
        lbl_total_price_val = (TextView) view.findViewById(R.id.lbl_total_price_val);


        // A fresh list for each view, so the append in load_cart starts from empty each time the
        // view is created.
        all_products = new ArrayList<>();

        ((Activity_Home) activity).show_loading_bar();

    }

    // load the cart products
    public String load_cart(final Context context) {
        // While the page is shown, the flag is cleared again on every outcome: success, error text,
        // error status and network failure.
        loading = true;

        // Request body: language, device id and the fixed DeviceType "2". The bearer header
        // carries the token.
        final HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("Lang", Constants.Default_language);
        jsonParams.put("RegisterationDevice", reg_device);
        jsonParams.put("DeviceType", "2");



        String base_url = "https://api.shop.example/api/store/";
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();

        String _mAccessToken = "Bearer " + mAccessToken;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(base_url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        Call<GetCartOutput> conn = retrofit.create(APIS.class).Get_CartList(jsonParams, "application/json", _mAccessToken);
        conn.enqueue(new Callback<GetCartOutput>() {
            @Override
            public void onResponse(Call<GetCartOutput> call, Response<GetCartOutput> response) {
                // Once the fragment is detached its views and resources are no longer usable, so
                // only the loading bar is hidden, through the stored activity.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                if (response.isSuccessful()) {
                    GetCartOutput response_model = response.body();
                    // The error counts as absent when it is empty, the literal "null", or null.
                    // Any other text is shown as a toast.
                    if ("".equals(response_model.geterror()) || "null".equals(response_model.geterror()) || response_model.geterror() == null) {

                        // Appends rather than replaces, relying on the list emptied in
                        // initalize_controls.
                        all_products.addAll(response_model.getProducts());
                        if (all_products.size() > 0) {
                            // Passing this fragment lets each grid cell call callback and
                            // update_count.
                            cart_adapter adapter = new cart_adapter(getActivity().getApplicationContext(), all_products, Cart_Fragment.this);
                            grd_cart_list.setAdapter(adapter);
                            txt_non_search_result.setText("");
                            txt_non_search_result.setVisibility(View.GONE);

                            // Shows and fills the total row. An empty cart skips this, so the row
                            // stays hidden from initalize_controls.
                            calculate_total_price();
                        } else {
                            txt_non_search_result.setText(getResources().getString(R.string.page_cart_empty_products));
                            txt_non_search_result.setVisibility(View.VISIBLE);
                        }
                        loading = false;
                    } else {
                        loading = false;
                        // Shows the server's own error text.
                        Toast.makeText(context.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // API Fails
                    Toast.makeText(context.getApplicationContext(),  getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                    loading = false;
                }
                ((Activity_Home) activity).hide_loading_bar();

            }

            @Override
            public void onFailure(Call<GetCartOutput> call, Throwable t) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                loading = false;
                Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                ((Activity_Home) activity).hide_loading_bar();
            }

        });

        return "";
    }

    // delete the current item from the cart
    public String delete_from_cart(final Context context, String produc_id) {
        loading = true;

        // Same body as load_cart plus ProductId, the id string received from the grid cell.
        final HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("Lang", Constants.Default_language);
        jsonParams.put("RegisterationDevice", reg_device);
        jsonParams.put("DeviceType", "2");
        jsonParams.put("ProductId", produc_id);


        String base_url = "https://api.shop.example/api/store/";
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();

        String _mAccessToken = "Bearer " + mAccessToken;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(base_url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        Call<GetCartOutput> conn = retrofit.create(APIS.class).DeleteFromCart(jsonParams, "application/json", _mAccessToken);
        conn.enqueue(new Callback<GetCartOutput>() {
            @Override
            public void onResponse(Call<GetCartOutput> call, Response<GetCartOutput> response) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                if (response.isSuccessful()) {
                    GetCartOutput response_model = response.body();
                    if ("".equals(response_model.geterror()) || "null".equals(response_model.geterror()) || response_model.geterror() == null) {
                        // The server returns the cart as it is after the deletion, so the list is
                        // replaced rather than appended to.
                        all_products  = new ArrayList<>();
                        all_products.addAll(response_model.getProducts());
                        // The adapter is rebuilt even for an empty list, so the deleted cell
                        // disappears from the grid.
                        cart_adapter adapter = new cart_adapter(getActivity().getApplicationContext(), all_products, Cart_Fragment.this);
                        grd_cart_list.setAdapter(adapter);

                        if (all_products.size() > 0) {
                            txt_non_search_result.setText("");
                            txt_non_search_result.setVisibility(View.GONE);
                        } else {
                            txt_non_search_result.setText(getResources().getString(R.string.page_cart_empty_products));
                            txt_non_search_result.setVisibility(View.VISIBLE);
                        }

                        // Also hides the total row when the last item was removed.
                        calculate_total_price();

                        loading = false;
                        // The success toast appears only after the new cart is shown.
                        Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.page_cart_success_delete), Toast.LENGTH_LONG).show();
                    } else {
                        loading = false;
                        Toast.makeText(context.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // API Fails
                    Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                    loading = false;
                }
                ((Activity_Home) activity).hide_loading_bar();

            }

            @Override
            public void onFailure(Call<GetCartOutput> call, Throwable t) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                loading = false;
                Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                ((Activity_Home) activity).hide_loading_bar();
            }

        });

        return "";
    }


    // delete the product chosen in the grid cell
    @Override
    public void callback(View view, String result) {
        ((Activity_Home) activity).show_loading_bar();
        // result is the product id string reported by the adapter. The loading bar is shown here
        // because delete_from_cart does not show it.
        this.delete_from_cart(getActivity(), result);
    }

    // update the cart product count
    @Override
    public void update_count(View view, long product_id,int new_count)
    {

        // Every entry with a matching id is updated. Nothing is sent to the server, so the change
        // lives only in all_products.
        for(ApiCartDetailsDto data : all_products)
        {
            if(data.getProductId() == product_id ) {
                data.setCount(new_count);
            }
        }

        // The total is recalculated from all_products after the new count is stored.
        this.calculate_total_price();
    }

    // calculate the value of the total price
    public void calculate_total_price()
    {
        // An empty list hides the total row instead of showing 0.
        if (all_products.size() > 0) {
            layout_cart_total_price.setVisibility(View.VISIBLE);
            double total_price = 0;
            for(ApiCartDetailsDto data : all_products) {
                // Example: an item priced 3 with count 2 and one priced 10 with count 1 give 3*2 +
                // 10*1 = 16.
                total_price = total_price + (data.getPrice() * data.getCount());
            }
            // Double.toString formats the sum, so 16 shows as "16.0", and very large or very small
            // sums switch to exponent form.
            lbl_total_price_val.setText(new Double(total_price).toString());
        } else {
            layout_cart_total_price.setVisibility(View.GONE);
        }
    }
}

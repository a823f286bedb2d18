/*
 * Shows the user's saved shops in a grid, fetched from the server and refreshed after each
 * removal. onCreateView binds the controls and shows the loading bar. It then reads the access
 * token and device registration from the hosting Activity_Home and fires send_request with no shop
 * id. The asynchronous reply replaces all_shops, and show_wishlist rebuilds the adapter. A row
 * press reaches callback, which shows the loading bar again and sends the same request with that
 * shop id, so the server deletes the shop and answers with the remaining list. A tap on a grid
 * item opens ShopDetails_Fragment for that shop.
 */
package com.solvanix.alsuper.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvanix.alsuper.Adapters.wishlist_adapter;
import com.solvanix.alsuper.Controllers.Activity_Home;
import com.solvanix.alsuper.Interactors.AlSuper_Listener;
import com.solvanix.alsuper.Models.ApiShopDto;
import com.solvanix.alsuper.Models.GetSearchResultOutput;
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

public class Wishlist_Fragment extends Fragment implements AlSuper_Listener {
    /**
     * The host passed to onAttach. It is cast to Activity_Home for the action bar, the tokens, the
     * loading bar and fragment swaps, so any other host throws ClassCastException.
     */
    Activity activity;

    GridView grd_wishlist;
    TextView txt_non_search_result;
    /**
     * Replaced by a fresh list on each successful reply rather than appended to, so the grid shows
     * only the latest server answer.
     */
    ArrayList<ApiShopDto> all_shops;

    String reg_device, mAccessToken;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wishlist, container, false);

        ((Activity_Home) activity).set_action_bar("wishlist", getResources().getString(R.string.page_wishlist));

        initalize_controls(view);

        // Both values must be set before send_request runs below, because it reads reg_device for
        // the body and mAccessToken for the Bearer header.
        mAccessToken = ((Activity_Home) activity).get_Access_token(mAccessToken, getActivity());
        reg_device = ((Activity_Home) activity).get_Registeration_Device(getActivity());

        // send_request is evaluated here first, so the call is already enqueued before execute
        // receives the empty string it returns.
        new Async_Class().execute(send_request(getActivity(), null));

        grd_wishlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
                // The cast gives the tapped shop. Its numeric Id goes into the bundle as a decimal
                // string; for example, 42 becomes "42".
                ApiShopDto selecteditem = (ApiShopDto) adapter.getItemAtPosition(position);

                // go to the shop details fragment
                Fragment new_frag = new ShopDetails_Fragment();
                Bundle bundle = new Bundle();
                bundle.putString("shop_id", new Long(selecteditem.Id).toString());
                new_frag.setArguments(bundle);
                ((ShopDetails_Fragment) new_frag).set_Is_Old_Fragment(false);

                ((Activity_Home) activity).replace_fragment(new_frag, "ShopDetails");
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }


    public void initalize_controls(View view) {
        grd_wishlist = (GridView) view.findViewById(R.id.grd_wishlist_shops);

        txt_non_search_result = (TextView) view.findViewById(R.id.txt_non_search_result);
        txt_non_search_result.setVisibility(View.GONE);

        // Starts empty so show_wishlist has a list before the first reply. The loading bar shown
        // next is hidden by each branch of the request callback.
        all_shops = new ArrayList<>();

        ((Activity_Home) activity).show_loading_bar();
    }

    // show the shops of the list, or the empty text
    public void show_wishlist() {
        // A new adapter is built on every refresh instead of updating the old one. This fragment
        // goes in as its AlSuper_Listener.
        wishlist_adapter adapter = new wishlist_adapter(getActivity().getApplicationContext(), all_shops, Wishlist_Fragment.this);
        grd_wishlist.setAdapter(adapter);

        if (all_shops.size() > 0) {
            txt_non_search_result.setText("");
            txt_non_search_result.setVisibility(View.GONE);
        } else {
            txt_non_search_result.setText(getResources().getString(R.string.empty_shops_wishlist));
            txt_non_search_result.setVisibility(View.VISIBLE);
        }
    }

    // Load the wishlist shops, or delete the shop of shop_id first when it is given. Both answer
    // with the list that is left.
    public String send_request(final Context context, final String shop_id) {
        // Both requests share this body; only the delete adds ShopId. For example, a delete sends
        // Lang, RegisterationDevice, DeviceType "2" and ShopId "17".
        HashMap<String, Object> jsonParams = new HashMap<>();

        jsonParams.put("Lang", Constants.Default_language);
        jsonParams.put("RegisterationDevice", reg_device);
        jsonParams.put("DeviceType", "2");

        // Each call builds its own client and Retrofit instance, with the same
        // Constants.Connect_Timeout in seconds for connecting and for reading.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();

        String _mAccessToken = "Bearer " + mAccessToken;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop.example/api/shop/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        APIS aquaAPIs = retrofit.create(APIS.class);
        Call<GetSearchResultOutput> conn;
        // A null shop_id means load. Any other value, an empty string included, is sent as a
        // delete.
        if (shop_id == null) {
            conn = aquaAPIs.Get_WishListResult(jsonParams, "application/json", _mAccessToken);
        } else {
            jsonParams.put("ShopId", shop_id);
            conn = aquaAPIs.DeleteShopFromWishList(jsonParams, "application/json", _mAccessToken);
        }

        conn.enqueue(new Callback<GetSearchResultOutput>() {
            @Override
            public void onResponse(Call<GetSearchResultOutput> call, Response<GetSearchResultOutput> response) {
                // The reply can arrive after the fragment has left its Activity. Then only the
                // loading bar is hidden, since getResources needs an attached fragment.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                if (response.isSuccessful()) {
                    GetSearchResultOutput response_model = response.body();
                    // An error text that is non-null, non-empty and not the literal "null" counts
                    // as a server error. It is shown as a toast and the grid keeps its old
                    // contents.
                    if (response_model.geterror() != null && !response_model.geterror().equals("") && !response_model.geterror().equals("null")) {
                        Toast.makeText(context.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();
                    } else {
                        all_shops = new ArrayList<>();
                        // A null shops list is treated as an empty wishlist, which makes
                        // show_wishlist show the empty text.
                        if (response_model.getShops() != null) {
                            all_shops.addAll(response_model.getShops());
                        }

                        show_wishlist();

                        // Only a delete gets the confirmation toast; a plain load updates the grid
                        // silently.
                        if (shop_id != null) {
                            Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.page_shop_delete_from_wishlist), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // A non-2xx status shows the generic error and leaves the grid as it was.
                    Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                }
                ((Activity_Home) activity).hide_loading_bar();
            }

            @Override
            public void onFailure(Call<GetSearchResultOutput> call, Throwable t) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                ((Activity_Home) activity).hide_loading_bar();
            }
        });

        // This is the only return value; the request's outcome is handled in the callbacks above.
        return "";
    }


    // delete the shop chosen in the list
    @Override
    public void callback(View view, String result) {
        ((Activity_Home) activity).show_loading_bar();
        // result is the shop id of the row
        this.send_request(getActivity(), result);
    }

    // the wishlist rows have no count
    @Override
    public void update_count(View view, long product_id, int new_count) {
    }
}

/*
 * Shows the user's wishlist products in a grid that loads page by page. onCreateView reads the
 * token and registration device from Activity_Home and requests the first 15 items, and the scroll
 * listener requests more as the end of the grid comes into view. load_wishlist appends each page
 * to all_products and stores the server's total in all_products_count. The loading flag keeps a
 * second page from being requested while one is in flight. Tapping a product opens
 * ProductDetails_Fragment for its id.
 */
package com.solvanix.alsuper.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvanix.alsuper.Adapters.wishlist_product_adapter;
import com.solvanix.alsuper.Controllers.Activity_Home;
import com.solvanix.alsuper.Models.ApiShopProductDto;
import com.solvanix.alsuper.Models.GetProductsByShopIdOutput;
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

public class NewWishlistProducts_Fragment extends Fragment {
    Activity activity;

    GridView grd_wishlist;
    TextView txt_non_search_result;
    /**
     * Grows with each loaded page and backs the grid adapter; its size is the Start offset of the
     * next page.
     */
    ArrayList<ApiShopProductDto> all_products;
    /**
     * Total reported by the latest response; it stays 0 until the first response, so scroll events
     * before then request nothing.
     */
    long all_products_count;
    /**
     * True from the start of load_wishlist until its response is handled, so onScroll cannot start
     * overlapping page requests.
     */
    private boolean loading=false;

    String reg_device,mAccessToken;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View view=inflater.inflate(R.layout.fragment_new_wishlist_products, container, false);

        ((Activity_Home) activity).set_action_bar("new_wishlist_products", getResources().getString(R.string.page_new_wishlist_products));

        // Must run before the first load because it creates all_products, which the callback
        // appends to; it also shows the loading bar.
        initalize_controls(view);

        mAccessToken = ((Activity_Home) activity).get_Access_token(mAccessToken , getActivity());
        reg_device =((Activity_Home) activity).get_Registeration_Device(getActivity());

        // load_wishlist runs here and enqueues the first page (offset 0, 15 items); execute only
        // receives the "" it returns.
        new Async_Class().execute(load_wishlist(getActivity(), "0","15"));

        grd_wishlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            // Loads the next page (at most 5 items) when the end of the grid is reached
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastItem = firstVisibleItem + visibleItemCount;
                // Also true for an empty grid (0 == 0); the count check below stops a request
                // there.
                if (lastItem == totalItemCount) {
                    long listcount=all_products.size();
                    if(all_products_count > listcount) {
                        if (!loading) {
                            // Example: with 15 of 22 loaded, rest is 7 and is capped to 5, so
                            // Start "15" and Length "5"; next time 20 are loaded, rest is 2,
                            // giving Start "20" and Length "2".
                            long rest_count=all_products_count - listcount;

                            if(rest_count > 5)
                                rest_count = 5;
                            ((Activity_Home) activity).show_loading_bar();
                            new Async_Class().execute(load_wishlist(getActivity(), Long.valueOf(listcount).toString(),Long.valueOf(rest_count).toString()));
                        }
                    }
                }
            }
        });

         grd_wishlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
                ApiShopProductDto selecteditem = (ApiShopProductDto) adapter.getItemAtPosition(position);

                Fragment new_frag= new ProductDetails_Fragment();
                Bundle bundle=new Bundle();
                // The product id is passed as text under the "product_id" key.
                bundle.putString("product_id", Long.valueOf(selecteditem.getId()).toString());
                new_frag.setArguments(bundle);

                ((Activity_Home) activity).replace_fragment(new_frag, "ShopDetails");
            }
        });


        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity=activity;
    }


    public void initalize_controls(View view)
    {
        grd_wishlist=(GridView) view.findViewById(R.id.grd_wishlist_products);

        txt_non_search_result=(TextView) view.findViewById(R.id.txt_non_search_result);
        // Hidden until a response shows that no products have been loaded.
        txt_non_search_result.setVisibility(View.GONE);

        all_products= new ArrayList<>();

        ((Activity_Home) activity).show_loading_bar();

    }

    //Load Products
    public String load_wishlist(final Context context,String start,String length)
    {
        // Set before the request is enqueued so scroll events during the request skip loading.
        loading=true;

        HashMap<String, Object> jsonParams = new HashMap<>();

        jsonParams.put("Lang", Constants.Default_language);
        jsonParams.put("RegisterationDevice", reg_device);
        // DeviceType, Start and Length are all sent as strings.
        jsonParams.put("DeviceType", "2");
        jsonParams.put("Start", start);
        jsonParams.put("Length", length);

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
        Call<GetProductsByShopIdOutput> conn = aquaAPIs.Get_WishListProducts(jsonParams,"application/json",_mAccessToken);

        conn.enqueue(new Callback<GetProductsByShopIdOutput>() {
            @Override
            public void onResponse(Call<GetProductsByShopIdOutput> call, Response<GetProductsByShopIdOutput> response) {
                // When detached, it returns before touching views or the loading flag and only
                // hides the bar through the stored activity.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                if(response.isSuccessful()) {
                    GetProductsByShopIdOutput response_model = response.body();
                    // Uses the same error rule as elsewhere: null, empty or "null" means no error.
                    // Any other text is shown as a toast, nothing is appended and loading is
                    // cleared.
                    if (response_model.geterror() != null && !response_model.geterror().equals("") && !response_model.geterror().equals("null")) {
                        loading=false;
                        Toast.makeText(context.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();
                    } else {
                        if(response_model.getProducts()!=null) {
                            // A null product list adds nothing, but the total count below is still
                            // updated.
                            all_products.addAll(response_model.getProducts());
                        }
                        all_products_count=response_model.getProductsCount();

                        // The check uses the whole accumulated list, so the empty message appears
                        // only when nothing has been loaded at all.
                        if(all_products.size() > 0)
                        {
                            // The adapter is created once, on the first non-empty page, over
                            // all_products; later pages reuse it.
                            if (grd_wishlist.getAdapter() == null) {
                                wishlist_product_adapter adapter= new wishlist_product_adapter(getActivity().getApplicationContext() , all_products);
                                grd_wishlist.setAdapter(adapter);
                            } else {
                                // A further page keeps the grid where the user scrolled to.
                                ((wishlist_product_adapter) grd_wishlist.getAdapter()).notifyDataSetChanged();
                            }

                            txt_non_search_result.setText("");
                            txt_non_search_result.setVisibility(View.GONE);
                        }else
                        {
                            txt_non_search_result.setText(getResources().getString(R.string.empty_shop_products_wishlist));
                            txt_non_search_result.setVisibility(View.VISIBLE);
                        }

                        loading=false;

                    }
                }
                else
                {
                    Toast.makeText(context.getApplicationContext(),getResources().getString(R.string.message_error) , Toast.LENGTH_LONG).show();
                    // Clearing the flag lets a later scroll retry the failed page.
                    loading=false;
                }
                ((Activity_Home) activity).hide_loading_bar();
            }

            @Override
            public void onFailure(Call<GetProductsByShopIdOutput> call, Throwable t) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                // Reset so the same page can be requested again on the next scroll to the end.
                loading=false;
                Toast.makeText(context.getApplicationContext(),getResources().getString(R.string.message_error) , Toast.LENGTH_LONG).show();
                ((Activity_Home) activity).hide_loading_bar();
            }
        });

        return "";
    }

}

/*
 * Shows one shop's details (phone, address, description, image and map location) above a grid of
 * its products, and the grid loads more pages as the user scrolls. onCreateView either requests
 * the shop and its first products through send_request, or, when the fragment is marked old,
 * redraws from the shop_data and all_products it already holds through set_old_data. Reaching the
 * bottom of the grid calls load_more_data, which appends at most six products per request, and the
 * loading flag stops a second request from starting while one is in flight. Before each request
 * the host's loading bar is shown, and every callback path hides it again. The shop's id and
 * wishlist state are shared with the host through its intent extras.
 */
package com.solvanix.alsuper.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvanix.alsuper.Adapters.product_adapter;
import com.solvanix.alsuper.Controllers.Activity_Home;
import com.solvanix.alsuper.Models.ApiShopDetailsDto;
import com.solvanix.alsuper.Models.ApiShopProductDto;
import com.solvanix.alsuper.Models.GetProductsByShopIdOutput;
import com.solvanix.alsuper.Models.GetShopDetailsOutput;
import com.solvanix.alsuper.R;
import com.solvanix.alsuper.Requests.APIS;
import com.solvanix.alsuper.Requests.Async_Class;
import com.solvanix.alsuper.Requests.Constants;
import com.solvanix.alsuper.Requests.Prefs;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Needs a "shop_id" string argument and a host that is an Activity_Home, because every call to the
 * host casts the attached activity to that type.
 */
public class ShopDetails_Fragment extends Fragment {

    /**
     * The host is saved in onAttach, which runs before onCreateView, so network callbacks can
     * still reach it after getActivity() has turned null.
     */
    Activity activity;

    TextView txt_shop_mobile, txt_shop_address, txt_shop_description, txt_non_products_result;
    GridView grd_products;
    ImageView image_shop_details,img_marker;
    RelativeLayout layout_shop_description;

    /**
     * The shop and its products live in fields rather than in the view, so they survive when the
     * view is rebuilt and set_old_data can redraw them without a request.
     */
    ApiShopDetailsDto shop_data;
    ArrayList<ApiShopProductDto> all_products;

    product_adapter product_adapter;

    String shop_id;

    LayoutInflater popup_shop_map_inflater;

    /**
     * Zero in either coordinate means there is no usable location; blank server values are turned
     * into 0 before parsing.
     */
    private double current_latitude, current_longitude;
    String current_title, current_description;

    String mAccessToken, registeration_Device;

    boolean hide_description;

    /**
     * The total number of products the server reports for the shop, compared with
     * all_products.size() to decide whether another page exists.
     */
    long all_products_count;
    /**
     * loading is true while a request is in flight; the scroll listener checks it, so repeated
     * onScroll calls at the bottom start only one page request.
     */
    private boolean loading = false, on_first_loading = true;
    /**
     * Set by the code that reuses this instance; true makes onCreateView redraw the data it
     * already holds instead of fetching.
     */
    public boolean Is_Old_Fragment;

    public boolean get_Is_Old_Fragment() {
        return Is_Old_Fragment;
    }

    public void set_Is_Old_Fragment(boolean is_Old_Fragment) {
        Is_Old_Fragment = is_Old_Fragment;
    }

    public ShopDetails_Fragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_details, container, false);

        // getArguments() must be non-null and must carry "shop_id", otherwise this line throws
        // before anything is shown.
        shop_id = getArguments().getString("shop_id");

        grd_products = (GridView) view.findViewById(R.id.grd_products);

        txt_non_products_result = (TextView) view.findViewById(R.id.txt_non_products_result);
        // Stays hidden until a response decides whether the shop has products.
        txt_non_products_result.setVisibility(View.GONE);

        txt_shop_mobile = (TextView) view.findViewById(R.id.txt_shop_mobile);
        txt_shop_address = (TextView) view.findViewById(R.id.txt_shop_address);
        txt_shop_description = (TextView) view.findViewById(R.id.txt_shop_description);
        image_shop_details = (ImageView) view.findViewById(R.id.image_shop_details);
        img_marker = (ImageView) view.findViewById(R.id.img_marker);
        layout_shop_description = (RelativeLayout) view.findViewById(R.id.layout_shop_description);

        // The description starts collapsed, so the first tap on it expands it.
        hide_description = true;
        on_first_loading = true;

        ((Activity_Home) activity).show_loading_bar();

        // A fresh fragment gets empty holders before the request, so the scroll listener's
        // all_products.size() never sees null; an old fragment must already hold a loaded
        // shop_data.
        if (!get_Is_Old_Fragment())
        {
            shop_data = new ApiShopDetailsDto();
            all_products = new ArrayList<ApiShopProductDto>();

            mAccessToken = ((Activity_Home) activity).get_Access_token(mAccessToken, getActivity());

            registeration_Device = ((Activity_Home) activity).get_Registeration_Device(getActivity());

            // send_request runs here on the UI thread while the argument is evaluated and enqueues
            // the Retrofit call; its empty-string result is what Async_Class receives.
            new Async_Class().execute(send_request(getActivity()));
        }
        else
        {
            set_old_data(getActivity());
        }

        grd_products.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // when the end of the grid is reached, load the next page of at most 6 products
                int lastItem = firstVisibleItem + visibleItemCount;
                // onScroll fires often, and this equality holds only when the last visible item is
                // the last one held; for example, a first visible index of 4 plus 2 visible items
                // with 6 items in total.
                if (lastItem == totalItemCount) {
                    long listcount = all_products.size();
                    // A page is requested only while fewer products are held than the server total
                    // and no request is running.
                    if (all_products_count > listcount && !loading) {
                        long rest_count = all_products_count - listcount;
                        // The page size is the remainder capped at six: with a total of 20 and 14
                        // held, 6 are requested from start 14; with 18 held, only 2 are requested.
                        long limit = rest_count > 6 ? 6 : rest_count;
                        ((Activity_Home) activity).show_loading_bar();
                        new Async_Class().execute(load_more_data(getActivity(), new Long(listcount).toString(), new Long(limit).toString()));
                    }
                }
            }
            public void onScrollStateChanged(AbsListView view, int scrollState) { }
        });

        grd_products.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // The adapter item is the product model, and its numeric id becomes the
                // "product_id" string argument of the details fragment.
                ApiShopProductDto selecteditem = (ApiShopProductDto) adapter.getItemAtPosition(position);
                Fragment new_frag = new ProductDetails_Fragment();
                Bundle bundle = new Bundle();
                bundle.putString("product_id", new Long(selecteditem.getId()).toString());
                new_frag.setArguments(bundle);
                ((Activity_Home) activity).replace_fragment(new_frag, "ProductDetails");
            }
        });

        img_marker.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {

                 // Both coordinates must be non-zero; otherwise a toast reports that the location
                 // is empty.
                 if (current_latitude != 0 && current_longitude != 0) {

                     final Dialog dialog = new Dialog(getActivity());
                     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                     dialog.setContentView(R.layout.dialog_show_map);

                     MapView mMapView = (MapView) dialog.findViewById(R.id.mapView_show_map);
                     // The MapView lives in a dialog rather than in this fragment's layout, so
                     // Maps must be initialized and the view must get its onCreate and onResume
                     // lifecycle calls by hand, or the map may never draw.
                     MapsInitializer.initialize(getActivity().getApplicationContext());
                     mMapView.onCreate(dialog.onSaveInstanceState());
                     mMapView.onResume();
                     mMapView.getMapAsync(new OnMapReadyCallback() {
                         @Override
                         public void onMapReady(GoogleMap googleMap) {
                             // Clears the map, drops a single marker with the shop's name and
                             // description, opens its info window and centres the camera on it at
                             // zoom 8.
                             googleMap.clear();
                             LatLng coordinates = new LatLng(current_latitude, current_longitude);
                             Marker marker = googleMap.addMarker(new MarkerOptions().position(coordinates).title(current_title).snippet(current_description));
                             marker.showInfoWindow();
                             googleMap.getUiSettings().setMapToolbarEnabled(true);
                             googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                             googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 8.0f));
                         } });

                     Button btn_close_map = (Button) dialog.findViewById(R.id.btn_close_map);
                     Button btn_open_googlemap = (Button) dialog.findViewById(R.id.btn_open_googlemap);

                     btn_close_map.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             dialog.dismiss();
                         }
                     });

                     btn_open_googlemap.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             // Builds a geo URI whose query holds the point and the title in
                             // brackets, so an external maps app can show a labelled pin; for
                             // example, latitude 24.5, longitude 46.5 and title Shop give
                             // geo:0,0?q=24.5,46.5 (Shop).
                             Intent intent = new Intent(Intent.ACTION_VIEW,
                                     Uri.parse("geo:0,0?q=" + current_latitude + "," + current_longitude + " ("+current_title+")"));
                             startActivity(intent);
                         }
                     });

                     dialog.show();
                 }
                 else
                 {
                     Toast.makeText(getActivity().getApplicationContext(),
                             getResources().getString(R.string.message_error_empty_location),
                             Toast.LENGTH_LONG).show();
                 }
             }
        });

        layout_shop_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the description block. Expanding swaps in fresh wrap-content params,
                // while collapsing keeps the current params and fixes the height at 75 pixels.
                if (hide_description)
                {
                    layout_shop_description.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    hide_description = false;
                }
                else
                {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout_shop_description.getLayoutParams();
                    params.height = 75;
                    layout_shop_description.setLayoutParams(params);
                    hide_description = true;
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the host for the later casts to Activity_Home.
        this.activity = activity;
    }

    /**
     * Fetches the shop's details together with its first page of products and the product total,
     * then fills every view from the reply. It returns an empty string at once; all work on the
     * result happens in the Retrofit callback on the main thread.
     */
    public String send_request(final Context context)
    {
        // Set before enqueueing, so scrolling cannot start a page request until this one finishes.
        loading = true;
        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("Lang", Constants.Default_language);
        jsonParams.put("ShopId", shop_id);
        jsonParams.put("RegisterationDevice",registeration_Device);
        jsonParams.put("DeviceType","2");

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();

        // The shop request sends the stored access token as a Bearer authorization value; the page
        // request in load_more_data sends none.
        String _mAccessToken = "Bearer " + mAccessToken;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://store.example/api/store/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient).build();

        Call<GetShopDetailsOutput> conn = retrofit.create(APIS.class).Get_ShopDetails(jsonParams, "application/json",_mAccessToken);

        conn.enqueue(new Callback<GetShopDetailsOutput>() {
            @Override
            public void onResponse(Call<GetShopDetailsOutput> call, Response<GetShopDetailsOutput> response) {
                // A null getActivity() means the fragment was detached while waiting; the bar is
                // still hidden through the saved host, and no view is touched.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                if (response.isSuccessful()) {
                    GetShopDetailsOutput response_model = response.body();
                    // The server's error field counts as an error only when it is non-null,
                    // non-empty and not the text "null"; any such message is shown as it stands.
                    if (!"".equals(response_model.geterror()) && !"null".equals(response_model.geterror()) && response_model.geterror() != null) {
                        loading = false;
                        Toast.makeText(context.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();
                    } else {

                        shop_data = response_model.getShop();

                        ((Activity_Home) activity).set_action_bar("shop_details",shop_data.getName());

                        // Writes the shop id and wishlist flag into the host's intent as strings,
                        // so set_old_data can later read the current shop's state from there.
                        Bundle bundle = new Bundle();
                        bundle.putString("current_shop_id", new Long(shop_data.getId()).toString());
                        bundle.putString("current_shop_added_wishlist",shop_data.getAddedToWishlist()?"true":"false");
                        Intent intent = getActivity().getIntent();
                        intent.putExtras(bundle);

                        ((Activity_Home) activity).change_wishlist_image(shop_data.getAddedToWishlist()?"true":"false");

                        current_title = shop_data.getName();
                        current_description = shop_data.getDescription();

                        // A missing or blank coordinate becomes "0" so the Double constructor can
                        // parse it, and 0 then marks the location as unknown for the map marker.
                        if (shop_data.getLatitude() == null ||
                                shop_data.getLatitude().equals(""))
                            shop_data.setLatitude("0");
                        current_latitude = new Double(shop_data.getLatitude());

                        if (shop_data.getLongitude() == null ||
                                shop_data.getLongitude().equals(""))
                            shop_data.setLongitude("0");
                        current_longitude = new Double(shop_data.getLongitude());

                        txt_shop_mobile.setText(shop_data.getMobile());
                        // The listener reads shop_data when tapped, so it uses whichever shop is
                        // held at that moment.
                        txt_shop_mobile.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                call_mobile(shop_data.getMobile());
                            }
                        });

                        txt_shop_address.setText(shop_data.getRegionName() + " - " + shop_data.getAddress());
                        txt_shop_description.setText(shop_data.getDescription());

                        // The first page replaces any products already held, and the count is the
                        // server total rather than the page size.
                        all_products = response_model.getProducts();
                        all_products_count = response_model.getProductsCount();

                        // With products, a new adapter is bound and the empty message hidden; with
                        // none, the empty-list message is shown.
                        if (all_products.size() > 0) {
                            product_adapter = new product_adapter(getActivity().getApplicationContext(), all_products);
                            grd_products.setAdapter(product_adapter);

                            txt_non_products_result.setText("");
                            txt_non_products_result.setVisibility(View.GONE);

                        } else {
                            txt_non_products_result.setText(getResources().getString(R.string.empty_shop_products_list));
                            txt_non_products_result.setVisibility(View.VISIBLE);
                        }

                        String link = "https://store.example/Files/shops/" + response_model.getShop().getAvatar();

                        // Removes any cached copy of the avatar so a changed image is fetched
                        // again. If the rounded-corner helper throws, Picasso loads the plain
                        // image with memory and network caching skipped.
                        Picasso.with(context).invalidate(link);
                        try
                        {
                            image_shop_details.setImageBitmap(Prefs.getRoundedCornerBitmap(
                                    ShopDetails_Fragment.this.getActivity(),
                                    link, 10, true, false, true, false));
                        }
                        catch (Exception ex)
                        {
                            Picasso.with(context).load(link).memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE).into(image_shop_details);
                        }

                        loading = false;
                    }
                } else {
                    // A non-success HTTP status produces a generic error toast, and the loading
                    // bar is hidden below in either case.
                    Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                    loading = false;
                }
                ((Activity_Home) activity).hide_loading_bar();
            }

            @Override
            public void onFailure(Call<GetShopDetailsOutput> call, Throwable t) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                loading = false;
                Toast.makeText(context.getApplicationContext(),getResources().getString(R.string.message_error),Toast.LENGTH_LONG).show();
                ((Activity_Home) activity).hide_loading_bar();
            }
        });

        return "";
    }

    /**
     * Requests length products of the shop starting at offset start, both passed as decimal
     * strings, and appends them to all_products. As with send_request, the result is handled only
     * in the callback, and the returned empty string carries nothing.
     */
    public String load_more_data(final Context context, final String start, final String length)
    {
        loading = true;
        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("Lang", Constants.Default_language);
        jsonParams.put("ShopId", shop_id);
        jsonParams.put("Start",start);
        jsonParams.put("Length",length);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://store.example/api/store/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient).build();

        Call<GetProductsByShopIdOutput> conn = retrofit.create(APIS.class).Get_ProductsByShopId(jsonParams, "application/json");

        conn.enqueue(new Callback<GetProductsByShopIdOutput>() {
            @Override
            public void onResponse(Call<GetProductsByShopIdOutput> call, Response<GetProductsByShopIdOutput> response) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                if (response.isSuccessful()) {
                    GetProductsByShopIdOutput response_model = response.body();
                    if (!"".equals(response_model.geterror()) && !"null".equals(response_model.geterror()) && response_model.geterror() != null) {
                        loading = false;
                        Toast.makeText(context.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();
                    } else {

                        // Appends rather than replaces, so each page must follow on from the items
                        // already held; the total is refreshed in case the shop's product count
                        // has changed.
                        all_products.addAll(response_model.getProducts());
                        all_products_count = response_model.getProductsCount();

                        if (all_products.size() > 0) {
                            try {
                                // The scroll listener sends start equal to the held count, so "0"
                                // means the list was empty and needs a new adapter, while any
                                // other start refreshes the bound adapter with the grown list;
                                // exceptions from either branch are caught and ignored.
                                if (!start.equals("0"))
                                    product_adapter.update_product_adapter(all_products);
                                else if (start.equals("0"))
                                {
                                    product_adapter = new product_adapter(getActivity().getApplicationContext(), all_products);
                                    grd_products.setAdapter(product_adapter);
                                }
                            }
                            catch (Exception ex) { }

                            txt_non_products_result.setText("");
                        }

                        // Cleared only after the adapter is updated, so the next bottom scroll
                        // sees the new size.
                        loading = false;
                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                    loading = false;
                }
                ((Activity_Home) activity).hide_loading_bar();
            }

            @Override
            public void onFailure(Call<GetProductsByShopIdOutput> call, Throwable t) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                loading = false;
                Toast.makeText(context.getApplicationContext(),getResources().getString(R.string.message_error),Toast.LENGTH_LONG).show();
                ((Activity_Home) activity).hide_loading_bar();
            }
        });

        return "";
    }

    /**
     * Shows the number in a reused dialog layout whose close button is relabelled as a call
     * button. Tapping it starts ACTION_CALL, which dials at once and needs the CALL_PHONE
     * permission.
     */
    public void call_mobile(final String mob)
    {
        final Dialog dialog_mob = new Dialog(getActivity());

        dialog_mob.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_mob.setContentView(R.layout.dialog_create_shop);

        TextView text_mob = (TextView) dialog_mob.findViewById(R.id.lbl_dialog_desc);
        text_mob.setText(mob);

        Button btn_call_mob = (Button) dialog_mob.findViewById(R.id.btn_dialog_close);
        btn_call_mob.setText(getResources().getString(R.string.page_shop_call));
        btn_call_mob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mob));
                startActivity(intent);
            }
        });

        dialog_mob.show();
    }

    /**
     * Redraws all views from the shop_data and all_products held from an earlier load, without a
     * request. It requires shop_data to be non-null, so it is reached only when the fragment is
     * marked old.
     */
    public void set_old_data(Context context)
    {
        loading = true;
        ((Activity_Home) activity).set_action_bar("shop_details",shop_data.getName());

        // The heart may have been tapped after this shop was loaded; the intent holds what that left.
        Intent intent = getActivity().getIntent();
        // The wishlist flag in the intent is used only when its stored id matches this shop, so a
        // flag left by another shop is ignored; the result is then written back.
        if (new Long(shop_data.getId()).toString().equals(intent.getStringExtra("current_shop_id")))
            shop_data.setAddedToWishlist("true".equals(intent.getStringExtra("current_shop_added_wishlist")));

        Bundle bundle = new Bundle();
        bundle.putString("current_shop_id", new Long(shop_data.getId()).toString());
        bundle.putString("current_shop_added_wishlist",shop_data.getAddedToWishlist()?"true":"false");
        intent.putExtras(bundle);

        ((Activity_Home) activity).change_wishlist_image(shop_data.getAddedToWishlist()?"true":"false");

        current_title = shop_data.getName();
        current_description = shop_data.getDescription();

        // Same blank-to-zero step as in send_request, so held data with no location still parses.
        if (shop_data.getLatitude() == null ||
                shop_data.getLatitude().equals(""))
            shop_data.setLatitude("0");
        current_latitude = new Double(shop_data.getLatitude());

        if (shop_data.getLongitude() == null ||
                shop_data.getLongitude().equals(""))
            shop_data.setLongitude("0");
        current_longitude = new Double(shop_data.getLongitude());

        txt_shop_mobile.setText(shop_data.getMobile());
        txt_shop_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call_mobile(shop_data.getMobile());
            }
        });

        txt_shop_address.setText(shop_data.getRegionName() + " - " + shop_data.getAddress());
        txt_shop_description.setText(shop_data.getDescription());

        // Uses the full held list, including pages added by scrolling, so the grid comes back as
        // it was.
        if (all_products.size() > 0) {
            product_adapter = new product_adapter(getActivity().getApplicationContext(), all_products);
            grd_products.setAdapter(product_adapter);

            txt_non_products_result.setText("");
            txt_non_products_result.setVisibility(View.GONE);

        } else {
            txt_non_products_result.setText(getResources().getString(R.string.empty_shop_products_list));
            txt_non_products_result.setVisibility(View.VISIBLE);
        }

        String link = "https://store.example/Files/shops/" + shop_data.getAvatar();

        Picasso.with(context).invalidate(link);
        try
        {
            image_shop_details.setImageBitmap(Prefs.getRoundedCornerBitmap(
                    ShopDetails_Fragment.this.getActivity(),
                    link, 10, true, false, true, false));
        }
        catch (Exception ex)
        {
            Picasso.with(context).load(link).memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE).into(image_shop_details);
        }

        // Clears the flag set at the start, which lets the scroll listener request further pages.
        loading = false;
        ((Activity_Home) activity).hide_loading_bar();
    }

}

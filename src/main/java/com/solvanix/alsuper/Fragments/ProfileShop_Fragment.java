/*
 * Shows the user's own shop profile: contact details, address, description, seen and favorite
 * counters, avatar, a location dialog and a paged grid of the shop's products. On a fresh show,
 * onCreateView calls send_request, whose Retrofit callback fills every view from the shop details
 * and first product batch. When the fragment is marked old, set_old_data redraws the same views
 * from the kept shop_data and all_products fields without a request. Scrolling to the grid's end
 * calls load_more_data, which appends at most 6 products per request while fewer than the server
 * total are loaded; the shared loading flag blocks overlapping page requests. Every call into the
 * host casts it to Activity_Home, so the fragment must be attached to that activity.
 */
package com.solvanix.alsuper.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvanix.alsuper.Adapters.myshop_product_adapter;
import com.solvanix.alsuper.Controllers.Activity_Home;
import com.solvanix.alsuper.Models.ApiMyShopDetailsDto;
import com.solvanix.alsuper.Models.ApiMyShopProductDto;
import com.solvanix.alsuper.Models.GetMyShopDetailsOutput;
import com.solvanix.alsuper.Models.GetProductsByMyShopIdOutput;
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
 * Keeps the loaded shop and product list in fields across view re-creation, so a fragment reused
 * with Is_Old_Fragment set can redraw without fetching again.
 */
public class ProfileShop_Fragment extends Fragment {
    Activity activity;
    /**
     * True while a request is pending; the scroll listener checks it so one end-of-list scroll
     * does not start several page requests.
     */
    private boolean loading = false;
    private boolean on_first_loading = true;

    TextView txt_non_products_result;

    TextView txt_shop_mobile;
    TextView txt_shop_address;
    TextView txt_shop_description;
    ImageView image_shop_details;
    Button btn_update_shop;

    GridView grd_products;
    myshop_product_adapter myproduct_adapter;
    /**
     * True while the description panel is collapsed; the panel click handler flips it, and it is
     * reset to true on every onCreateView, so the first tap always expands.
     */
    boolean hide_description;

    String mAccessToken;

    /**
     * Holds the last shop details from the server; set_old_data reads it directly, so it must be
     * filled before the fragment is marked old.
     */
    ApiMyShopDetailsDto shop_data;
    ArrayList<ApiMyShopProductDto> all_products;
    /**
     * The product total reported by the server, as opposed to all_products.size(), which counts
     * only the products loaded so far; their difference drives paging.
     */
    long all_products_count;

    TextView lbl_shop_favorite_counts;
    TextView lbl_shop_seen_counts;
    LinearLayout layout_shop_favorite_counts;
    LinearLayout layout_shop_seen_counts;
    RelativeLayout layout_myshop_description;
    ImageView img_marker;

    public boolean get_Is_Old_Fragment() {
        return Is_Old_Fragment;
    }

    public void set_Is_Old_Fragment(boolean is_Old_Fragment) {
        Is_Old_Fragment = is_Old_Fragment;
    }

    /**
     * When true, onCreateView skips the network and calls set_old_data, which needs shop_data and
     * all_products from an earlier load.
     */
    public boolean Is_Old_Fragment;

    /**
     * Zero in either coordinate is treated as "no location": the loaders store 0 when the server
     * gives none, and the marker click then shows a toast instead of a map.
     */
    private double current_latitude;
    private double current_longitude;
    String current_title;
    String current_description;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are looked up afresh on each call, because the fields from an earlier view no
        // longer point at the views shown on screen.
        final View rootView = inflater.inflate(R.layout.fragment_profile_shop, container, false);

        grd_products = (GridView) rootView.findViewById(R.id.grd_myshop_products);
        txt_non_products_result = (TextView) rootView.findViewById(R.id.txt_myshop_non_products_result);
        txt_non_products_result.setVisibility(View.GONE);

        txt_shop_mobile = (TextView) rootView.findViewById(R.id.txt_myshop_mobile);
        txt_shop_address = (TextView) rootView.findViewById(R.id.txt_myshop_address);
        txt_shop_description = (TextView) rootView.findViewById(R.id.txt_myshop_description);
        image_shop_details = (ImageView) rootView.findViewById(R.id.image_myshop_details);
        btn_update_shop = (Button) rootView.findViewById(R.id.btn_update_shop);

        lbl_shop_favorite_counts = (TextView) rootView.findViewById(R.id.lbl_shop_favorite_counts);
        lbl_shop_seen_counts = (TextView) rootView.findViewById(R.id.lbl_shop_seen_counts);
        layout_shop_favorite_counts = (LinearLayout) rootView.findViewById(R.id.layout_shop_favorite_counts);
        layout_shop_seen_counts = (LinearLayout) rootView.findViewById(R.id.layout_shop_seen_counts);
        layout_myshop_description = (RelativeLayout) rootView.findViewById(R.id.layout_myshop_description);
        img_marker = (ImageView) rootView.findViewById(R.id.img_myshop_marker);

        hide_description = true;
        on_first_loading = true;

        ((Activity_Home) activity).show_loading_bar();
        // A fresh fragment starts with empty data and fetches it; a reused one redraws from its
        // fields.
        if (get_Is_Old_Fragment() == false) {

            shop_data = new ApiMyShopDetailsDto();
            all_products = new ArrayList<ApiMyShopProductDto>();

            // The token must be set before send_request, because send_request reads mAccessToken
            // when it builds the Bearer header.
            mAccessToken = ((Activity_Home) activity).get_Access_token(mAccessToken,getActivity());
            // send_request runs right here while the argument array is built; it enqueues the real
            // call and returns an empty string, which is what Async_Class receives.
            new Async_Class().execute(new String[]{send_request(getActivity())});

        } else {
            set_old_data(getActivity());
        }

        grd_products.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The last row is on screen when first visible plus visible count equals the
                // total, e.g. first 12, visible 6, total 18 gives 18, so a page is requested.
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    final long listcount = all_products.size();
                    // Paging stops once the loaded count reaches the server total, so further
                    // scrolling at the end sends nothing.
                    if (all_products_count > listcount) {
                        if (!loading) {

                            // Example: total 20 with 16 loaded leaves 4, so the limit is 4; with 6
                            // loaded, 14 remain and the limit is capped at 6. The loaded count is
                            // sent as the start offset.
                            long rest_count = all_products_count - listcount;

                            // request the next page, at most 6 products
                            final long rest_limit = (rest_count > 6) ? 6 : rest_count;

                            ((Activity_Home) activity).show_loading_bar();
                            new Async_Class().execute(new String[]{load_more_data(getActivity(), new Long(listcount).toString(), new Long(rest_limit).toString())});
                        }

                    }
                }
            }
        });

        grd_products.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {

                // The adapter's item is the product DTO; its id goes to the details fragment as a
                // string under "product_id".
                ApiMyShopProductDto selecteditem = (ApiMyShopProductDto) adapter
                        .getItemAtPosition(position);

                Fragment new_frag = new MyProductDetails_Fragment();
                Bundle bundle = new Bundle();
                bundle.putString("product_id", new Long(selecteditem.getId()).toString());
                new_frag.setArguments(bundle);

                ((Activity_Home) activity).replace_fragment(new_frag, "MyProductDetails");
            }
        });

        btn_update_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the shop editor in place of this fragment through the host's fragment
                // replacement.
                Fragment new_frag = new CreateShop_Fragment();
                ((Activity_Home) activity).replace_fragment(new_frag, "CreateShop");
            }
        });

        layout_myshop_description.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Expanding installs fresh params sized to the content; collapsing edits whatever
                // params the view then holds and fixes the height at 75 pixels.
                if (hide_description == true){
                    layout_myshop_description.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    hide_description = false;
                }else{

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layout_myshop_description.getLayoutParams();
                    params.height = 75;
                    layout_myshop_description.setLayoutParams(params);
                    hide_description = true;
                }
            }
        });

        img_marker.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Both coordinates must be nonzero, matching the "0" default the loaders store for
                // a missing latitude or longitude.
                if (current_latitude != 0 && current_longitude != 0 ){
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    //setting custom layout to dialog
                    dialog.setContentView(R.layout.dialog_map);
                    final MapView mMapView = (MapView) dialog.findViewById(R.id.mapView_show);
                    // Maps must be initialized before the MapView is created inside the dialog's
                    // layout.
                    MapsInitializer.initialize(getActivity().getApplicationContext());
                    // A MapView outside a fragment only draws if its lifecycle calls are forwarded
                    // by hand, so onCreate and onResume run before the map is requested.
                    mMapView.onCreate(dialog.onSaveInstanceState());
                    mMapView.onResume();
                    mMapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            // The map shows a single marker at the shop's position, with its info
                            // window opened, and the camera zoomed to level 8 on it.
                            googleMap.clear();
                            LatLng coordinates = new LatLng(current_latitude, current_longitude);
                            Marker marker = googleMap.addMarker(new MarkerOptions().position(coordinates).title(current_title).snippet(current_description));
                            marker.showInfoWindow();
                            googleMap.getUiSettings().setMapToolbarEnabled(true);
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 8f));
                        }
                    });
                    dialog.show();
                }else{
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.message_error_empty_location), Toast.LENGTH_LONG).show();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host for the Activity_Home casts below; onAttach runs before onCreateView, so
        // the field is set when the view is built.
        this.activity = activity;
    }

    /**
     * Enqueues an asynchronous request for the shop details and first product batch, and returns
     * an empty string at once; all view updates happen in the callback, which Retrofit runs on the
     * main thread.
     */
    public String send_request(final Context context) {

        // Set before the request so a scroll during the initial load cannot start a page request.
        loading = true;

        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("Lang", Constants.Default_language);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS).build();

        // The token goes in as a Bearer authorization header; the body carries only the language.
        String _mAccessToken = "Bearer " + mAccessToken;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop.example/api/shop/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        Call<GetMyShopDetailsOutput> conn = retrofit.create(APIS.class).Get_MyShopDetails(jsonParams, "application/json", _mAccessToken);
        conn.enqueue(new Callback<GetMyShopDetailsOutput>() {
            @Override
            public void onResponse(Call<GetMyShopDetailsOutput> call, Response<GetMyShopDetailsOutput> response) {
                // If the fragment has left its activity by the time the response arrives, only the
                // loading bar is hidden and no views are touched.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }

                if (response.isSuccessful()) {
                      GetMyShopDetailsOutput response_model = response.body();
                    // The server's error text counts as set unless it is null, empty, or the
                    // literal string "null"; in that case the message is shown and no data is
                    // applied.
                    if (!"".equals(response_model.geterror()) && !"null".equals(response_model.geterror()) && response_model.geterror() != null  ){
                        loading = false;
                        Toast.makeText(context.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();
                    }else{
                        shop_data = response_model.getShop();

                        ((Activity_Home) activity).set_action_bar("profile_shop",shop_data.getName());

                        txt_shop_mobile.setText(shop_data.getMobile());
                        txt_shop_address.setText(shop_data.getRegionName()+" - "+shop_data.getAddress());
                        txt_shop_description.setText(shop_data.getDescription());

                        current_title = shop_data.getName();
                        current_description = shop_data.getDescription();
                        // A missing latitude is written back into shop_data as "0", so
                        // set_old_data later parses the same value; any other text that is not a
                        // number would make the Double constructor throw.
                        if (shop_data.getLatitude() == null || shop_data.getLatitude().equals("")){shop_data.setLatitude("0");}
                        current_latitude = new Double(shop_data.getLatitude());
                        if (shop_data.getLongitude() == null || shop_data.getLongitude().equals("")){shop_data.setLongitude("0");}
                        current_longitude = new Double(shop_data.getLongitude());

                        // A zero count hides its counter with INVISIBLE rather than GONE, so the
                        // row keeps its space and the layout does not shift.
                        if (shop_data.getSeenCount() > 0){
                            layout_shop_seen_counts.setVisibility(View.VISIBLE);
                            lbl_shop_seen_counts.setText(new Long(shop_data.getSeenCount()).toString());
                        }else{
                            layout_shop_seen_counts.setVisibility(View.INVISIBLE);
                        }

                        if (shop_data.getFavoriteCount() > 0){
                            layout_shop_favorite_counts.setVisibility(View.VISIBLE);
                            lbl_shop_favorite_counts.setText(new Long(shop_data.getFavoriteCount()).toString());
                        }else{
                            layout_shop_favorite_counts.setVisibility(View.INVISIBLE);
                        }

                        // Replaces the list with the server's first batch; the reported total is
                        // what the scroll listener compares against to decide whether more pages
                        // exist.
                        all_products = response_model.getProducts();
                        all_products_count = response_model.getProductsCount();

                        // With no products, no adapter is set and the empty-list message is shown
                        // in place of the grid.
                        if (all_products.size() > 0) {

                            myproduct_adapter = new myshop_product_adapter(getActivity().getApplicationContext(), all_products);
                            grd_products.setAdapter(myproduct_adapter);
                            txt_non_products_result.setText("");
                            txt_non_products_result.setVisibility(View.GONE);
                        } else {
                            txt_non_products_result.setText(getResources().getString(R.string.empty_shop_products_list));
                            txt_non_products_result.setVisibility(View.VISIBLE);
                        }

                        String link ="https://shop.example/Files/shops/"+response_model.getShop().getAvatar();
                        // The cached image for this link is dropped first, so a newly uploaded
                        // avatar is not hidden by an old copy.
                        Picasso.with(context).invalidate(link);
                        try {
                            // If the rounded-bitmap helper throws, Picasso loads the plain image
                            // with both memory and network caching turned off.
                            image_shop_details.setImageBitmap(Prefs.getRoundedCornerBitmap(getActivity(),link, 10, true, false, true, false));
                        } catch (Exception e) {
                            Picasso.with(context).load(link).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(image_shop_details);
                        }
                        loading = false;
                    }

                } else {
                    // A non-success HTTP status shows a generic error and clears loading, so a
                    // later scroll can try again.
                    Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                    loading = false;
                }
                ((Activity_Home) activity).hide_loading_bar();
            }

            @Override
            public void onFailure(Call<GetMyShopDetailsOutput> call, Throwable t) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                // Network failure clears loading and shows the generic error; the loading bar is
                // hidden on every path.
                loading = false;
                Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                ((Activity_Home) activity).hide_loading_bar();
            }
        });
        return "";
    }

    /**
     * Requests one page of products, with start as the number already loaded and length as how
     * many to fetch, and appends the result to all_products in its callback.
     */
    public String load_more_data(final Context context, final String start, final String length) {

        loading = true;

        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("Lang", Constants.Default_language);
        jsonParams.put("Start", start);
        jsonParams.put("Length", length);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS).build();

        String _mAccessToken = "Bearer " + mAccessToken;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop.example/api/shop/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        Call<GetProductsByMyShopIdOutput> conn = retrofit.create(APIS.class).Get_ProductsByMyShopId(jsonParams, "application/json", _mAccessToken);
        conn.enqueue(new Callback<GetProductsByMyShopIdOutput>() {
            @Override
            public void onResponse(Call<GetProductsByMyShopIdOutput> call, Response<GetProductsByMyShopIdOutput> response) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }

                if (response.isSuccessful()) {

                    GetProductsByMyShopIdOutput response_model = response.body();

                    // Same error test as send_request: only a text that is not null, not empty and
                    // not "null" counts as an error.
                    if (!"".equals(response_model.geterror()) && !"null".equals(response_model.geterror()) && response_model.geterror() != null  ){

                        loading = false;
                        Toast.makeText(context.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();

                    }else{

                        // Appends rather than replaces, so the list keeps earlier pages; the total
                        // is refreshed in case the shop's product count changed on the server.
                        all_products.addAll(response_model.getProducts());
                        all_products_count = response_model.getProductsCount();

                        if (all_products.size() > 0) {
                            try {
                                // A start of "0" means the first page, which builds a new adapter;
                                // any later page refreshes the existing adapter with the grown
                                // list.
                                if (!start.equals("0")) {
                                    myproduct_adapter.update_product_adapter(all_products);
                                } else if (start.equals("0")) {
                                    myproduct_adapter = new myshop_product_adapter(getActivity().getApplicationContext(), all_products);
                                    grd_products.setAdapter(myproduct_adapter);
                                }
                            } catch (Exception ex) {
                            }

                            txt_non_products_result.setText("");
                        }
                        loading = false;
                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                    loading = false;
                }
                ((Activity_Home) activity).hide_loading_bar();
            }

            @Override
            public void onFailure(Call<GetProductsByMyShopIdOutput> call, Throwable t) {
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

    /**
     * Redraws every view from the kept shop_data and all_products with no request, mirroring the
     * success path of send_request.
     */
    public void set_old_data(Context context) {

        // Set and cleared within this synchronous method, since no request is pending here.
        loading = true;

        ((Activity_Home) activity).set_action_bar("profile_shop",shop_data.getName());

        txt_shop_mobile.setText(shop_data.getMobile());
        txt_shop_address.setText(shop_data.getRegionName()+" - "+shop_data.getAddress());
        txt_shop_description.setText(shop_data.getDescription());

        current_title = shop_data.getName();
        current_description = shop_data.getDescription();
        // Applies the same "0" default for missing coordinates, so the marker check works the same
        // as after a fresh load.
        if (shop_data.getLatitude() == null || shop_data.getLatitude().equals("")){shop_data.setLatitude("0");}
        current_latitude = new Double(shop_data.getLatitude());
        if (shop_data.getLongitude() == null || shop_data.getLongitude().equals("")){shop_data.setLongitude("0");}
        current_longitude = new Double(shop_data.getLongitude());

        if (shop_data.getSeenCount() > 0){
            layout_shop_seen_counts.setVisibility(View.VISIBLE);
            lbl_shop_seen_counts.setText(new Long(shop_data.getSeenCount()).toString());
        }else{
            layout_shop_seen_counts.setVisibility(View.INVISIBLE);
        }

        if (shop_data.getFavoriteCount() > 0){
            layout_shop_favorite_counts.setVisibility(View.VISIBLE);
            lbl_shop_favorite_counts.setText(new Long(shop_data.getFavoriteCount()).toString());
        }else{
            layout_shop_favorite_counts.setVisibility(View.INVISIBLE);
        }

        // The kept list gets a new adapter because the grid view is new; an empty list shows the
        // empty-shop message.
        if (all_products.size() > 0) {
            myproduct_adapter = new myshop_product_adapter(getActivity().getApplicationContext(), all_products);
            grd_products.setAdapter(myproduct_adapter);
            txt_non_products_result.setText("");
            txt_non_products_result.setVisibility(View.GONE);
        } else {
            txt_non_products_result.setText(getResources().getString(R.string.empty_shop_products_list));
            txt_non_products_result.setVisibility(View.VISIBLE);
        }

        // As after a fresh load, the cached avatar is invalidated and re-fetched, falling back to
        // an uncached Picasso load if the rounded-bitmap helper throws.
        String link ="https://shop.example/Files/shops/"+shop_data.getAvatar();
        Picasso.with(context).invalidate(link);
        try {
            image_shop_details.setImageBitmap(Prefs.getRoundedCornerBitmap(getActivity(),link, 10, true, false, true, false));
        } catch (Exception e) {
            Picasso.with(context).load(link).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(image_shop_details);
        }

        loading = false;

        ((Activity_Home) activity).hide_loading_bar();
    }

}

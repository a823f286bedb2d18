/*
 * Builds the form for creating or updating the current user's shop. onCreateView seeds the city,
 * region, department and category pickers with a placeholder entry of id 0, starts the map and
 * calls load_request, which fetches the existing shop together with the city and department lists
 * and prefills the form. Picking a city calls change_city_request to fill the regions, and picking
 * a department calls change_department_request to fill the category multi-picker, ticking
 * categories saved on the shop. Map clicks set current_latitude/current_longitude and the English
 * address, and the image picker stores the chosen picture as base64. button_click validates in a
 * fixed order and passes an ApiShopDataDto to send_request, which posts it and opens the shop
 * profile.
 */
package com.solvanix.alsuper.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solvanix.alsuper.Adapters.spinner_adapter_general;
import com.solvanix.alsuper.Controllers.Activity_Home;
import com.solvanix.alsuper.Models.ApiCategoryDto;
import com.solvanix.alsuper.Models.ApiRegionDto;
import com.solvanix.alsuper.Models.ApiSelectedCategoryDto;
import com.solvanix.alsuper.Models.ApiShopDataDto;
import com.solvanix.alsuper.Models.ApiSpinnerDto;
import com.solvanix.alsuper.Models.GetCategoriesByDepartmentIdOutput;
import com.solvanix.alsuper.Models.GetRegionsByCityIdOutput;
import com.solvanix.alsuper.Models.GetShopAccountOutput;
import com.solvanix.alsuper.Models.LoginOutput;
import com.solvanix.alsuper.R;
import com.solvanix.alsuper.Requests.APIS;
import com.solvanix.alsuper.Requests.Async_Class;
import com.solvanix.alsuper.Requests.Constants;
import com.solvanix.alsuper.Requests.Prefs;
import com.solvanix.alsuper.ViewFiles.Custom_MultiSpinner;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements OnMapReadyCallback so that initalize_map can pass this fragment to getMapAsync and
 * receive the map in onMapReady.
 */
public class CreateShop_Fragment extends Fragment implements OnMapReadyCallback {

    /**
     * The three single-choice pickers; every adapter bound to them is built over ApiSpinnerDto
     * lists, so getSelectedItem() is always cast back to ApiSpinnerDto.
     */
    private Spinner spinner_cities, spinner_regions, spinner_departments;
    /**
     * Each list starts with a placeholder of id 0 whose type is 1 for cities, 2 for regions, 3 for
     * departments and 4 for categories; validation treats a selected id of 0 as nothing chosen.
     */
    private ArrayList<ApiSpinnerDto> cities,regions,departments,categories;
    Custom_MultiSpinner multiSpinner;

    /**
     * Position sent with the shop; the pair 0.0/0.0 means no position is known yet, which is
     * exactly what onMapReady tests before choosing its starting marker.
     */
    private double current_latitude,current_longitude;
    private GoogleMap _googleMap;
    private MapView mapView;
    /**
     * An empty current_image_base64 means no picture is chosen; the image click handler branches
     * on it and send_request posts it as the avatar.
     */
    String current_title,current_description,current_image_base64 ;

    /**
     * Ids kept as strings with "0" meaning none; load_request and change_city_request compare them
     * against each server id turned into a string to preselect the matching spinner row.
     */
    String shop_selected_city,shop_selected_region,shop_selected_department;
    /**
     * Categories already saved on the shop, filled by load_request from the entries the server
     * marks selected; change_department_request ticks every category whose id appears here.
     */
    ArrayList<ApiSpinnerDto> shop_selected_categories;

    EditText txt_shop_name_ar,txt_shop_name_en;
    EditText txt_shop_description_ar,txt_shop_description_en;
    EditText txt_shop_address_ar,txt_shop_address_en ;
    EditText txt_shop_phone ;
    Button btn_create_shop;
    /**
     * Sent as a Bearer header by load_request and send_request; change_city_request and
     * change_department_request send no token.
     */
    String mAccessToken;

    /**
     * Kept from onAttach so that callbacks can still hide the loading bar after getActivity() has
     * returned null; every use casts it to Activity_Home.
     */
    Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_create_shop, container, false);
        ((Activity_Home) activity).set_action_bar("create_shop", getResources().getString(R.string.page_create_shop));

        // Asks for storage read permission up front so that the picture picked in onActivityResult
        // can be read.
        requestStoragePermission();
        // Must run first: every line below uses the views it looks up, for example multiSpinner on
        // the next setItems call and mapView before initalize_map.
        initalize_controls(view);

        shop_selected_categories = new ArrayList<ApiSpinnerDto>();

        cities = new ArrayList<ApiSpinnerDto>();
        // Placeholder rows carry id 0 and a prompt text, so an untouched spinner fails validation
        // in button_click.
        cities.add(new ApiSpinnerDto(0,getResources().getString(R.string.register_shop_select_city),true,1));
        regions = new ArrayList<ApiSpinnerDto>();
        regions.add(new ApiSpinnerDto(0,getResources().getString(R.string.register_shop_select_region),true,2));
        departments = new ArrayList<ApiSpinnerDto>();
        departments.add(new ApiSpinnerDto(0,getResources().getString(R.string.register_shop_select_department),true,3));
        categories = new ArrayList<ApiSpinnerDto>();
        categories.add(new ApiSpinnerDto(0,getResources().getString(R.string.register_shop_select_categories),true,4));
        // Gives the multi-picker the placeholder list so it has content before any department is
        // chosen.
        multiSpinner.setItems(getString(R.string.register_shop_select_categories), categories);

        mAccessToken = ((Activity_Home)activity).get_Access_token(mAccessToken,getActivity());
        // The user's stored city becomes the preselection target for the city list; load_request
        // replaces an empty or null value with "0".
        shop_selected_city = Prefs.getDefaults(Constants.user_city_id, getActivity());
        shop_selected_region = "0";
        shop_selected_department = "0";
        ((Activity_Home)activity).show_loading_bar();
        current_latitude = 0.0;
        current_longitude =0.0;
        current_title = "";
        current_description = "";
        current_image_base64 = "";
        // The MapView lifecycle call must come before initalize_map forwards onResume and asks for
        // the map.
        mapView.onCreate(savedInstanceState);
        initalize_map();

        // The adapter wraps the cities list object itself; load_request later rebinds a fresh
        // adapter over the same list and appends server cities to it.
        spinner_adapter_general adapter_city = new spinner_adapter_general
                (getActivity().getApplicationContext(),
                        cities);
        adapter_city.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_cities.setAdapter(adapter_city);

        spinner_adapter_general adapter_department = new spinner_adapter_general
                (getActivity().getApplicationContext(),
                        departments);
        adapter_department.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_departments.setAdapter(adapter_department);

        // load_request runs immediately as the argument, starts its own Retrofit request and
        // returns an empty string, which is all that execute receives.
        new Async_Class().execute(load_request(getActivity()));

        // Each city change rebuilds the region list; row 0 is the placeholder, so choosing it
        // leaves only the placeholder and sends no request.
        spinner_cities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // A fresh list drops the previous city's regions; the change_city_request callback
                // runs later and appends to this same object, which is the one bound to the
                // adapter below.
                regions = new ArrayList<ApiSpinnerDto>();
                regions.add(new ApiSpinnerDto(0,getResources().getString(R.string.register_shop_select_region),true,2));

                if (i > 0) {
                    ApiSpinnerDto selected_item = (ApiSpinnerDto) adapterView.getItemAtPosition(i);

                    ((Activity_Home)activity).show_loading_bar();
                    // The city id is sent as a string, matching the CityId value load_request
                    // sends.
                    new Async_Class().execute(change_city_request(getActivity(), new Long(selected_item.Id).toString()));
                }

                // Bound even when no request was made, so picking the placeholder city resets the
                // region spinner to its placeholder alone.
                spinner_adapter_general adapter_region = new spinner_adapter_general
                        (getActivity().getApplicationContext(),
                                regions);
                adapter_region.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_regions.setAdapter(adapter_region);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        spinner_departments.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // A new placeholder-only list; change_department_request replaces it with the
                // server list when categories arrive, and an empty answer keeps this one.
                categories = new ArrayList<ApiSpinnerDto>();
                categories.add(new ApiSpinnerDto(0,getResources().getString(R.string.register_shop_select_categories),true,4));

                if (i > 0) {
                    ApiSpinnerDto selecteditem = (ApiSpinnerDto) adapterView.getItemAtPosition(i);
                    new Async_Class().execute(change_department_request(getActivity(), new Long(selecteditem.Id).toString()));
                }
                else
                {
                    // With the placeholder department chosen, the multi-picker shows the
                    // no-categories text over the placeholder-only list.
                    multiSpinner.setItems(getString(R.string.register_shop_no_categories), categories);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        btn_create_shop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button_click();
            }
        });

        // Shows the default shop picture rounded with radius 50 on all four corners; the delete
        // action in the dialog below repeats the same steps.
        Drawable myDrawable = getResources().getDrawable(R.drawable.new_shop);
        Bitmap my_avatar = ((BitmapDrawable)myDrawable).getBitmap();
        img_select_shop.setImageBitmap(Prefs.getRoundedCornerBitmap(getActivity(),my_avatar, 50, true, true, true, true));

        img_select_shop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no picture chosen the chooser opens directly; otherwise a small dialog
                // offers to change or delete the current one.
                if("".equals(current_image_base64))
                {
                    showFileChooser();
                }
                else
                {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_manage_avatar);

                    TextView btn_dialog_avatar_change = (TextView) dialog.findViewById(R.id.btn_dialog_avatar_change);
                    btn_dialog_avatar_change.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the chooser first and then closes the dialog; the result still
                            // arrives in onActivityResult.
                            showFileChooser();
                            dialog.dismiss();
                        }
                    });
                    TextView btn_dialog_avatar_delete = (TextView) dialog.findViewById(R.id.btn_dialog_avatar_delete);
                    btn_dialog_avatar_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Drawable myDrawable = getResources().getDrawable(R.drawable.new_shop);
                            Bitmap my_avatar = ((BitmapDrawable)myDrawable).getBitmap();
                            img_select_shop.setImageBitmap(Prefs.getRoundedCornerBitmap(getActivity(),my_avatar, 50, true, true, true, true));

                            // Clearing the string makes the next submit send an empty avatar and
                            // the next tap open the chooser directly.
                            current_image_base64 = "";
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }

            }
        });

        return view;
    }

    /**
     * Clears old errors, then checks fields in a fixed order and stops at the first failure,
     * marking that field and giving it focus; only a fully valid form reaches send_request.
     * Descriptions and categories are not required. Example: Arabic name filled but English name
     * empty gives an error on the English name only, even if the phone is also empty.
     */
    public void button_click(){

        txt_shop_name_ar.setError(null);
        txt_shop_name_en.setError(null);
        txt_shop_description_ar.setError(null);
        txt_shop_description_en.setError(null);
        txt_shop_address_ar.setError(null);
        txt_shop_address_en.setError(null);
        txt_shop_phone.setError(null);

        // Read before validation, because both the checks and the DTO built below use these
        // selected items.
        ApiSpinnerDto _selected_city = (ApiSpinnerDto) spinner_cities.getSelectedItem();
        ApiSpinnerDto _selected_region = (ApiSpinnerDto) spinner_regions.getSelectedItem();
        ApiSpinnerDto _selected_department = (ApiSpinnerDto) spinner_departments.getSelectedItem();
        // The categories ticked in the multi-picker; they go into the DTO twice, as a JSON string
        // and as a list.
        ArrayList<ApiSpinnerDto> categories_list = multiSpinner.get_selected_items();

        //Required
        if(txt_shop_name_ar.getText().toString().length() == 0 )
        {
            txt_shop_name_ar.setError(getResources().getString(R.string.register_required_shop_name_ar));
            txt_shop_name_ar.requestFocus();
        }
        else if(txt_shop_name_en.getText().toString().length() == 0 )
        {
            txt_shop_name_en.setError(getResources().getString(R.string.register_required_shop_name_en));
            txt_shop_name_en.requestFocus();
        }
        else if(txt_shop_phone.getText().toString().length() == 0 )
        {
            txt_shop_phone.setError(getResources().getString(R.string.register_required_phone));
            txt_shop_phone.requestFocus();
        }
        else if(_selected_city.getId() == 0 )
        {
            // Spinners have no error display of their own, so the error goes on the
            // lbl_spinner_name label of the row that is currently shown.
            TextView errorText = (TextView)spinner_cities.getSelectedView().findViewById(R.id.lbl_spinner_name);
            errorText.setError(getResources().getString(R.string.register_required_shop_select_city));
            spinner_cities.requestFocus();
        }
        else if(_selected_region.getId() == 0 )
        {
            TextView errorText = (TextView)spinner_regions.getSelectedView().findViewById(R.id.lbl_spinner_name);

            errorText.setError(getResources().getString(R.string.register_required_shop_select_region));
            spinner_regions.requestFocus();
        }
        else if(_selected_department.getId() == 0 )
        {
            TextView errorText = (TextView)spinner_departments.getSelectedView().findViewById(R.id.lbl_spinner_name);
            errorText.setError(getResources().getString(R.string.register_required_shop_select_department));
            spinner_departments.requestFocus();
        }
        else if(txt_shop_address_ar.getText().toString().length() == 0 )
        {
            txt_shop_address_ar.setError(getResources().getString(R.string.register_required_shop_address_ar));
            txt_shop_address_ar.requestFocus();
        }
        else if(txt_shop_address_en.getText().toString().length() == 0 )
        {
            txt_shop_address_en.setError(getResources().getString(R.string.register_required_shop_address_en));
            txt_shop_address_en.requestFocus();
        }
        else
        {
            ((Activity_Home)activity).show_loading_bar();

            ApiShopDataDto shop_data = new ApiShopDataDto();
            shop_data.setNameAr( txt_shop_name_ar.getText().toString() );
            shop_data.setNameEn( txt_shop_name_en.getText().toString() );
            shop_data.setDescriptionAr( txt_shop_description_ar.getText().toString() );
            shop_data.setDescriptionEn( txt_shop_description_en.getText().toString() );

            shop_data.setAddressAr( txt_shop_address_ar.getText().toString() );
            shop_data.setAddressEn( txt_shop_address_en.getText().toString() );

            shop_data.setMobile( txt_shop_phone.getText().toString() );
            // The map address sent is the Arabic address field's text, not the reverse-geocoded
            // text that map clicks put into the English address field.
            shop_data.setAddressOnMap( txt_shop_address_ar.getText().toString() );

            // Coordinates go out as decimal strings; they are still 0.0 only if no map position,
            // location fix or stored shop position was ever set.
            shop_data.setLatitude( new Double(current_latitude).toString() );
            shop_data.setLongitude( new Double(current_longitude).toString() );

            shop_data.setCityId( _selected_city.getId() );
            shop_data.setRegionId( _selected_region.getId() );
            shop_data.setDepartmentId( _selected_department.getId() );

            // Categories are sent twice: as a hand-built JSON string here and as typed objects in
            // setCategories below.
            shop_data.setCategories2(itemListToJsonConvert(categories_list));

            ArrayList<ApiSelectedCategoryDto> new_selected_list = new ArrayList<ApiSelectedCategoryDto>();
            ApiSelectedCategoryDto new_selected_obj;

            // Copies id, name and selected flag of each ticked item into the request type the DTO
            // expects.
            for (ApiSpinnerDto data : categories_list)
            {
                new_selected_obj = new ApiSelectedCategoryDto();
                new_selected_obj.setId(data.getId());
                new_selected_obj.setName(data.getName());
                new_selected_obj.setSelected(data.getSelected());
                new_selected_list.add(new_selected_obj);
            }
            shop_data.setCategories( new_selected_list);

            // Empty when no picture was picked or the picture was deleted in the dialog.
            shop_data.setAvatar( current_image_base64 );
            new Async_Class().execute(send_request(getActivity(), shop_data));
        }

    }

    /**
     * Fetches the current account's shop plus the city, department and category lists, then
     * prefills the form. The result arrives only through the Retrofit callback, so the returned
     * empty string carries nothing. Selecting the stored city and department here fires the
     * spinner listeners, which in turn load regions and categories, so the order of this method's
     * steps shapes what the user sees.
     */
    public String load_request(Context context) {
        ((Activity_Home)activity).show_loading_bar();

        // Guarantees that CityId is always sent with a value, "0" when the user has no stored
        // city.
        if ("".equals(shop_selected_city) || shop_selected_city == null) {
            shop_selected_city = "0";
        }

        HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("Lang", Constants.Default_language);
        jsonParams.put("CityId", shop_selected_city);

        // Both the read and connect timeouts use Constants.Connect_Timeout, in seconds.
        final OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS).connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS).build();

        final String _mAccessToken = "Bearer " + mAccessToken;

        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://backend.example/api/app/").addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build();
        // GetShopAccount receives the parameter map, the JSON content-type string and the Bearer
        // token.
        final Call<GetShopAccountOutput> conn = retrofit.create(APIS.class).GetShopAccount(jsonParams, "application/json",_mAccessToken);
        conn.enqueue(new Callback<GetShopAccountOutput>() {
            @Override
            public void onResponse(Call<GetShopAccountOutput> call, Response<GetShopAccountOutput> response) {
                // If the fragment has been detached the form is gone, so only the loading bar is
                // hidden through the stored activity.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }

                if (response.isSuccessful()) {
                    GetShopAccountOutput response_model = response.body();

                    // A server error counts only when it is non-null, non-empty and not the
                    // literal text "null"; it is shown as a toast and nothing is prefilled.
                    if (!"".equals(response_model.geterror()) && !"null".equals(response_model.geterror()) && response_model.geterror() != null) {
                        Toast.makeText(context.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();
                    } else {

                        ApiSpinnerDto ddto;

                        // With no shop, the form stays empty and the button keeps its create text;
                        // with a shop, the form switches to update mode.
                        if(response_model.getShop() != null) {

                            txt_shop_name_ar.setText(response_model.getShop().getNameAr());
                            txt_shop_name_en.setText(response_model.getShop().getNameEn());
                            txt_shop_description_ar.setText(response_model.getShop().getDescriptionAr());
                            txt_shop_description_en.setText(response_model.getShop().getDescriptionEn());
                            txt_shop_address_ar.setText(response_model.getShop().getAddressAr());
                            txt_shop_address_en.setText(response_model.getShop().getAddressEn());
                            txt_shop_phone.setText(response_model.getShop().getMobile());

                            // Zero ids are skipped so the defaults set in onCreateView stay; for
                            // example a shop with city 0 keeps the user's stored city.
                            if (response_model.getShop().getCityId() != 0) {
                                shop_selected_city = new Long(response_model.getShop().getCityId()).toString();
                            }
                            if (response_model.getShop().getRegionId() != 0) {
                                shop_selected_region = new Long(response_model.getShop().getRegionId()).toString();
                            }
                            if (response_model.getShop().getDepartmentId() != 0) {
                                shop_selected_department = new Long(response_model.getShop().getDepartmentId()).toString();
                            }

                            // Button text and title both change to the update wording, since the
                            // same form now edits an existing shop.
                            btn_create_shop.setText(getResources().getString(R.string.update_shop_button));
                            ((Activity_Home) activity).set_action_bar("create_shop", getResources().getString(R.string.update_shop_button));

                            String link = "https://backend.example/Files/shops/" + response_model.getShop().getAvatar();

                            // Dropping Picasso's cached copy makes an avatar replaced under the
                            // same file name load fresh.
                            Picasso.with(context).invalidate(link);
                            try {
                                // Tries the rounded loader first; on any exception Picasso loads
                                // the image unrounded, bypassing both memory and disk cache.
                                img_select_shop.setImageBitmap(Prefs.getRoundedCornerBitmap(context, link, 100, true, true, true, true));
                            } catch (Exception x) {
                                Picasso.with(context).load(link).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(img_select_shop);
                            }

                            // Each coordinate is taken only when present; a missing one stays 0.0.
                            if (response_model.getShop().getLatitude() != null) {
                                current_latitude = Double.parseDouble(response_model.getShop().getLatitude());
                            }
                            if (response_model.getShop().getLongitude() != null) {
                                current_longitude = Double.parseDouble(response_model.getShop().getLongitude());
                            }
                            // Title and description label the shop's marker here and in
                            // onMapReady.
                            current_title = response_model.getShop().getNameAr() ;
                            current_description = response_model.getShop().getDescriptionAr();

                            // A map that is not ready yet shows this position from onMapReady.
                            if (_googleMap != null) {
                                _googleMap.setMyLocationEnabled(false);
                                _googleMap.clear();
                                LatLng coordinates = new LatLng(current_latitude, current_longitude);
                                _googleMap.addMarker(new MarkerOptions().position(coordinates).title(current_title).snippet(current_description));
                                _googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 12f));
                            }
                        }

                        // Rebinds a fresh adapter over the same cities list and appends server
                        // cities to it; when the stored city id appears, the spinner jumps to it.
                        // Example: stored city "5" and 5 is the server's third city, so it lands
                        // at index 3 after the placeholder. That selection fires the city
                        // listener, which loads the regions.
                        if(response_model.getCities() != null)
                        {
                            spinner_adapter_general adapter_city = new spinner_adapter_general
                                    (getActivity().getApplicationContext(),
                                            cities);
                            adapter_city.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner_cities.setAdapter(adapter_city);

                            for (ApiSpinnerDto data : response_model.getCities())
                            {
                                ddto = new ApiSpinnerDto();
                                ddto.setId(data.getId());
                                ddto.setName(data.getName());
                                ddto.setType(1);
                                ddto.setSelected(false);
                                cities.add(ddto);

                                // Ids are compared as strings because shop_selected_city is kept
                                // as text.
                                if(shop_selected_city.equals( new Long(data.getId()).toString() ) )
                                {
                                    spinner_cities.setSelection(cities.indexOf(ddto));
                                }
                            }
                        }

                        // Same pattern for departments; selecting the stored department fires the
                        // department listener, which requests categories and ticks those found in
                        // shop_selected_categories.
                        if(response_model.getDepartments() != null)
                        {
                            spinner_adapter_general adapter_department= new spinner_adapter_general
                                    (getActivity().getApplicationContext(),
                                            departments);
                            adapter_department.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner_departments.setAdapter(adapter_department);

                            for (ApiSpinnerDto data : response_model.getDepartments())
                            {
                                ddto = new ApiSpinnerDto();
                                ddto.setId(data.getId());
                                ddto.setName(data.getName());
                                ddto.setType(3);
                                ddto.setSelected(false);
                                departments.add(ddto);

                                if(shop_selected_department.equals( new Long(data.getId()).toString() ) )
                                {
                                    spinner_departments.setSelection(departments.indexOf(ddto));
                                }
                            }
                        }

                        // Only entries the server marks selected are kept, as type 4, so the
                        // category request can tick them later.
                        if(response_model.getCategories() != null)
                        {
                            shop_selected_categories = new ArrayList<ApiSpinnerDto>();

                            for (ApiSpinnerDto data : response_model.getCategories())
                            {
                                if(data.getSelected())
                                {
                                    ddto = new ApiSpinnerDto();
                                    ddto.setId(data.getId());
                                    ddto.setName(data.getName());
                                    ddto.setType(4);
                                    ddto.setSelected(true);
                                    shop_selected_categories.add(ddto);
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Any non-success HTTP status shows the generic error toast.
                    Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                }

                ((Activity_Home)activity).hide_loading_bar();
            }

            @Override
            public void onFailure(Call<GetShopAccountOutput> call, Throwable t) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                ((Activity_Home)activity).hide_loading_bar();
            }
        });
        return "";
    }
    /**
     * Loads the regions of one city into the regions list that the city listener has just created
     * and bound. No token is sent. A region whose id matches shop_selected_region becomes
     * selected; with "0" nothing matches unless the server sends an id of 0, so the placeholder
     * stays.
     */
    public String change_city_request(Context context, String selected_city) {

        ((Activity_Home)activity).show_loading_bar();

        HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("Lang", Constants.Default_language);
        jsonParams.put("CityId", selected_city);


        final OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS).connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://backend.example/api/app/").addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build();
        final Call<GetRegionsByCityIdOutput> conn = retrofit.create(APIS.class).GetRegionsByCityId(jsonParams, "application/json");
        conn.enqueue(new Callback<GetRegionsByCityIdOutput>() {
            @Override
            public void onResponse(Call<GetRegionsByCityIdOutput> call, Response<GetRegionsByCityIdOutput> response) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }

                if (response.isSuccessful()) {
                    GetRegionsByCityIdOutput response_model = response.body();

                    // Same error rule as load_request: non-null, non-empty and not "null".
                    if (!"".equals(response_model.geterror()) && !"null".equals(response_model.geterror()) && response_model.geterror() != null) {
                        Toast.makeText(context.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();
                    } else {

                        ApiSpinnerDto ddto;

                        if(response_model.getRegions() != null)
                        {
                            for (ApiRegionDto data : response_model.getRegions())
                            {
                                ddto = new ApiSpinnerDto();
                                ddto.setId(data.getId());
                                ddto.setName(data.getName());
                                ddto.setType(2);
                                ddto.setSelected(false);
                                regions.add(ddto);

                                // Preselects the shop's saved region once it appears in the list.
                                if(shop_selected_region.equals( new Long(data.getId()).toString() ) )
                                {
                                    spinner_regions.setSelection(regions.indexOf(ddto));
                                }
                            }
                        }
                    }
                }
                else
                {
                    Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                }

                ((Activity_Home)activity).hide_loading_bar();
            }

            @Override
            public void onFailure(Call<GetRegionsByCityIdOutput> call, Throwable t) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                ((Activity_Home)activity).hide_loading_bar();
            }
        });
        return "";
    }
    /**
     * Loads the categories of one department into the multi-picker. A non-empty answer builds a
     * new list without the placeholder and ticks each category found in shop_selected_categories.
     * Example: server categories 7, 8 and 9 with saved category 8 gives three rows with only 8
     * ticked. A null or empty answer keeps the list set by the department listener and shows the
     * no-categories text.
     */
    public String change_department_request(Context context, String selected_department) {

        ((Activity_Home)activity).show_loading_bar();

        HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("Lang", Constants.Default_language);
        jsonParams.put("DepartmentId", selected_department);


        final OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS).connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://backend.example/api/app/").addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build();
        final Call<GetCategoriesByDepartmentIdOutput> conn = retrofit.create(APIS.class).GetCategoriesByDepartmentId(jsonParams, "application/json");
        conn.enqueue(new Callback<GetCategoriesByDepartmentIdOutput>() {
            @Override
            public void onResponse(Call<GetCategoriesByDepartmentIdOutput> call, Response<GetCategoriesByDepartmentIdOutput> response) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }

                if (response.isSuccessful()) {
                    GetCategoriesByDepartmentIdOutput response_model = response.body();

                    if (!"".equals(response_model.geterror()) && !"null".equals(response_model.geterror()) && response_model.geterror() != null) {
                        Toast.makeText(context.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();
                    } else {

                        ApiSpinnerDto ddto;

                        // Null and empty answers are treated alike and fall through to the
                        // no-categories text.
                        if(response_model.getCategories() != null && response_model.getCategories().size() > 0)
                        {
                            // Replaces the placeholder-only list, so the multi-picker holds only
                            // real categories when some exist.
                            categories = new ArrayList<>();

                            for (ApiCategoryDto data : response_model.getCategories())
                            {
                                ddto = new ApiSpinnerDto();
                                ddto.setId(data.getId());
                                ddto.setName(data.getName());
                                ddto.setType(4);
                                ddto.setSelected(false);

                                // A linear scan of the saved categories for each server category;
                                // any match ticks it.
                                for (ApiSpinnerDto data2 : shop_selected_categories)
                                {
                                    if(data.getId() == data2.getId())
                                    {
                                        ddto.setSelected(true);
                                    }
                                }

                                categories.add(ddto);
                            }

                            ((Activity_Home)activity).hide_loading_bar();

                            multiSpinner.setItems(getString(R.string.register_shop_select_categories), categories);
                        }
                        else
                        {
                            multiSpinner.setItems(getString(R.string.register_shop_no_categories), categories);
                        }
                    }
                }
                else
                {
                    Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                }

                ((Activity_Home)activity).hide_loading_bar();
            }
            @Override
            public void onFailure(Call<GetCategoriesByDepartmentIdOutput> call, Throwable t) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                ((Activity_Home)activity).hide_loading_bar();
            }
        });
        return "";
    }
    /**
     * Posts the validated shop data with the Bearer token to the account endpoint. On success,
     * non-empty token and role values returned by the server replace the stored ones, the host's
     * add-product button appears and the fragment is replaced by ProfileShop_Fragment. Server
     * errors and HTTP failures show a toast and keep the form open.
     */
    public String send_request(Context context, ApiShopDataDto shop_data) {
        ((Activity_Home)activity).show_loading_bar();

        HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("NameAr", shop_data.getNameAr());
        jsonParams.put("NameEn", shop_data.getNameEn());
        jsonParams.put("DescriptionAr", shop_data.getDescriptionAr());
        jsonParams.put("DescriptionEn", shop_data.getDescriptionEn());
        jsonParams.put("DepartmentId", shop_data.getDepartmentId());
        jsonParams.put("CityId", shop_data.getCityId());
        jsonParams.put("RegionId", shop_data.getRegionId());
        jsonParams.put("Mobile", shop_data.getMobile());
        jsonParams.put("AddressAr", shop_data.getAddressAr());
        jsonParams.put("AddressEn", shop_data.getAddressEn());
        jsonParams.put("AddressOnMap", shop_data.getAddressOnMap());
        jsonParams.put("Latitude", shop_data.getLatitude());
        jsonParams.put("Longitude", shop_data.getLongitude());
        // Both category forms are sent: the typed list and the JSON string from
        // itemListToJsonConvert.
        jsonParams.put("Categories", shop_data.getCategories());
        jsonParams.put("Categories2", shop_data.getCategories2());
        jsonParams.put("Avatar", shop_data.getAvatar());

        final OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS).connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS).build();
        final String _mAccessToken = "Bearer " + mAccessToken;
        // Note the different base path from the other three requests.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://backend.example/api/Account/").addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build();
        final Call<LoginOutput> conn = retrofit.create(APIS.class).CreateShopAccount(jsonParams, "application/json",_mAccessToken);
        conn.enqueue(new Callback<LoginOutput>() {
            @Override
            public void onResponse(Call<LoginOutput> call, Response<LoginOutput> response) {
                if (response.isSuccessful()) {
                    LoginOutput response_model = response.body();
                    if (!"".equals(response_model.geterror()) && !"null".equals(response_model.geterror()) && response_model.geterror() != null) {
                        Toast.makeText(context.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();
                    } else {

                        // Empty or "null" values never overwrite what is already stored.
                        if (!"".equals(response_model.getAccessToken()) && !"null".equals(response_model.getAccessToken()) && response_model.getAccessToken() != null) {
                            Prefs.setDefaults(Constants.user_access_token, response_model.getAccessToken(), context);
                        }
                        if (!"".equals(response_model.getRole()) && !"null".equals(response_model.getRole()) && response_model.getRole() != null) {
                            Prefs.setDefaults(Constants.user_role_name, response_model.getRole(), context);
                        }
                        // The shop's owner may now add products.
                        activity.findViewById(R.id.btn_add_product).setVisibility(View.VISIBLE);
                        Fragment new_frag = new ProfileShop_Fragment();

                        ((Activity_Home) activity).replace_fragment(new_frag, "ProfileShop");

                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                }

                ((Activity_Home)activity).hide_loading_bar();
            }

            @Override
            public void onFailure(Call<LoginOutput> call, Throwable t) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                ((Activity_Home)activity).hide_loading_bar();
            }
        });
        return "";
    }

    /**
     * Builds the JSON array text by hand. Example: ids 3 (selected) and 5 (not selected) give
     * [{"Id":3 , "Selected":"true"},{"Id":5 , "Selected":"false"}]; the selected flag is written
     * as a quoted string. An empty list gives "[]".
     */
    public String itemListToJsonConvert(ArrayList<ApiSpinnerDto> list)
    {
        if (list.isEmpty()) return "[]";
        String result = "[{";
        for(int i = 0; i < list.size(); i++)
        {
            if(i > 0)
            {
                // The separator is added only before the second and later items, so no empty
                // object appears at either end.
                result += "},{";
            }
            ApiSpinnerDto data = list.get(i);

            result += ("\"Id\":"+data.getId() + " , \"Selected\":\""+data.getSelected()+ "\"");
        }
        result += "}]";

        return result;
    }

    /**
     * Stores the map and picks the starting marker. With no known position and location permission
     * granted, the my-location layer is enabled and each location fix moves the marker and the
     * stored coordinates. Without permission, fixed fallback coordinates are used. With a position
     * already set by load_request, that position is marked. Every case zooms to level 12, and a
     * click listener is always installed.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        _googleMap = googleMap;

        // Both coordinates at exactly 0.0 is the "no position yet" marker set in onCreateView.
        if(current_latitude == 0.0 && current_longitude == 0.0) {

            int permissionCheck= ContextCompat.checkSelfPermission(getActivity(),  Manifest.permission.ACCESS_FINE_LOCATION);
            if(permissionCheck == PackageManager.PERMISSION_GRANTED){
                // The location layer requires the fine location permission checked just above.
                _googleMap.setMyLocationEnabled(true);

                _googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        // Each fix clears the map, so only one marker exists and it follows the
                        // device.
                        _googleMap.clear();
                        current_latitude = location.getLatitude();
                        current_longitude = location.getLongitude();
                        LatLng mycoordinates = new LatLng(current_latitude, current_longitude);

                        _googleMap.addMarker(new MarkerOptions().position(mycoordinates));
                        _googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mycoordinates, 12f));
                    }
                });
            }
            else {

                // Without location permission the map starts at these fixed coordinates, which
                // also become the shop position if the user never clicks.
                current_latitude = 24.713386877787006;
                current_longitude = 46.67487993836403;

                _googleMap.setMyLocationEnabled(false);
                _googleMap.clear();
                LatLng coordinates = new LatLng(current_latitude, current_longitude);
                _googleMap.addMarker(new MarkerOptions().position(coordinates).title(current_title).snippet(current_description));
                _googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 12f));
            }
        }
        else {
            // Position already known from the loaded shop, shown with the shop's name and
            // description.
            LatLng coordinates = new LatLng(current_latitude, current_longitude);
            _googleMap.addMarker(new MarkerOptions().position(coordinates).title(current_title).snippet(current_description));
            _googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 12f));
        }

        // A click turns off the location layer, moves the single marker to the clicked point,
        // stores it, and fills the English address with the reverse-geocoded text when any is
        // found.
        _googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                _googleMap.setMyLocationEnabled(false);
                current_latitude = point.latitude;
                current_longitude = point.longitude;
                _googleMap.clear();
                LatLng newcoordinates = new LatLng(current_latitude, current_longitude);
                _googleMap.addMarker(new MarkerOptions().position(newcoordinates));
                _googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newcoordinates, 12f));

                // Geocoder runs on the main thread here; an empty result leaves the address field
                // unchanged.
                String address = getCompleteAddressString(current_latitude,current_longitude);
                if (!address.isEmpty()) txt_shop_address_en.setText(address);
            }
        });
    }
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                // getMaxAddressLineIndex() is the last valid index, so it is included
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strAdd;
    }
    /**
     * Forwards onResume to the MapView, initialises the maps library while ignoring any exception,
     * and asks for the map asynchronously; onMapReady runs later with it.
     */
    public void initalize_map() {

        mapView.onResume();
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {

        }
        mapView.getMapAsync(this);
    }

    /**
     * Looks up every view the fragment uses; it must run before any other method touches these
     * fields.
     */
    public void initalize_controls(View view) {
        btn_create_shop = (Button) view.findViewById(R.id.btn_create_shop);
        txt_shop_name_ar = (EditText) view.findViewById(R.id.txt_shop_name_ar);
        txt_shop_name_en = (EditText) view.findViewById(R.id.txt_shop_name_en);
        txt_shop_description_ar = (EditText) view.findViewById(R.id.txt_shop_description_ar);
        txt_shop_description_en = (EditText) view.findViewById(R.id.txt_shop_description_en);
        txt_shop_address_ar = (EditText) view.findViewById(R.id.txt_shop_address_ar);
        txt_shop_address_en = (EditText) view.findViewById(R.id.txt_shop_address_en);
        txt_shop_phone = (EditText) view.findViewById(R.id.txt_shop_phone);

        spinner_cities = (Spinner) view.findViewById(R.id.dpl_shop_cities);
        spinner_regions = (Spinner) view.findViewById(R.id.dpl_shop_regions);
        spinner_departments = (Spinner) view.findViewById(R.id.dpl_shop_departments);
        multiSpinner = (Custom_MultiSpinner) view.findViewById(R.id.dpl_shop_categories);

        mapView = (MapView) view.findViewById(R.id.mapView);

        img_select_shop = (ImageView) view.findViewById(R.id.img_select_shop);
    }

    /**
     * Request code that onActivityResult matches to recognise the image chooser's result.
     */
    private int PICK_IMAGE_REQUEST = 1;
    private Bitmap bitmap;
    private Uri filePath;
    private ImageView img_select_shop;

    /**
     * Asks for any image through a system chooser; starting it from the fragment routes the result
     * to this fragment's onActivityResult.
     */
    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a URI are ignored.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            filePath = data.getData();
            try {
                // Loads the full-size picture and shows it unrounded, unlike the default image.
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), filePath);
                img_select_shop.setImageBitmap(bitmap);

                // The stored base64 string is what send_request posts as the avatar.
                current_image_base64 = encodeImage(bitmap);

            } catch (IOException e) {
                // A read failure shows the generic error toast and keeps the previous picture and
                // base64 value.
                e.printStackTrace();
                Toast.makeText(getActivity(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    private static final int STORAGE_PERMISSION_CODE = 123;
    /**
     * Does nothing if read access is already granted; otherwise asks for it through the fragment
     * so that the answer arrives in onRequestPermissionsResult.
     */
    private void requestStoragePermission(){
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return;

        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE))
        {

        }

        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,  @NonNull int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_CODE)
        {
            // An empty grant array counts as a denial.
            if (grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(getActivity(),"Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
            } else {
                //Displaying another toast if permission is not granted

                Toast.makeText(getActivity(),"Oops you just denied the permission",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and returns its Base64 text; Base64.DEFAULT
     * inserts line breaks into long output.
     */
    public static String encodeImage(Bitmap thumbnail) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

}

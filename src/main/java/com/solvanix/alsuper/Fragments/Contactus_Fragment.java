/*
 * Shows the contact address, email and phone, and a map marker at the returned location. The map
 * is first set up with fixed starting coordinates and an empty title, so it has something to draw
 * before the data arrives. send_request then enqueues Get_Contactus with only the language and no
 * token. On a clean answer it fills the labels, stores the returned coordinates and calls
 * initalize_map again, so onMapReady redraws the marker there. onMapReady reads current_latitude,
 * current_longitude, current_title and current_description, so these must be set before each
 * initalize_map call.
 */
package com.solvanix.alsuper.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solvanix.alsuper.Controllers.Activity_Home;
import com.solvanix.alsuper.Models.GetContactusOutput;
import com.solvanix.alsuper.R;
import com.solvanix.alsuper.Requests.APIS;
import com.solvanix.alsuper.Requests.Async_Class;
import com.solvanix.alsuper.Requests.Constants;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Contactus_Fragment extends Fragment implements OnMapReadyCallback {
    Activity activity;
    TextView lbl_contact_address,lbl_contact_email,lbl_contact_phone;
    /**
     * The map most recently handed to onMapReady.
     */
    private GoogleMap _googleMap;
    /**
     * Marker title and snippet. Both start as "" and the response does not change them.
     */
    String current_title,current_description;
    private double current_latitude, current_longitude;
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contactus, container, false);
        ((Activity_Home) activity).set_action_bar("contact",getResources().getString(R.string.menu8));

        lbl_contact_address = (TextView) view.findViewById(R.id.lbl_contact_address);
        lbl_contact_email = (TextView) view.findViewById(R.id.lbl_contact_email);
        lbl_contact_phone = (TextView) view.findViewById(R.id.lbl_contact_phone);

        ((Activity_Home) activity).show_loading_bar();

        // Starting position for the first onMapReady, used until the response replaces it.
        current_latitude = 30.015230;
        current_longitude = 30.112455;
        current_title ="";
        current_description = "";
        mapView = (MapView) view.findViewById(R.id.mapView_contact);
        // The MapView must receive onCreate before getMapAsync is called in initalize_map.
        mapView.onCreate(savedInstanceState);
        initalize_map();
        // send the request
        new Async_Class().execute(send_request(getActivity()));

        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    // send the request
    public String send_request(final Context context) {

        // Only Lang is sent, and this call has no Authorization header.
        final HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("Lang", Constants.Default_language);


        String base_url =  "https://api.shop.example/api/store/";
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(base_url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        Call<GetContactusOutput> conn= retrofit.create(APIS.class).Get_Contactus(jsonParams,"application/json");
        conn.enqueue(new Callback<GetContactusOutput>(){

            @Override
            public void onResponse(Call<GetContactusOutput> call, Response<GetContactusOutput> response) {
                // When the fragment is detached its views are not touched. Only the loading bar is
                // hidden.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                if(response.isSuccessful())
                {
                    GetContactusOutput response_model =response.body();
                    // Same rule as the other requests: an empty, "null" or null error means
                    // success, and any other text becomes the toast.
                    if("".equals(response_model.geterror()) || "null".equals(response_model.geterror()) || response_model.geterror()==null )
                    {
                        // show the contact details and move the map to the returned position
                        lbl_contact_address.setText(response_model.getAddress());
                        lbl_contact_email.setText(response_model.getEmail());
                        lbl_contact_phone.setText(response_model.getPhone());

                        // The coordinates are stored first because initalize_map leads to
                        // onMapReady, which reads these fields.
                        current_latitude = response_model.getLatitude();
                        current_longitude = response_model.getLongitude();

                        // Requests the map again so onMapReady moves the marker and camera to the
                        // new position.
                        initalize_map();

                    }else
                        {
                            Toast.makeText(context.getApplicationContext(),response_model.geterror(),Toast.LENGTH_LONG).show();
                        }
                }else {
                    Toast.makeText(context.getApplicationContext(),getResources().getString( R.string.message_error),Toast.LENGTH_LONG).show();
                }
                ((Activity_Home) activity).hide_loading_bar();
            }

            @Override
            public void onFailure(Call<GetContactusOutput> call, Throwable t) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                ((Activity_Home) activity).hide_loading_bar();
            }

        });

        return "";
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        this._googleMap = googleMap;

        // Clearing first keeps a single marker when onMapReady runs a second time.
        this._googleMap.clear();
        LatLng _currentGPSPosition = new LatLng(current_latitude, current_longitude);
        MarkerOptions _markerOptions = new MarkerOptions().position(_currentGPSPosition).title(current_title).snippet(current_description);
        _googleMap.addMarker(_markerOptions);
        // Moves without animation to zoom level 8, centred on the marker.
        _googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(_currentGPSPosition, 8.0f));
    }

    // get the map
    public void initalize_map()
    {

        // onResume is forwarded to the MapView here and not from the fragment's own lifecycle, and
        // it runs again on the second call.
        mapView.onResume();

        try {
            // Any exception from initialize is ignored, so getMapAsync is still reached.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {

        }
        mapView.getMapAsync(this);
    }
}

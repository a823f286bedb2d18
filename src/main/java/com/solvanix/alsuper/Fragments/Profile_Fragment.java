/*
 * Loads the signed-in user's name and surname from the store backend and shows them in two text
 * fields. When the view is created, the fragment sets the host's action bar and reads the access
 * token through the host. It then shows the loading bar and enqueues one request. That request's
 * callback either fills the fields or toasts an error. Every step outside the two fields goes
 * through casts of the stored host to Activity_Home, so onAttach must have stored an Activity_Home
 * first, and both callbacks hide the loading bar before returning.
 */
package com.solvanix.alsuper.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.solvanix.alsuper.Controllers.Activity_Home;
import com.solvanix.alsuper.Models.ApiClientDataDto;
import com.solvanix.alsuper.Models.GetClientDataOutput;
import com.solvanix.alsuper.R;
import com.solvanix.alsuper.Requests.APIS;
import com.solvanix.alsuper.Requests.Async_Class;
import com.solvanix.alsuper.Requests.Constants;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The host activity must be an Activity_Home, because onCreateView and both callbacks cast to it.
 */
public class Profile_Fragment extends Fragment{

    // this activity
    Activity activity;

    // controls
    EditText txt_name, txt_surname;

    // variables
    String mAccessToken;

    /**
     * Runs after onAttach, so the activity field is already set. The token is fetched before
     * send_request runs, because the request builds its Bearer header from mAccessToken at that
     * moment. send_request only enqueues the call and returns an empty string, which is what
     * Async_Class.execute receives; the fields are filled later from the callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // initlaize and edit action bar
        ((Activity_Home)activity).set_action_bar("profile", getResources().getString(R.string.page_profile));

        // initialize controls
        txt_name = (EditText) view.findViewById(R.id.txt_name);
        txt_surname = (EditText) view.findViewById(R.id.txt_surname);

        // get current access token
        mAccessToken = ((Activity_Home) activity).get_Access_token(mAccessToken, getActivity());

        // show loading bar
        ((Activity_Home)activity).show_loading_bar();

        // apply request
        new Async_Class().execute(send_request(getActivity()));

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so the callbacks can still reach the host to hide the loading bar after
        // getActivity() has started returning null.
        this.activity=activity;
    }

    /**
     * Builds a new OkHttp client and Retrofit instance on every call, with read and connect
     * timeouts both set to Constants.Connect_Timeout seconds. It posts an empty parameter map with
     * a Bearer token and returns "" at once; the outcome arrives only in the callback.
     */
    public String send_request(Context context) {
        // Final copy so the anonymous callback can use the context for its toasts.
        final Context con=context;
        HashMap<String, Object> jsonParams = new HashMap<String, Object>();

        OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS).connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://shop-backend.example/api/store/").addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build();

        APIS _apis = retrofit.create(APIS.class);

        // Token "abc" gives the header value "Bearer abc".
        String _mAccessToken = "Bearer " + mAccessToken;
        Call<GetClientDataOutput> conn = _apis.GetClientData(jsonParams, "application/json", _mAccessToken);

        conn.enqueue(new Callback<GetClientDataOutput>() {

            @Override
            public void onResponse(Call<GetClientDataOutput> call, Response<GetClientDataOutput> response) {
                // The fragment may be detached by the time the response arrives; then only the
                // loading bar is hidden through the stored activity, and no view or resource is
                // touched.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }

                if(response.isSuccessful()){
                    GetClientDataOutput response_model = response.body();
                    // The server error counts only when it is non-null, non-empty and not the
                    // literal text "null"; it is then toasted and the fields keep their current
                    // text.
                    if(!"".equals(response_model.geterror()) && !"null".equals(response_model.geterror()) && response_model.geterror() != null) {
                        Toast.makeText(con.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();
                    }
                    else {

                        // user data loaded
                        ApiClientDataDto user_data = response_model.getUser();

                        // set data in controls
                        txt_name.setText(user_data.getName());
                        txt_surname.setText(user_data.getSurname());
                    }
                }
                else{
                    // Non-successful HTTP status: a generic error message from resources is
                    // toasted.
                    Toast.makeText(con.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                }

                // hide loading bar
                ((Activity_Home)activity).hide_loading_bar();
            }

            @Override
            public void onFailure(Call<GetClientDataOutput> call, Throwable t) {
                // Same detached check as in onResponse, so getResources() is not called on a
                // fragment with no activity.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }

                // error message response
                Toast.makeText(con.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                // hide loading bar
                ((Activity_Home)activity).hide_loading_bar();

            }
        });
        return "";
    }

}

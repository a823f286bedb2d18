/*
 * Runs a screen where the user rates with stars and writes an opinion, both sent as JSON to a
 * remote endpoint over Retrofit. On creation it sends one request with text and value "0", and the
 * reply either fills in and locks the form with a stored rating or shows the submit button. The
 * button sends the typed text and the latest star value. Both requests go through send_request,
 * which needs the token and device fields set first and the host activity saved by onAttach, since
 * onAttach runs before onCreateView. Each caller shows the loading bar, and each callback path
 * hides it.
 */
package com.solvanix.alsuper.Fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvanix.alsuper.Controllers.Activity_Home;
import com.solvanix.alsuper.Models.ManageUserRatingOutput;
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

public class ShareOpinion_Fragment extends Fragment {

    private RatingBar rating_value;
    TextView txt_share_opinion ;
    Button btn_share_opinion ;

    /**
     * Star value kept as a whole-number string, because send_request takes the value as a String.
     */
    String val_share_opinion;

    /**
     * Host activity saved in onAttach and cast to Activity_Home, so the host must be that class.
     * The callbacks use it even after getActivity() returns null.
     */
    Activity activity;

    // Token --------------------------------------
    String mAccessToken;
    String reg_device;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_shareopinion, container, false);
        ((Activity_Home)activity).set_action_bar("share_opinion",getResources().getString(R.string.menu4));

        rating_value = (RatingBar)v.findViewById(R.id.rating_value);
        txt_share_opinion = (TextView)v.findViewById(R.id.txt_share_opinion);
        btn_share_opinion = (Button)v.findViewById(R.id.btn_share_opinion);
        // Hidden until the first reply shows that no rating exists yet, so nothing can be
        // submitted before that check.
        btn_share_opinion.setVisibility(View.GONE);

        // Default value, sent if the user submits without ever moving the bar.
        val_share_opinion = "1";

        // Token -------------------------------
        mAccessToken = ((Activity_Home)activity).get_Access_token(mAccessToken,getActivity());
        // Both values must be set before any send_request call, because the request reads them
        // from these fields.
        reg_device = ((Activity_Home)activity).get_Registeration_Device(getActivity());

        LayerDrawable stars = (LayerDrawable) rating_value.getProgressDrawable();
        // Tints layer index 2 of the bar's layered drawable, the filled-star layer. The colour
        // resource is read as a hex string and then parsed.
        stars.getDrawable(2).setColorFilter(Color.parseColor(getResources().getString(R.color.colorPinkRed)), PorterDuff.Mode.SRC_ATOP);

        // Load the user's existing rating, if any
        ((Activity_Home)activity).show_loading_bar();
        // send_request runs first and queues the call, so Async_Class only gets the empty string
        // it returns. The "0"/"0" pair is the lookup request whose reply sets the form state.
        new Async_Class().execute(send_request(getActivity(),"0","0"));

        rating_value.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // Rounds half up to a whole star, so 3.5 becomes 4 and 2.4 becomes 2.
                int rating_no= Math.round(rating);

                val_share_opinion = String.valueOf(rating_no);
            }
        });

        btn_share_opinion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears any earlier error so that a valid retry shows none.
                txt_share_opinion.setError(null);

                // Only empty text is rejected. A value of all spaces still passes.
                if(txt_share_opinion.getText().toString().length() == 0 )
                {
                    txt_share_opinion.setError(getResources().getString(R.string.share_required_text));
                    txt_share_opinion.requestFocus();
                    return;
                }

                ((Activity_Home)activity).show_loading_bar();
                // Sends the text with the last value from the listener, or "1" if the bar was
                // never touched.
                new Async_Class().execute(send_request(getActivity(),txt_share_opinion.getText().toString(),val_share_opinion));

            }
        });

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity =activity;
    }

    /**
     * Builds a new HTTP client and Retrofit instance on every call, then queues the request
     * without blocking. The UI changes in the callbacks, so the returned string carries no result.
     */
    public String send_request(final Context context, String share_txt,String share_val)
    {
        HashMap<String, Object> jsonParams = new HashMap<>();

        jsonParams.put("Lang" , Constants.Default_language);
        jsonParams.put("RegisterationDevice" , reg_device);
        // DeviceType is sent as the constant "2", and Lang comes from the shared default language.
        jsonParams.put("DeviceType" , "2");
        jsonParams.put("RateText" , share_txt);
        jsonParams.put("RateValue" , share_val);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();

        // The token is sent as a Bearer Authorization value. If it was never set, the header reads
        // "Bearer null".
        String _mAccessToken = "Bearer " + mAccessToken;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop.example/api/shop/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        APIS service = retrofit.create(APIS.class);
        Call<ManageUserRatingOutput> conn = service.ShareYourOpinion(jsonParams,"application/json", _mAccessToken);

        conn.enqueue(new Callback<ManageUserRatingOutput>() {
            @Override
            public void onResponse(Call<ManageUserRatingOutput> call, final Response<ManageUserRatingOutput> response) {
                // If the fragment is detached, its views and resources are skipped, but the saved
                // activity still hides the loading bar so it does not stay on screen.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }

                if (response.isSuccessful())
                {
                    ManageUserRatingOutput response_model = response.body();
                    // An error counts only if the text is not null, not empty, and not the literal
                    // string "null". For any of those three values, the rating branch runs
                    // instead.
                    if(response_model.geterror() != null && !"".equals(response_model.geterror()) && !"null".equals(response_model.geterror()))
                    {
                        Toast.makeText(context.getApplicationContext(), response_model.geterror() , Toast.LENGTH_LONG).show();
                    }
                    else
                    {

                        // An existing rating locks the form; otherwise the user may submit one
                        if((response_model.getUserRating() != null)&& response_model.getUserRating().getId() > 0)
                        {
                            // A stored rating has an id above 0. Its value and text are shown,
                            // then the text field and bar are made read-only.
                            rating_value.setRating(response_model.getUserRating().getValue());
                            txt_share_opinion.setText(response_model.getUserRating().getText());
                            btn_share_opinion.setVisibility(View.GONE);
                            txt_share_opinion.setEnabled(false);
                            rating_value.setIsIndicator(true);
                        }
                        else
                        {
                            btn_share_opinion.setVisibility(View.VISIBLE);
                            txt_share_opinion.setEnabled(true);
                            rating_value.setIsIndicator(false);
                        }
                    }
                }
                else
                {
                    // A non-2xx reply shows a generic message and leaves the form as it was.
                    Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error) , Toast.LENGTH_LONG).show();
                }

                ((Activity_Home)activity).hide_loading_bar();
            }

            @Override
            public void onFailure(Call<ManageUserRatingOutput> call, Throwable t) {
                // Same detached-fragment guard as in onResponse, for network or conversion
                // failures.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error) , Toast.LENGTH_LONG).show();

                ((Activity_Home)activity).hide_loading_bar();
            }
        });
        // Always returns empty; the result arrives later through the callback.
        return "";
    }
}

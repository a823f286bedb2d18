/*
 * Fetches the app's about text from the Get_AboutApp endpoint and shows it in txt_appinfo.
 * onCreateView sets the "info" action bar, shows the host's loading bar and calls send_request,
 * which enqueues the call and returns at once. The callback writes the text or shows a toast, then
 * hides the loading bar. The host saved in onAttach is cast to Activity_Home, so the fragment
 * depends on being hosted by that activity.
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
import com.solvanix.alsuper.Models.GetAboutAppOutput;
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

public class Info_Fragment extends Fragment{
    Activity activity;
    TextView txt_appinfo;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        ((Activity_Home)activity).set_action_bar("info" ,getResources().getString(R.string.menu7));
        txt_appinfo=view.findViewById(R.id.txt_appinfo);
        ((Activity_Home)activity).show_loading_bar();
        // send_request is evaluated as the argument, so the request is already enqueued when
        // Async_Class.execute gets the returned empty string.
        new Async_Class().execute (send_request(getActivity()));
        return view;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Saved for the callbacks, which still hide the loading bar through it after getActivity()
        // turns null.
        this.activity = activity;
    }
    public String send_request(final Context context){
        //------------------------------------------------------------   START SEND REQUEST
        HashMap<String, Object> jsonParams = new HashMap<>();
        // The request body carries only the language key, taken from Constants.Default_language.
        jsonParams.put("Lang", Constants.Default_language);
        // Read and connect both use Constants.Connect_Timeout seconds. No write timeout is set, so
        // OkHttp's default applies.
        OkHttpClient okHttpClient=new OkHttpClient.Builder()
                .readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();

        // create retrofit object
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://backend.example/api/alsuper/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        // Create connection
        Call<GetAboutAppOutput> conn = retrofit
                .create(APIS.class).Get_AboutApp(
                        jsonParams,
                        "application/json" //Header
                );
        // Enqueue request
        conn.enqueue(new Callback<GetAboutAppOutput> () {
            @Override
            public void onResponse(Call<GetAboutAppOutput>call, Response<GetAboutAppOutput> response) {
                // When the fragment is detached, the loading bar is hidden through the saved
                // activity and the view and resources are not touched.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                if (response.isSuccessful()) {
                    GetAboutAppOutput response_model = response.body();
                    // An error counts only if it is non-null, non-empty and not the text "null".
                    // Any such error is shown as a toast, and txt_appinfo keeps its layout text.
                    if (response_model.geterror() != null && !response_model.geterror().equals("") && !response_model.geterror().equals("null")) {
                        Toast.makeText(context.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();
                    } else {
                        txt_appinfo.setText(response_model.getText());
                    }
                } else {
                    // A non-2xx status shows the generic message_error toast instead of reading
                    // the body.
                    Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                }
                ((Activity_Home)activity).hide_loading_bar();
            }
            @Override
            public void onFailure(Call<GetAboutAppOutput> call, Throwable t) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                // A network or conversion failure gets the same generic message as a bad status.
                Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                ((Activity_Home)activity).hide_loading_bar();
            }
        });
        //------------------------------------------------------------ END SEND REQUEST

        return "";
    }
}

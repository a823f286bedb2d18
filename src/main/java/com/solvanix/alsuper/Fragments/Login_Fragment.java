/*
 * Login form that checks its two fields, posts the credentials to the Login endpoint and, on
 * success, saves the returned tokens and role and restarts the app. The login button validates the
 * user name and then the password, shows the host's loading bar and calls send_request, which
 * reads the fields, enqueues the call and returns at once. The callback either toasts an error and
 * hides the loading bar, or writes to Prefs and schedules a relaunch of the package's launch
 * activity after Constants.RESTART_DISPLAY_LENGTH. The host saved in onAttach is cast to
 * Activity_Home for the action bar, loading bar, device value and fragment swaps.
 */
package com.solvanix.alsuper.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solvanix.alsuper.Controllers.Activity_Home;
import com.solvanix.alsuper.Models.LoginOutput;
import com.solvanix.alsuper.R;
import com.solvanix.alsuper.Requests.APIS;
import com.solvanix.alsuper.Requests.Async_Class;
import com.solvanix.alsuper.Requests.Constants;
import com.solvanix.alsuper.Requests.Prefs;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Login_Fragment extends Fragment {
    Activity activity;
    EditText txt_login_user_name;
    EditText txt_login_password;
    /**
     * Fetched once in onCreateView and sent as RegisterationDevice with every login attempt made
     * from this view.
     */
    String reg_device;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        //set header name
        ((Activity_Home)activity).set_action_bar("login" ,getResources().getString(R.string.page_login));

        //get registration device
        reg_device=((Activity_Home)activity).get_Registeration_Device(getActivity());

        //get controls
        TextView lnk_create_user = view.findViewById(R.id.lnk_create_user);
        Button btn_login = view.findViewById(R.id.btn_login);
        txt_login_user_name = view.findViewById(R.id.txt_login_user_name);
        txt_login_password = view.findViewById(R.id.txt_login_password);

        //region add events to controls
        lnk_create_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The create-user link swaps this form for a CreateUser_Fragment with no
                // arguments.
                Fragment new_frag=new CreateUser_Fragment();
                ((Activity_Home)activity).replace_fragment(new_frag, "CreateUser");
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing both errors first stops a field flagged by an earlier click from
                // showing a stale message once it has been filled.
                txt_login_user_name.setError(null);
                txt_login_password.setError(null);
                // Only the first empty field is flagged and focused. With both empty, only the
                // user name shows an error, and no request is sent.
                if(txt_login_user_name.getText().toString().length()==0){
                    txt_login_user_name.setError(getResources().getString(R.string.login_required_user_name));
                    txt_login_user_name.requestFocus();
                }
                else if(txt_login_password.getText().toString().length()==0){
                    txt_login_password.setError(getResources().getString(R.string.login_required_password));
                    txt_login_password.requestFocus();
                }
                else{
                    ((Activity_Home)activity).show_loading_bar();
                    // send_request reads the edit texts when it runs here, so the values sent are
                    // the ones just validated.
                    new Async_Class().execute (send_request(getActivity()));
                }
            }
        });
        //endregion

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public String send_request(final Context context){
        //------------------------------------------------------------   START SEND REQUEST
        HashMap<String, Object> jsonParams = new HashMap<>();
        // The typed text is sent as entered, with no trimming, so leading or trailing spaces reach
        // the server.
        jsonParams.put("UsernameOrEmailAddress", txt_login_user_name.getText().toString());
        jsonParams.put("Password", txt_login_password.getText().toString());
        jsonParams.put("RegisterationDevice", reg_device);
        // DeviceType is always sent as the fixed string "2".
        jsonParams.put("DeviceType", "2");

        OkHttpClient okHttpClient=new OkHttpClient.Builder()
                .readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();

        // create retrofit object
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://backend.example/api/Account/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        // Create connection
        Call<LoginOutput> conn = retrofit
                .create(APIS.class).Login(
                        jsonParams,
                        "application/json" //Header
                );
        // Enqueue request
        conn.enqueue(new Callback<LoginOutput> () {
            @Override
            public void onResponse(Call<LoginOutput>call, Response<LoginOutput> response) {
                if (response.isSuccessful()) {
                    LoginOutput response_model = response.body();
                    // An error other than null, empty or the text "null" means the login was
                    // refused. The message is toasted, nothing is stored, and the user can try
                    // again.
                    if (response_model.geterror() != null && !response_model.geterror().equals("") && !response_model.geterror().equals("null")) {
                        Toast.makeText(context.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();
                        ((Activity_Home)activity).hide_loading_bar();
                    } else {
                        // All three values are written to Prefs before the restart is scheduled.
                        Prefs.setDefaults(Constants.user_access_token,response_model.getAccessToken(),context);
                        Prefs.setDefaults(Constants.user_refresh_token,response_model.getRefreshToken(),context);
                        Prefs.setDefaults(Constants.user_role_name,response_model.getRole(),context);
                        // postDelayed waits Constants.RESTART_DISPLAY_LENGTH milliseconds before
                        // relaunching, and the loading bar stays visible for that whole delay.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the package's own launch intent. FLAG_ACTIVITY_CLEAR_TOP
                                // brings back the launch activity and clears any activities above
                                // it if it is already in the task.
                                Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(i);
                                ((Activity_Home)activity).hide_loading_bar();
                            }
                        }, Constants.RESTART_DISPLAY_LENGTH);
                    }
                } else {
                    // On a non-2xx status, a generic error toast is shown and the loading bar is
                    // hidden here, since no restart follows.
                    Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                    ((Activity_Home)activity).hide_loading_bar();
                }
            }
            @Override
            public void onFailure(Call<LoginOutput> call, Throwable t) {
                // On failure when the fragment is detached, only the loading bar is hidden,
                // through the saved activity.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                ((Activity_Home)activity).hide_loading_bar();
            }
        });
        //------------------------------------------------------------ END SEND REQUEST

        return "";
    }
}

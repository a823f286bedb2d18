/*
 * Shows the splash layout while it prepares the device id and the saved access token, then opens
 * Activity_Home after Constants.SPLASH_DISPLAY_LENGTH whatever the network calls return. When
 * READ_PHONE_STATE is held, onCreate reads the device id and stores it under
 * Constants.Registeration_Device. Otherwise it asks for the permission, and
 * onRequestPermissionsResult does the same store on grant. get_Access_token then reads the stored
 * token and may enqueue a validity check, and send_request enqueues the splash call carrying the
 * device id and bearer token. The fields maccesstoken, return_value and reg_dev are shared by
 * these methods and by their Retrofit callbacks, which run after the methods have returned.
 */
package com.solvanix.alsuper.Controllers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;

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
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Activity_Splash extends AppCompatActivity {


    /**
     * Token for the bearer header in send_request. get_Access_token fills it before the splash
     * call is built.
     */
    String maccesstoken;
    /**
     * Shared result slot. The check methods return it at once and their callbacks overwrite it
     * later, so a returned value shows the state when the method returned, not the server's
     * answer.
     */
    String return_value;
    /**
     * Device id from getDeviceIMEI. It stays null until READ_PHONE_STATE is granted. When the
     * grant comes from the permission dialog, onRequestPermissionsResult runs after onCreate has
     * already built the splash request.
     */
    String reg_dev;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The permission check comes first so reg_dev is set, when possible, before send_request
        // copies it into the request body.
        if (checkPermission()) {
            // Permission already granted
            reg_dev = getDeviceIMEI();
            Prefs.setDefaults(Constants.Registeration_Device, reg_dev, get_con());
        } else {
            // Permission not granted, request the permission
            requestPermission();
        }
        // Must run before send_request, which reads maccesstoken for the Authorization header.
        // Passing the field in has no effect, because the method overwrites the parameter from
        // preferences.
        maccesstoken = get_Access_token(maccesstoken,get_con());
        // send_request runs and enqueues its call before execute is reached. Only the string it
        // returns is handed to Async_Class.
        new Async_Class().execute(send_request(get_con()));

        // The delay does not wait for the requests, so Activity_Home starts after the fixed time
        // even if a call is still pending.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                Intent go_layout = new Intent(Activity_Splash.this, Activity_Home.class);
                startActivity(go_layout);
                // finish removes the splash, so leaving the home screen does not come back here.
                finish();
            }

        }, Constants.SPLASH_DISPLAY_LENGTH);
    }

    /**
     * Returns the activity itself as the Context the preference helpers need.
     */
    public Context get_con() {
        return this;
    }

    // get the saved Access Token
    public String get_Access_token(String maccesstoken,Context context)
    {
        // The incoming argument is discarded, and the stored token is read fresh each time.
        maccesstoken= Prefs.getDefaults(Constants.user_access_token,context);
        // An empty stored token skips the network check and is returned as "".
        if(!"".equals(maccesstoken))
        {
            // At this point the token comes back unchanged. If the server later answers "false",
            // the callback clears the stored token and role, and only later reads of preferences
            // see "".
            maccesstoken= check_access_token_valid(context,maccesstoken);
        }
        return maccesstoken;
    }

    // Check Access Token valid or not
    public String check_access_token_valid(final Context context, final String mAccessToken)
    {
        // Preset so the method returns the incoming token. The callback cannot change this return
        // value, because enqueue does not wait for the response.
        return_value=mAccessToken;
        String base_url =  "https://api.shop.example/api/Account/";
        // A read timeout of 0 means OkHttp never times out while reading the response. Only the
        // connect step is bounded by Constants.Connect_Timeout.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(0, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(base_url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();


        APIS _apis= retrofit.create(APIS.class);
        // The header value takes the form "Bearer <token>".
        String _mAccessToken = "Bearer "+mAccessToken;
        Call<String> conn= _apis.CheckValidAccesToken("application/json",_mAccessToken);
        conn.enqueue(new retrofit2.Callback<String>(){

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful())
                {
                    // Only an exact "false" body invalidates the token. Any other body, an error
                    // status, or a network failure keeps it stored.
                    if("false".equals(response.body()))
                    {
                        return_value = "";
                        // Token and role are cleared together, so preferences no longer hold a
                        // signed-in user.
                        Prefs.setDefaults(Constants.user_access_token,return_value,context);
                        Prefs.setDefaults(Constants.user_role_name,return_value,context);
                    }
                    else
                    {return_value = mAccessToken;}
                }
                else {
                    return_value = mAccessToken;
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                return_value = mAccessToken;
            }

        });


        return return_value;
    }

    // Check Access Token refresh if not valid
    public String check_access_token_refresh(final Context context, String mAccessToken)
    {
        // Reads the refresh token stored earlier. It goes in the JSON body, while the current
        // access token goes in the header.
        String _refresh_token =  Prefs.getDefaults(Constants.user_refresh_token,context);

        final HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("RefreshToken", _refresh_token);

        String base_url =  "https://api.shop.example/api/Account/";
        // Unlike the validity check, this client bounds reads as well as connects by
        // Constants.Connect_Timeout.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();

        String _mAccessToken = "Bearer "+mAccessToken ;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(base_url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        final APIS _apis= retrofit.create(APIS.class);
        Call<LoginOutput> conn= _apis.CheckRefreshAccesToken(jsonParams,"application/json",_mAccessToken);
        conn.enqueue(new retrofit2.Callback<LoginOutput>(){

            @Override
            public void onResponse(Call<LoginOutput> call, Response<LoginOutput> response) {
                if(response.isSuccessful())
                {
                    LoginOutput response_model =response.body();
                    // A response counts as clean when its error is empty, the literal text "null",
                    // or null. Any other error text leaves preferences untouched.
                    if("".equals(response_model.geterror()) || "null".equals(response_model.geterror()) ||response_model.geterror()==null)
                    {
                        // Each returned field is saved only when it is non-empty, not "null" and
                        // not null, so a partial response keeps the older stored value for any
                        // missing field.
                        if(!"".equals(response_model.getAccessToken()) &&  !"null".equals(response_model.getAccessToken()) && response_model.getAccessToken()!=null )
                        {
                            Prefs.setDefaults(Constants.user_access_token,response_model.getAccessToken(),context);
                        }
                        if(!"".equals(response_model.getRefreshToken()) &&  !"null".equals(response_model.getRefreshToken()) && response_model.getRefreshToken()!=null )
                        {
                            Prefs.setDefaults(Constants.user_refresh_token,response_model.getRefreshToken(),context);
                        }
                        if(!"".equals(response_model.getRole()) &&  !"null".equals(response_model.getRole()) && response_model.getRole()!=null )
                        {
                            Prefs.setDefaults(Constants.user_role_name,response_model.getRole(),context);
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<LoginOutput> call, Throwable t) {

            }

        });

        // Returns the token it was given. A refreshed token reaches callers only through
        // preferences, once the callback has run.
        return mAccessToken;
    }


    public String getDeviceIMEI() {

        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs READ_PHONE_STATE. The callers here reach it only after checkPermission
        // succeeds or a request is granted.
        return telephonyManager.getDeviceId();
    }

    // send the splash request with the device registration
    public String send_request(Context context) {

        // Body for Get_Splash: the device id from reg_dev and a fixed DeviceType of "2".
        final HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("RegisterationDevice", reg_dev);
        jsonParams.put("DeviceType", "2");

        String base_url =  "https://api.shop.example/api/store/";
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(0, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(base_url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        APIS _apis= retrofit.create(APIS.class);
        // maccesstoken is "" when no token is stored, which gives the header "Bearer ".
        String _mAccessToken = "Bearer "+maccesstoken;
        Call<String> conn= _apis.Get_Splash(jsonParams,"application/json",_mAccessToken);
        conn.enqueue(new retrofit2.Callback<String>(){

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The response changes no state, and nothing in this activity waits for it.
                if(response.isSuccessful())
                {
                    if("success".equals(response.body()))
                    {

                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }

        });

        // Returns return_value as it stands, not a value from this request.
        return return_value;
    }

    public boolean checkPermission()
    {
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE);
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    public void requestPermission()
    {

        // 10001 is the request code matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE},10001);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 10001:
                // An empty result array leaves reg_dev unset and shows nothing.
                if (grantResults.length > 0)
                {
                    // check whether the permission was granted
                    boolean PhoneStatus = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (PhoneStatus) {
                        // Get IMEI Number of Phone
                        reg_dev = getDeviceIMEI();
                        // Same storing step as in onCreate, so the id is saved whether the
                        // permission was already held or has just been granted.
                        Prefs.setDefaults(Constants.Registeration_Device,reg_dev,get_con());
                    }
                    else
                        {
                        // permission denied: explain why it is needed and ask again
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            // The explanation dialog appears only when the system reports that a
                            // rationale should be shown. Otherwise the denial is accepted without
                            // a prompt.
                            if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_PHONE_STATE)) {
                                showMessageOKCancel("You need to allow access to Read Phone Status Permission",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                                {
                                                    // OK asks again with the same request code, so the
                                                    // answer comes back through this method.
                                                    requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE}, 10001);
                                                }
                                            }
                                        });
                            }
                        }
                    }
                }


                break;
        }
    }

    /**
     * Cancel has no listener, so it only dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
}

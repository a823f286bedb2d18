/*
 * Collects an address, phone, email and message in a form and posts them as a complaint or
 * proposal. The button's click handler clears old errors and then checks the fields in order,
 * stopping at the first problem by marking that field and focusing it. Only when every check
 * passes does it show the loading bar and call send_request, which enqueues the Retrofit call. The
 * callback reports the outcome in a toast, clears the form on success and hides the loading bar.
 */
package com.solvanix.alsuper.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solvanix.alsuper.Controllers.Activity_Home;
import com.solvanix.alsuper.R;
import com.solvanix.alsuper.Requests.APIS;
import com.solvanix.alsuper.Requests.Async_Class;
import com.solvanix.alsuper.Requests.Constants;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A simple {@link Fragment} subclass.
 */
public class Suggestions_Fragment extends Fragment {
    Activity activity;
    EditText txtaddress, txtphone, txtemail, txtmessage;
    public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    public Suggestions_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_suggestions, container, false);
        //set action_bar
        ((Activity_Home) activity).set_action_bar("suggestions", getResources().getString(R.string.menu9));
        //end of action bar
        //init views
        txtaddress = (EditText) view.findViewById(R.id.txtaddress);
        txtphone = (EditText) view.findViewById(R.id.txtphone);
        txtemail = (EditText) view.findViewById(R.id.txtemail);
        txtmessage = (EditText) view.findViewById(R.id.txtmessage);
        Button btnsendsuggestions = (Button) view.findViewById(R.id.btnsendsuggestions);
        //set events
        btnsendsuggestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //start validation
                txtaddress.setError(null);
                txtphone.setError(null);
                txtemail.setError(null);
                txtmessage.setError(null);
                //address control
                if (txtaddress.getText().toString().length() == 0) {
                    txtaddress.setError(getResources().getString(R.string.required_suggestions_address));
                    txtaddress.requestFocus();
                } else if (txtphone.getText().toString().length() == 0) {
                    txtphone.setError(getResources().getString(R.string.required_suggestions_phone));
                    txtphone.requestFocus();
                } else if (txtemail.getText().toString().length() == 0) {
                    txtemail.setError(getResources().getString(R.string.required_suggestions_email));
                    txtemail.requestFocus();
                } else if (!checkEmail(txtemail.getText().toString())) {
                    txtemail.setError(getResources().getString(R.string.regexp_suggestions_email));
                    txtemail.requestFocus();
                } else
                if (txtmessage.getText().toString().length() == 0) {
                    txtmessage.setError(getResources().getString(R.string.required_suggestions_message));
                    txtmessage.requestFocus();
                } else {
                    //send request
                    ((Activity_Home) activity).show_loading_bar();
                    // send_request enqueues the call before Async_Class receives its empty-string
                    // result.
                    new Async_Class().execute(send_request(getActivity()));
                }

            }
        });
        //end of events
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Sends the four field texts exactly as typed, under the keys Email, Phone, Address and
     * Message, and returns "" before any answer arrives.
     */
    public String send_request(Context context) {
        //prepare data
        HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("Email", txtemail.getText().toString());
        jsonParams.put("Phone", txtphone.getText().toString());
        jsonParams.put("Address", txtaddress.getText().toString());
        jsonParams.put("Message", txtmessage.getText().toString());
        OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS).connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://shops-api.example/api/store/").addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build();
        Call<String> conn = retrofit.create(APIS.class).AddComplaintsOrProposals(jsonParams, "application/json");
        conn.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A detached fragment only hides the loading bar and ignores the answer.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                if (response.isSuccessful()) {
                    String response_model = response.body();
                    // A body of exactly "success" means the message was accepted; any other body
                    // is shown to the user as the server's message.
                    if (response_model.equals("success")) {
                        //case ok
                        Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_suggestions_success), Toast.LENGTH_LONG).show();
                        // The fields are emptied only on success, so a failed attempt can be sent
                        // again unchanged.
                        txtaddress.setText("");
                        txtphone.setText("");
                        txtemail.setText("");
                        txtmessage.setText("");
                    } else {
                        //case error
                        Toast.makeText(context.getApplicationContext(), response_model, Toast.LENGTH_LONG).show();
                    }
                } else {
                    //internal error
                    Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                }
                ((Activity_Home) activity).hide_loading_bar();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                //internal error
                Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                ((Activity_Home) activity).hide_loading_bar();
            }
        });
        //end of call
        return "";
    }

    private boolean checkEmail(String email) {
        // matches() requires the whole string to fit the pattern, not just part of it.
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }
}

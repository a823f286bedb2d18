/*
 * Shows a login-style test screen. onCreateView sets the action bar, gets an access token from the
 * host activity and binds the login button, both input fields and the user label, but attaches no
 * listeners. The host is saved in onAttach and must be an Activity_Home.
 */
package com.solvanix.alsuper.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvanix.alsuper.Controllers.Activity_Home;
import com.solvanix.alsuper.R;

public class Test_Fragment extends Fragment {
    Activity activity;
    String mAccessToken;
    Button btn_login;
    EditText txt_login_user_name;
    EditText txt_login_password;
    TextView lbl_logged_user_name;
    public Test_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //inflate layout
        View view = inflater.inflate(R.layout.fragment_test, container, false);
        //set title and activity_type
        ((Activity_Home) activity).set_action_bar("test", getResources().getString(R.string.app_name));
        // Passes the current token, which is null until a value has been stored, to the host and
        // keeps whatever it returns.
        mAccessToken = ((Activity_Home) activity).get_Access_token(mAccessToken,getActivity());
        //init views
        btn_login = (Button) view.findViewById(R.id.btn_login);
        txt_login_user_name = (EditText) view.findViewById(R.id.txt_login_user_name);
        // The password field's layout id is txt_login_user_pass.
        txt_login_password = (EditText) view.findViewById(R.id.txt_login_user_pass);
        lbl_logged_user_name = (TextView) view.findViewById(R.id.lbl_logged_user_name);

        //end of init views
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
}

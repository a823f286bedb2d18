/*
 * Settings screen whose profile row and profile label both lead to go_to_profile. When the view is
 * created, the fragment reads the access token from the Activity_Home host. An empty token opens a
 * dialog whose close button leads to the login screen. Any other token opens CreateUser_Fragment.
 */
package com.solvanix.alsuper.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvanix.alsuper.Controllers.Activity_Home;
import com.solvanix.alsuper.R;

public class Settings_Fragment extends Fragment {

    // this activity
    Activity activity;

    // controls
    LinearLayout linear_layout_profile;
    TextView lbl_profile;

    // variables
    String mAccessToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // initlaize and edit action bar
        ((Activity_Home)activity).set_action_bar("settings", getResources().getString(R.string.menu6));

        // initialize controls
        initalize_controls(view);

        // get current user access token
        mAccessToken = ((Activity_Home) activity).get_Access_token(mAccessToken, getActivity());

        // when click on profile
        linear_layout_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go_to_profile();
            }
        });

        // when click on profile label
        lbl_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go_to_profile();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity=activity;
    }

    /**
     * Looks up the profile row and the profile label from the inflated view.
     */
    public void initalize_controls(View view){

        // initialize controls
        linear_layout_profile = (LinearLayout) view.findViewById(R.id.linear_layout_profile);
        lbl_profile = (TextView) view.findViewById(R.id.lbl_profile);

    }

    /**
     * Uses the token read in onCreateView, so a token change after that is not seen until the view
     * is recreated.
     */
    public void go_to_profile(){

        // if guest user
        if(mAccessToken.isEmpty()) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Reuses the dialog_create_shop layout and replaces its description with the
            // not-logged-in message.
            dialog.setContentView(R.layout.dialog_create_shop);

            TextView text = (TextView) dialog.findViewById(R.id.lbl_dialog_desc);
            text.setText(getResources().getString(R.string.page_home_not_login));

            Button btn_close_dialog = (Button) dialog.findViewById(R.id.btn_dialog_close);
            btn_close_dialog.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // close dialog
                    dialog.dismiss();

                    // go to login screen
                    Fragment new_frag = new Login_Fragment();
                    ((Activity_Home) activity).replace_fragment(new_frag, "Login");
                }
            });
            // For a guest, navigation happens only from the dialog's close button.
            dialog.show();
        }else{
            // go to profile screen
            Fragment new_frag = new CreateUser_Fragment();
            ((Activity_Home) activity).replace_fragment(new_frag, "CreateUser");
        }
    }

}

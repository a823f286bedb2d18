/*
 * Serves as both the sign-up form and the edit-profile form, choosing the mode from the account
 * request sent when the view is created. load_request fetches the current account with the stored
 * bearer token. An error in the reply reveals the password, confirm and terms controls. A returned
 * user fills the fields and sets isupdate, which skips the password checks. button_click validates
 * the fields in order and hands them, plus any picked avatar as base64 JPEG, to send_request,
 * whose reply either restarts the app with a new token or returns to Settings_Fragment. The host
 * must be Activity_Home, and onAttach must run before onCreateView.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvanix.alsuper.Controllers.Activity_Home;
import com.solvanix.alsuper.Models.GetAboutAppOutput;
import com.solvanix.alsuper.Models.GetUserAccountOutput;
import com.solvanix.alsuper.Models.LoginOutput;
import com.solvanix.alsuper.R;
import com.solvanix.alsuper.Requests.APIS;
import com.solvanix.alsuper.Requests.Async_Class;
import com.solvanix.alsuper.Requests.Constants;
import com.solvanix.alsuper.Requests.Prefs;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CreateUser_Fragment extends Fragment {

    /**
     * Set in onAttach and cast to Activity_Home throughout for the loading bar, action bar, token
     * lookup and fragment replacement, so any other host activity makes those casts throw
     * ClassCastException.
     */
    Activity activity;
    /**
     * The local part is 1 to 256 of letters, digits and + . _ % -, then @, a host label starting
     * with a letter or digit, then at least one dot-separated label. A value with no dot after the
     * @ therefore fails.
     */
    public static final  Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+" );
    /**
     * Filled from Activity_Home in onCreateView and prefixed with "Bearer " by load_request and
     * send_request; load_terms sends no token.
     */
    String mAccessToken;
    EditText txt_register_user_name,txt_register_user_surname,txt_register_password,txt_register_confirm_password,txt_register_phone,txt_register_email,txt_register_username;
    private Button btn_register; private ImageView img_select_user;
    CheckBox chk_register_terms;TextView lbl_register_terms;
    RelativeLayout layout_register_terms;
    /**
     * Request code handed to startActivityForResult in showFileChooser and matched again in
     * onActivityResult.
     */
    private int PICK_IMAGE_REQUEST = 1;
    /**
     * Request code for the storage permission prompt, checked again in onRequestPermissionsResult.
     */
    private static final int STORAGE_PERMISSION_CODE = 123;
    /**
     * URI of the last image picked in the chooser, kept until another pick replaces it.
     */
    private Uri filePath;
    /**
     * Bitmap decoded from filePath; it is both shown rounded and encoded into
     * current_image_base64.
     */
    private Bitmap bitmap;
    /**
     * Base64 JPEG of a newly picked avatar, sent as the Avatar field. It is reset to "" when the
     * view is created and when the avatar is deleted, so a send without a new pick carries an
     * empty Avatar.
     */
    String current_image_base64;

    /**
     * Becomes true only when the account request returns a user; button_click then skips the three
     * password checks.
     */
    boolean isupdate=false;

    /**
     * Controls are bound before any of them is touched. Password, confirm, terms and the register
     * button start hidden, and the account reply decides which of them appear.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_create_user, container, false);

        ((Activity_Home) activity).set_action_bar("create_user",getResources().getString(R.string.page_create_user));


        //Requesting storage permission
        requestStoragePermission();

        // Must precede every use of the view fields below and in the response callbacks; otherwise
        // they are still null.
        initalize_controls(view);

        current_image_base64 = "";
        // The token has to be in place before load_request, which reads mAccessToken when it
        // builds the Authorization header.
        mAccessToken = ((Activity_Home) activity).get_Access_token(mAccessToken,getActivity());

        // load_request enqueues its call and returns "" at once, so Async_Class receives that
        // empty string. The form changes happen later in the Retrofit callback.
        new Async_Class().execute(load_request(getActivity()));

        // Kept hidden until the account reply arrives: sign-up mode reveals the password fields
        // and terms, while update mode reveals only the button.
        btn_register.setVisibility(View.INVISIBLE);txt_register_password.setVisibility(View.INVISIBLE);txt_register_confirm_password.setVisibility(View.INVISIBLE);
        layout_register_terms.setVisibility(View.INVISIBLE);



        // Validation and the send both go through button_click.
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button_click();
            }
        });

        // A tap on the avatar opens either the image chooser or the change/remove dialog,
        // depending on current_image_base64.
        img_select_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty current_image_base64 means no new picture has been picked, so the
                // chooser opens directly. Otherwise a dialog offers to change or remove the
                // picture.
                if(current_image_base64 == "")
                {
                    showFileChooser();
                }
                else
                {
                    // The dialog_manage_avatar layout has to provide the two TextView ids looked
                    // up below.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_manage_avatar);

                    TextView btn_dialog_avatar_change = (TextView) dialog.findViewById(R.id.btn_dialog_avatar_change);
                    btn_dialog_avatar_change.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The chooser result arrives later in onActivityResult; the dialog
                            // closes straight away.
                            showFileChooser();
                            dialog.dismiss();
                        }
                    });

                    TextView btn_dialog_avatar_delete = (TextView) dialog.findViewById(R.id.btn_dialog_avatar_delete);
                    btn_dialog_avatar_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removing the avatar shows the bundled default image again. It also
                            // clears the encoded picture, so the next send carries an empty Avatar
                            // and the next tap opens the chooser directly.
                            Drawable myDrawable = getResources().getDrawable(R.drawable.new_account);
                            Bitmap my_avatar = ((BitmapDrawable) myDrawable).getBitmap();
                            img_select_user.setImageBitmap(Prefs.getRoundedCornerBitmap(getActivity(), my_avatar, 50, true, true, true, true));
                            current_image_base64 = "";
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
                
            }
        });

        // The default image is shown first. The server avatar in update mode, or a picked image,
        // replaces it later.
        Drawable myDrawable = getResources().getDrawable(R.drawable.new_account);
        Bitmap my_avatar = ((BitmapDrawable) myDrawable).getBitmap();
        img_select_user.setImageBitmap(Prefs.getRoundedCornerBitmap(getActivity(), my_avatar , 100, true, true, true, true));


        // Only in sign-up mode does ticking the box gate the register button. In update mode the
        // terms layout is GONE, and the button was already shown by the account reply.
        chk_register_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked_terms = chk_register_terms.isChecked();

                if(checked_terms) {
                    btn_register.setVisibility(View.VISIBLE);
                }
                else
                {
                    btn_register.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The underline and the clickable span both cover characters 21 to 35 of the
        // register_terms string, end index exclusive. If that text is edited or translated, these
        // indices must still fall inside it, or setSpan throws IndexOutOfBoundsException.
        SpannableString spannable_terms =  new SpannableString(getResources().getString(R.string.register_terms));
        spannable_terms.setSpan(new UnderlineSpan() ,21,36,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A tap on the underlined part fetches the terms text and shows it in a dialog through
        // load_terms.
        spannable_terms.setSpan(new ClickableSpan() {


            @Override
            public void onClick(View textView) {
                load_terms(getActivity());
            }
        }, 21, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(spannable_terms);
        lbl_register_terms.setText(builder);
        // Without LinkMovementMethod the ClickableSpan receives no taps.
        lbl_register_terms.setMovementMethod(LinkMovementMethod.getInstance());


        return view;
    }
    
    /**
     * Stores the host activity for the Activity_Home casts used by every other method, including
     * the async callbacks.
     */
    @Override
    public void onAttach(Activity activity  ) {
        super.onAttach(activity);
        this.activity = activity;
    }
    
    /**
     * Shows the loading bar and posts GetUserAccount with empty parameters to the data subdomain.
     * Read and connect timeouts both come from Constants.Connect_Timeout. The result is handled in
     * the callback, and the method itself always returns "".
     */
    public String load_request(final Context context){
        ((Activity_Home) activity).show_loading_bar();

        HashMap<String, Object> jsonParams = new HashMap<>();

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();

        String _mAccessToken = "Bearer " + mAccessToken;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.Sub_Domain_Data)
                .addConverterFactory(GsonConverterFactory.create()).client(okHttpClient)
                .build();

        Call<GetUserAccountOutput> conn = retrofit.create(APIS.class).GetUserAccount(jsonParams,"application/json",_mAccessToken);

        conn.enqueue(new Callback<GetUserAccountOutput>() {
            @Override
            public void onResponse(Call<GetUserAccountOutput> call, Response<GetUserAccountOutput> response) {
                // Once the fragment is detached, getActivity() is null. The callback then only
                // hides the loading bar through the stored activity and touches no views.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                if(response.isSuccessful()){
                    GetUserAccountOutput response_model = response.body();

                    // An error that is non-null, non-empty and not the literal text "null" is read
                    // as having no account, so the form switches to sign-up mode. The register
                    // button stays hidden until the terms are ticked.
                    if(
                            (!"".equals(response_model.geterror()) &&
                                    !"null".equals(response_model.geterror()) &&
                                    response_model.geterror() != null)
                        )
                    {
                        txt_register_password.setVisibility(View.VISIBLE);txt_register_confirm_password.setVisibility(View.VISIBLE);layout_register_terms.setVisibility(View.VISIBLE);
                    }
                    else if(response_model.getUser() != null)
                    {
                        txt_register_user_name.setText(response_model.getUser().getName());
                        txt_register_user_surname.setText(response_model.getUser().getSurname());
                        txt_register_phone.setText(response_model.getUser().getPhoneNumber());
                        txt_register_email.setText(response_model.getUser().getEmailAddress());
                        txt_register_username.setText(response_model.getUser().getUserName());

                        // Update mode shows the button straight away, because accepting the terms
                        // is not required.
                        btn_register.setVisibility(View.VISIBLE);

                        txt_register_password.setVisibility(View.GONE);txt_register_confirm_password.setVisibility(View.GONE);layout_register_terms.setVisibility(View.GONE);

                        // This flag changes both validation in button_click and, through the reply
                        // path, the success branch in send_request.
                        isupdate = true;

                        btn_register.setText(getResources().getString(R.string.register_button_update));

                        ((Activity_Home) activity).set_action_bar("create_user",getResources().getString(R.string.register_button_update));


                        // The image URL is the avatar base URL from Constants joined directly with
                        // the avatar value from the reply.
                        String link = Constants.User_Avatar_Url+response_model.getUser().getAvatar();

                        // Drops any cached copy of this URL, so a changed avatar under the same
                        // name is fetched again.
                        Picasso.with(context).invalidate(link);

                        // First tries Prefs to build a rounded bitmap from the URL. On any
                        // exception it falls back to a plain Picasso load into the view that skips
                        // both memory and network caches, and that image is not rounded.
                        try {
                            img_select_user.setImageBitmap(Prefs.getRoundedCornerBitmap(context,link,100, true, true, true, true));
                        }catch (Exception e){
                            Picasso.with(context).load(link)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE )
                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                    .into(img_select_user);
                        }
                    }
                }
                else
                {
                    // A non-2xx status shows the generic error. The loading bar is hidden after
                    // this in every non-detached path.
                    Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                }
                ((Activity_Home) activity).hide_loading_bar();

            }

            @Override
            public void onFailure(Call<GetUserAccountOutput> call, Throwable t) {
                // A network or parsing failure follows the same detached check as onResponse
                // before showing the generic error.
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

    //region Send Request
    public String send_request(final Context context){
        // Every form field is read, so in update mode the Password value comes from a field that
        // is hidden.
        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("Name",txt_register_user_name.getText().toString());
        jsonParams.put("Surname",txt_register_user_surname.getText().toString());
        jsonParams.put("Password",txt_register_password.getText().toString());
        jsonParams.put("PhoneNumber",txt_register_phone.getText().toString());
        jsonParams.put("EmailAddress",txt_register_email.getText().toString());
        jsonParams.put("UserName",txt_register_username.getText().toString());



        // An empty string here means no new picture was picked or the picture was removed.
        jsonParams.put("Avatar",current_image_base64);

        // The timeouts here are fixed at 120 s for reads and 3600 s for connecting, rather than
        // the shared Constants.Connect_Timeout.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(120, TimeUnit.SECONDS)
                .connectTimeout(3600, TimeUnit.SECONDS)
                .build();

        String _mAccessToken = "Bearer " + mAccessToken;

        // The account subdomain is used here, while the account load and the terms request use the
        // data subdomain.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.Sub_Domain_Account)
                .addConverterFactory(GsonConverterFactory.create()).client(okHttpClient)
                .build();

        Call<LoginOutput> conn = retrofit.create(APIS.class).CreateUserAccount(jsonParams,"application/json",_mAccessToken);

        conn.enqueue(new Callback<LoginOutput>() {
            @Override
            public void onResponse(Call<LoginOutput> call, Response<LoginOutput> response) {
                // The body is sorted three ways: an error string is shown as a toast; an access
                // token means a new account was created; otherwise the update is treated as
                // successful.
                if (response.isSuccessful()) {
                    LoginOutput response_model = response.body();

                    if(
                            (!"".equals(response_model.geterror()) &&
                                    !"null".equals(response_model.geterror()) &&
                                    response_model.geterror() != null)
                            )
                    {
                        Toast.makeText(context.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();
                        ((Activity_Home) activity).hide_loading_bar();
                    }
                    else if (
                            (!"".equals(response_model.getAccessToken()) &&
                                    !"null".equals(response_model.getAccessToken()) &&
                                    response_model.getAccessToken() != null)
                            ) {

                        // The new token and role are stored in preferences before the restart, so
                        // the relaunched app finds them.
                        Prefs.setDefaults( Constants.user_access_token,response_model.getAccessToken(),context);
                        Prefs.setDefaults(Constants.user_role_name,response_model.getRole(),context);

                        Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.register_message_add_success), Toast.LENGTH_LONG).show();

                        // After Constants.RESTART_DISPLAY_LENGTH ms the app's launch intent is
                        // started with FLAG_ACTIVITY_CLEAR_TOP, restarting it from its entry
                        // activity. The loading bar stays visible until then.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent i = context.getPackageManager()
                                        .getLaunchIntentForPackage( context.getPackageName() );
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(i);
                                ((Activity_Home) activity).hide_loading_bar();
                            }
                        }, Constants.RESTART_DISPLAY_LENGTH);
                    }
                    else
                    {
                        // After 3000 ms the host replaces this fragment with Settings_Fragment
                        // under the tag "Settings" and hides the loading bar.
                        Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.register_message_update_success), Toast.LENGTH_LONG).show();

                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Fragment new_frag = new Settings_Fragment();
                                ((Activity_Home) activity).replace_fragment(new_frag,"Settings");
                                ((Activity_Home) activity).hide_loading_bar();
                            }
                        }, 3000);

                    }
                }
                else{


                    // A non-2xx status shows the generic error and hides the bar that button_click
                    // showed.
                    Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                    ((Activity_Home) activity).hide_loading_bar();
                }
            }
            @Override
            public void onFailure(Call<LoginOutput> call, Throwable t) {
                // Every failure of the create/update call, not only an avatar problem, shows the
                // message_error_upload_avatar text.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }

                Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error_upload_avatar), Toast.LENGTH_LONG).show();
                ((Activity_Home) activity).hide_loading_bar();
            }
        });

        return "";
    }
    //endregion

    public void button_click(){
        // Old errors are cleared first, so after this pass only the first failing field carries
        // one.
        txt_register_user_name.setError(null);
        txt_register_user_surname.setError(null);
        txt_register_phone.setError(null);
        txt_register_email.setError(null);
        txt_register_username.setError(null);

        //region User name Validation
        if (txt_register_user_name.getText().toString().length() == 0) {
            // Validation stops at the first empty or invalid field and focuses it.
            txt_register_user_name.setError(getResources().getString(R.string.register_required_user_name));
            txt_register_user_name.requestFocus();
            return;
        }
        //endregion

        //region User surname Validation
        if (txt_register_user_surname.getText().toString().length() == 0) {
            // The fields are checked in order: name, surname, phone, email, email format,
            // username, and then the passwords in sign-up mode.
            txt_register_user_surname.setError(getResources().getString(R.string.register_required_user_surname));
            txt_register_user_surname.requestFocus();
            return;
        }
        //endregion

        //region User phone Validation
        if (txt_register_phone.getText().toString().length() == 0) {
            txt_register_phone.setError(getResources().getString(R.string.register_required_phone));
            txt_register_phone.requestFocus();
            return;
        }
        //endregion

        //region email Validation
        if (txt_register_email.getText().toString().length() == 0) {
            txt_register_email.setError(getResources().getString(R.string.register_required_email));
            txt_register_email.requestFocus();
            return;
        }
        //endregion

        //region email reg exp Validation
        boolean check_email = checkEmail(txt_register_email.getText().toString());
        // checkEmail runs only after the emptiness check, so an empty email shows the "required"
        // message rather than the format message.
        if (!check_email) {
            txt_register_email.setError(getResources().getString(R.string.register_regexp_email));
            txt_register_email.requestFocus();
            return;
        }
        //endregion

        //region Username Validation
        if (txt_register_username.getText().toString().length() == 0) {
            txt_register_username.setError(getResources().getString(R.string.register_required_username));
            txt_register_username.requestFocus();
            return;
        }
        //endregion

        if(!isupdate) {

            // The password fields are cleared and checked only in sign-up mode, because update
            // mode hides them.
            txt_register_password.setError(null);
            txt_register_confirm_password.setError(null);
            //region Password Validation
            if (txt_register_password.getText().toString().length() == 0) {
                txt_register_password.setError(getResources().getString(R.string.register_required_password));
                txt_register_password.requestFocus();
                return;
            }
            //endregion

            //region Confirm password Validation
            if (txt_register_confirm_password.getText().toString().length() == 0) {
                txt_register_confirm_password.setError(getResources().getString(R.string.register_required_confirm_password));
                txt_register_confirm_password.requestFocus();
                return;
            }
            //endregion

            //region Confirm password match Validation
            if (!txt_register_confirm_password.getText().toString().equals(txt_register_password.getText().toString())) {
                // The comparison is exact and case-sensitive, so "secret" and "Secret" count as a
                // mismatch.
                txt_register_confirm_password.setError(getResources().getString(R.string.register_regexp_confirm_password));
                txt_register_confirm_password.requestFocus();
                return;
            }
            //endregion
        }
        ((Activity_Home) activity).show_loading_bar();

        // The loading bar shown above is hidden by whichever send_request callback branch runs.
        // send_request returns "" at once, and Async_Class is given that value.
        new Async_Class().execute(send_request(getActivity()));
    }

    /**
     * Binds each field to its id in fragment_create_user. The casts must match the view types
     * declared in that layout.
     */
    public void initalize_controls(View view) {
        txt_register_user_name = (EditText) view.findViewById(R.id.txt_register_user_name);
        txt_register_user_surname = (EditText) view.findViewById(R.id.txt_register_user_surname);
        txt_register_password = (EditText) view.findViewById(R.id.txt_register_password);
        txt_register_confirm_password = (EditText) view.findViewById(R.id.txt_register_confirm_password);
        txt_register_phone = (EditText) view.findViewById(R.id.txt_register_phone);
        txt_register_email = (EditText) view.findViewById(R.id.txt_register_email);
        txt_register_username = (EditText) view.findViewById(R.id.txt_register_username);
        btn_register = (Button) view.findViewById(R.id.btn_register);
        img_select_user = (ImageView) view.findViewById(R.id.img_select_user);
        chk_register_terms = (CheckBox) view.findViewById(R.id.chk_register_terms);
        lbl_register_terms = (TextView) view.findViewById(R.id.lbl_register_terms);

        layout_register_terms = (RelativeLayout) view.findViewById(R.id.layout_register_terms);
    }






    //Method to show file chooser
    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    //handling the image chooser activity result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for PICK_IMAGE_REQUEST that carries a URI is used. A cancelled
        // pick leaves the shown image and current_image_base64 as they were.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            filePath = data.getData();
            try {
                //Getting the Bitmap from Gallery
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), filePath);
                //Setting the Bitmap to ImageView

                img_select_user.setImageBitmap(Prefs.getRoundedCornerBitmap(getActivity(), bitmap, 100, true, true, true, true));
                // Encoding runs only after decoding succeeds. If getBitmap throws IOException, the
                // previous current_image_base64 is kept and a generic error toast is shown.
                current_image_base64 = encodeImage(bitmap);
            } catch (IOException e) {
                // The stack trace is printed in addition to the user-facing toast below.
                e.printStackTrace();
                Toast.makeText(getActivity(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    //Requesting permission
    private void requestStoragePermission(){
        // Returns at once if read access is already granted. Otherwise it prompts on every view
        // creation, whether or not a rationale would be expected.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return;

        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE)){
            //Reached when the user has denied the permission before; no explanation is shown
        }
        // Calls the fragment's own requestPermissions, so the answer arrives in this fragment's
        // onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }

    //This method will be called when the user will tap on allow or deny
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //Checking the request code of our request
        if(requestCode == STORAGE_PERMISSION_CODE){
            //If permission is granted
            if(grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                //Displaying a toast
                Toast.makeText(getActivity(), "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
            }else{
                //Displaying another toast if permission is not granted
                Toast.makeText(getActivity(), "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    //Image to base 64 string
    public static String encodeImage(Bitmap thumbnail)
    {
        // Compresses the full-size bitmap as JPEG at quality 100, with no scaling. Base64.DEFAULT
        // then inserts line breaks into the encoded string.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }


    /**
     * matches() must consume the whole string, so trailing text after a valid address makes the
     * check fail.
     */
    private boolean checkEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }


    //region Load Terms
    public String load_terms(final Context context){
        ((Activity_Home) activity).show_loading_bar();

        // Only the default language is sent, and this request carries no Authorization header.
        // Like load_request, it shows the loading bar first and returns "" before the reply
        // arrives.
        HashMap<String, Object> jsonParams = new HashMap<>();

        jsonParams.put("Lang", Constants.Default_language);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.Sub_Domain_Data)
                .addConverterFactory(GsonConverterFactory.create()).client(okHttpClient)
                .build();

        // Get_Terms is called on the data subdomain with the shared Connect_Timeout values.
        Call<GetAboutAppOutput> conn = retrofit.create(APIS.class).Get_Terms(jsonParams,"application/json");

        conn.enqueue(new Callback<GetAboutAppOutput>() {
            @Override
            public void onResponse(Call<GetAboutAppOutput> call, Response<GetAboutAppOutput> response) {
                // The detached check keeps a late reply from building a dialog on a null activity.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                if(response.isSuccessful()){
                    GetAboutAppOutput response_model = response.body();

                    // The same non-null, non-empty, not "null" test as the other calls; a server
                    // error is shown as it was sent.
                    if(
                            (!"".equals(response_model.geterror()) &&
                                    !"null".equals(response_model.geterror()) &&
                                    response_model.geterror() != null)
                            )
                    {
                        Toast.makeText(context.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // The terms dialog is built only when no error came back, and it is shown
                        // without a title bar.
                        final Dialog dialog_terms = new Dialog(getActivity());
                        dialog_terms.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // The terms text reuses the dialog_create_shop layout. Its description
                        // label holds the text.
                        dialog_terms.setContentView(R.layout.dialog_create_shop);

                        TextView text_terms = (TextView) dialog_terms.findViewById(R.id.lbl_dialog_desc);
                        text_terms.setText(response_model.getText());

                        Button btn_close_dialog_terms = (Button) dialog_terms.findViewById(R.id.btn_dialog_close);
                        btn_close_dialog_terms.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_terms.dismiss();
                                // Closing the terms dialog counts as accepting them. setChecked
                                // does not fire the checkbox's OnClickListener, so the register
                                // button is made visible here directly.
                                chk_register_terms.setChecked(true);
                                btn_register.setVisibility(View.VISIBLE);
                            }
                        });

                        dialog_terms.show();

                        ((Activity_Home) activity).hide_loading_bar();
                    }
                }
                else{

                    // A non-2xx status shows the generic error, and the loading bar is then hidden
                    // below.
                    Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();

                }
                ((Activity_Home) activity).hide_loading_bar();
            }
            @Override
            public void onFailure(Call<GetAboutAppOutput> call, Throwable t) {
                // After a network failure the loading bar is hidden even when the fragment is
                // already detached.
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
    //endregion
}

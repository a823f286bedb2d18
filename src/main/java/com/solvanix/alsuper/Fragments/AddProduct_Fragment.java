/*
 * Drives a product form with Arabic and English names and descriptions, a price, a category
 * spinner and four picture slots, used both to create a product and to edit one. onCreateView
 * binds the views through intial_controls and starts load_request, whose callback fills the form
 * and the category list for the product_id argument. Tapping a slot goes through
 * check_product_images, showFileChooser and onActivityResult, and update_product_avatars_list
 * keeps product_selected_avatars_list in step with the slots. button_add_click validates the form
 * and passes it to send_request, which opens the product details screen on success.
 * current_image_position links each slot tap to the later picker result.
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
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solvanix.alsuper.Adapters.spinner_adapter_general;
import com.solvanix.alsuper.Controllers.Activity_Home;
import com.solvanix.alsuper.Models.ApiProductAttachmentDto;
import com.solvanix.alsuper.Models.ApiProductDataDto;
import com.solvanix.alsuper.Models.ApiSpinnerDto;
import com.solvanix.alsuper.Models.GetProductForShopOutput;
import com.solvanix.alsuper.Models.PostProductForShopOutput;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AddProduct_Fragment extends Fragment {

    private Spinner spinner_categories;
    Button btn_add_new_product;
    EditText txt_product_name_ar,txt_product_name_en,txt_product_description_ar,txt_product_description_en,txt_product_price;
    ImageView img_add_product_1,img_add_product_2,img_add_product_3,img_add_product_4;
    /**
     * product_id comes from the fragment arguments and is sent as ProductId on load and, parsed as
     * a Long, as Id on save. product_selected_category holds a category id as text so it can be
     * compared with each loaded category's id when preselecting the spinner.
     */
    String product_id,product_selected_category,mAccessToken;
    /**
     * Backs the category spinner; index 0 is the placeholder added in intial_controls with id 0,
     * so server categories start at index 1.
     */
    ArrayList<ApiSpinnerDto> categories;
    /**
     * Set in onAttach, which runs before onCreateView, and cast to Activity_Home for the action
     * bar, loading bar, token and fragment replacement; the network callbacks still use it after
     * getActivity() returns null.
     */
    Activity activity;
    /**
     * Sent as Avatars2 via convert_avatars_list_to_json; holds one entry per slot touched, and
     * entries are found by their Order, 1 to 4.
     */
    ArrayList<ApiProductAttachmentDto> product_selected_avatars_list;
    /**
     * Base64 JPEG of a picture newly picked for each slot; the empty literal "" means no new pick,
     * and check_product_images tests these by identity against that literal.
     */
    String current_base64_image_1,current_base64_image_2,current_base64_image_3,current_base64_image_4;
    /**
     * Set by each image click listener and read later in onActivityResult and
     * update_product_avatars_list, so it ties a picker result back to the slot that opened the
     * picker.
     */
    int current_image_position;
    private Uri filePath;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    private int PICK_IMAGE_REQUEST = 1;
    private  Bitmap bitmap;
    /**
     * Request code for the storage permission, matched in onRequestPermissionsResult.
     */
    private static final int STORAGE_PERMISSION_CODE = 123;


    /**
     * Binds the views, reads the token, resets the per-slot image strings and then starts the
     * load; the reply arrives asynchronously, so the views are bound before it fills them.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_product, container, false);
        ((Activity_Home)activity).set_action_bar( "add_product", getResources().getString(R.string.page_product_title));

        // Overwritten at once by the product_id argument; getArguments() must be non-null here,
        // and a missing key leaves product_id null.
        this.product_id = "0";
        this.product_id = getArguments().getString("product_id");

        // Must run before load_request so the views, the placeholder category and the empty avatar
        // list exist when the reply is applied.
        intial_controls(view);

        // The field is still null when it is passed in; the returned value is what both requests
        // send after "Bearer ".
        mAccessToken = ((Activity_Home)activity).get_Access_token(mAccessToken, getActivity());

        // Reset again after intial_controls; load_request may replace it with the loaded product's
        // category id.
        this.product_selected_category = "0";
        // Empty means no newly picked picture, so the first tap on a slot opens the picker
        // directly.
        this.current_base64_image_1 = "";
        this.current_base64_image_2 = "";
        this.current_base64_image_3 = "";
        this.current_base64_image_4 = "";

        ((Activity_Home)activity).show_loading_bar();
        // load_request enqueues the network call while this argument is evaluated and returns "",
        // which is all Async_Class receives; the loading bar is hidden in the callback.
        new Async_Class().execute(load_request(getActivity()));


        btn_add_new_product.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                button_add_click();
            }
        });


        // Each slot listener records its position before check_product_images so the later picker
        // result lands in the same slot.
        img_add_product_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                current_image_position = 1;
                check_product_images(current_image_position);
            }
        });


        img_add_product_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                current_image_position = 2;
                check_product_images(current_image_position);
            }
        });


        img_add_product_3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                current_image_position = 3;
                check_product_images(current_image_position);
            }
        });


        img_add_product_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current_image_position = 4;
                check_product_images(current_image_position);
            }
        });



        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for callbacks that may run after the fragment detaches.
        this.activity = activity;
    }

    /**
     * Builds a JSON array of {"Id":…, "Selected":"…"} objects by string concatenation, with
     * Selected quoted as text. Example: ids 3 and 5, selected true and false, give [{"Id":3 ,
     * "Selected":"true"},{"Id":5 , "Selected":"false"}]. An empty list yields [{}], because the
     * outer braces are added outside the loop.
     */
    public String itemListToJsonConvert(ArrayList<ApiSpinnerDto> original_list){
        String result = "[{";
        for (int i=0;i<original_list.size();i++)
        {
            if (i > 0)
            {
                // Closes the previous object and opens the next, so separators appear only between
                // items.
                result += "},{";
            }
            ApiSpinnerDto data = original_list.get(i);
            result+= "\"Id\":" + data.getId() + " , \"Selected\":\"" + data.getSelected() + "\"";
        }

        result+= "}]";
        return result;
    }


    /**
     * Serializes the avatar list for the Avatars2 field by string concatenation, inserting
     * AttachmentName as-is and putting IsDefault, IsDeleted and Order in quotes. Example: one new
     * slot-1 picture whose data is "abc" gives [{"AttachmentId":0 , "AttachmentName":"abc",
     * "IsDefault":"true", "IsDeleted":"false", "Order":"1"}].
     */
    public String convert_avatars_list_to_json(ArrayList<ApiProductAttachmentDto> original_list){
        // Returns early so an empty list is sent as [] rather than [{}].
        if (original_list.isEmpty()) return "[]";
        String result = "[{";
        for (int i=0;i<original_list.size();i++)
        {
            if (i > 0)
            {
                result += "},{";
            }
            ApiProductAttachmentDto data = original_list.get(i);
            result+= "\"AttachmentId\":" + data.getAttachmentId() + " , \"AttachmentName\":\"" + data.getAttachmentName() + "\"" +
                    ", \"IsDefault\":\"" + data.getIsDefault() + "\"" +
                    ", \"IsDeleted\":\"" + data.getIsDeleted() + "\"" +
                    ", \"Order\":\"" + data.getOrder() + "\"";
        }

        result+= "}]";
        return result;
    }

    /**
     * Fetches the product by product_id in Constants.Default_language together with the category
     * list, and fills the form from the reply. The call is enqueued and the method returns "" at
     * once; all UI work happens in the callback, which Retrofit delivers on the main thread.
     */
    public String load_request(final Context context){

        HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("Lang", Constants.Default_language);
        jsonParams.put("ProductId", product_id);



        // Both read and connect timeouts use Constants.Connect_Timeout seconds.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();

        // The token is sent as a Bearer authorization value alongside the application/json content
        // type.
        String _mAccessToken = "Bearer " + mAccessToken;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop-backend.example/api/shop/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        Call<GetProductForShopOutput> conn = retrofit.create(APIS.class).GetProductForMyShop(jsonParams, "application/json", _mAccessToken);
        conn.enqueue(new Callback<GetProductForShopOutput>() {
            @Override
            public void onResponse(Call<GetProductForShopOutput> call, Response<GetProductForShopOutput> response) {
                // getActivity() is null once the fragment is detached; the reply is then dropped,
                // and only the loading bar is hidden through the stored activity.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                if (response.isSuccessful()){
                    GetProductForShopOutput response_model = response.body();
                    // The reply counts as success when its error text is null, empty or the
                    // literal string "null"; any other text is shown in a toast.
                    if (response_model.geterror() == null || response_model.geterror().equals("") || response_model.geterror().equals("null")) {
                        ApiSpinnerDto ddto;

                        //load product details
                        if (response_model.getProduct() != null)
                        {
                            txt_product_name_ar.setText(response_model.getProduct().getNameAr());
                            txt_product_name_en.setText(response_model.getProduct().getNameEn());
                            txt_product_description_ar.setText(response_model.getProduct().getDescriptionAr());
                            txt_product_description_en.setText(response_model.getProduct().getDescriptionEn());
                            // Price is shown via Double.toString, so 10 appears as "10.0" and 12.5
                            // as "12.5".
                            txt_product_price.setText(new Double(response_model.getProduct().getPrice()).toString());

                            // A category id of 0 or below leaves product_selected_category at "0",
                            // the placeholder's id.
                            if (response_model.getProduct().getCategoryId() > 0)
                                product_selected_category = new Long(response_model.getProduct().getCategoryId()).toString();

                            // A loaded product switches the button and the title to the update
                            // wording.
                            btn_add_new_product.setText(getResources().getString(R.string.page_product_update_title));
                            ((Activity_Home)activity).set_action_bar( "add_product", getResources().getString(R.string.page_product_update_title));

                            //load avatars
                            if (response_model.getProduct().getAvatars() != null)
                            {
                                // Replaces the empty list from intial_controls with the server's
                                // avatars, so a later save sends them back with their ids.
                                product_selected_avatars_list = new ArrayList<ApiProductAttachmentDto>();
                                for (ApiProductAttachmentDto data:response_model.getProduct().getAvatars()
                                        ) {
                                    // The server file name moves to AttachmentURL and
                                    // AttachmentName is cleared, so an unchanged existing picture
                                    // goes back on save with an empty AttachmentName, while a
                                    // newly picked one carries its Base64 data there.
                                    data.setAttachmentURL(data.getAttachmentName());
                                    data.setAttachmentName("");

                                    // The slot's base64 field stays empty, so tapping a slot that
                                    // shows a server picture opens the picker directly instead of
                                    // the change or delete dialog.
                                    product_selected_avatars_list.add(data);

                                    // Cached copies of this link are dropped before display so a
                                    // picture replaced on the server is not shown from cache.
                                    String link = "https://shop-backend.example/Files/products/" + data.getAttachmentURL();

                                    Picasso.with(context).invalidate(link);
                                    // The default picture always goes to slot 1 whatever its
                                    // Order; the others go to slots 2 to 4 by Order, and an entry
                                    // with any other Order stays in the list but is not shown.
                                    if (data.getIsDefault() == true) {
                                        try {
                                            img_add_product_1.setImageBitmap(Prefs.getRoundedCornerBitmap(context, link, 100, true, true, true, true));

                                        } catch (Exception ex) {
                                            // If the rounded-corner helper throws, Picasso loads
                                            // the same link into the slot and skips its memory and
                                            // disk caches.
                                            Picasso.with(context).load(link).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(img_add_product_1);
                                        }
                                    }
                                    else if (data.getOrder() == 2) {
                                        try {
                                            img_add_product_2.setImageBitmap(Prefs.getRoundedCornerBitmap(context, link, 100, true, true, true, true));

                                        } catch (Exception ex) {
                                            Picasso.with(context).load(link).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(img_add_product_2);
                                        }
                                    }
                                    else if (data.getOrder() == 3) {
                                        try {
                                            img_add_product_3.setImageBitmap(Prefs.getRoundedCornerBitmap(context, link, 100, true, true, true, true));

                                        } catch (Exception ex) {
                                            Picasso.with(context).load(link).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(img_add_product_3);
                                        }
                                    }
                                    else if (data.getOrder() == 4) {
                                        try {
                                            img_add_product_4.setImageBitmap(Prefs.getRoundedCornerBitmap(context, link, 100, true, true, true, true));

                                        } catch (Exception ex) {
                                            Picasso.with(context).load(link).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(img_add_product_4);
                                        }
                                    }

                                }
                            }

                        }

                        //load categories to spinner
                        if (response_model.getCategories() != null)
                        {
                            // The adapter is given the categories list itself, so the categories
                            // appended below go into the same list the spinner reads.
                            spinner_adapter_general adapter_category = new spinner_adapter_general(getActivity().getApplicationContext(),categories);
                            adapter_category.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner_categories.setAdapter(adapter_category);


                            for (ApiSpinnerDto data:response_model.getCategories())
                            {
                                // Copies each category as unselected with type 4, the same type as
                                // the placeholder.
                                ddto = new ApiSpinnerDto();

                                ddto.setId(data.getId());
                                ddto.setName(data.getName());
                                ddto.setType(4);
                                ddto.setSelected(false);

                                categories.add(ddto);

                                // Compares ids as text. Example: a loaded product in category 7
                                // set product_selected_category to "7", so the category with id 7
                                // is selected at its list index, which is one past its server
                                // position because of the placeholder.
                                if (product_selected_category .equals( new Long(data.getId()).toString()) )
                                {
                                    spinner_categories.setSelection(categories.indexOf(ddto));
                                }



                            }
                        }

                    }
                    else
                    {
                        Toast.makeText(context.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    // An HTTP status outside 200 to 299 shows the generic error message.
                    Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                }

                ((Activity_Home) activity).hide_loading_bar();
            }
            @Override
            public void onFailure(Call<GetProductForShopOutput> call, Throwable t) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                // Network or parsing failure; the form keeps its placeholders.
                Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                ((Activity_Home) activity).hide_loading_bar();
            }
        });
        // Returns "" without waiting; the callback above handles the reply.
        return "";
    }


    /**
     * Posts the product built by button_add_click, with Avatars2 as the JSON text from
     * convert_avatars_list_to_json. On success it opens the product details screen for the
     * returned ProductId. It uses the same client setup, Bearer header and detached-fragment guard
     * as load_request and returns "" before the reply arrives.
     */
    public String send_request(final Context context,ApiProductDataDto product_data ){
        HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("Id", product_data.getId());
        jsonParams.put("NameAr", product_data.getNameAr());
        jsonParams.put("NameEn", product_data.getNameEn());
        jsonParams.put("DescriptionAr", product_data.getDescriptionAr());
        jsonParams.put("DescriptionEn", product_data.getDescriptionEn());
        jsonParams.put("Price", product_data.getPrice());
        jsonParams.put("CategoryId", product_data.getCategoryId());
        jsonParams.put("Avatars2", product_data.getAvatars2());



        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();

        String _mAccessToken = "Bearer " + mAccessToken;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop-backend.example/api/shop/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        Call<PostProductForShopOutput> conn = retrofit.create(APIS.class).ManageProductForMyShop(jsonParams, "application/json", _mAccessToken);
        conn.enqueue(new Callback<PostProductForShopOutput>() {
            @Override
            public void onResponse(Call<PostProductForShopOutput> call, Response<PostProductForShopOutput> response) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                if (response.isSuccessful()){
                    PostProductForShopOutput response_model = response.body();
                    // Same success rule as the load reply: a null, empty or "null" error text.
                    if (response_model.geterror() == null || response_model.geterror().equals("") || response_model.geterror().equals("null")) {

                        // Replaces this fragment with the details screen and passes the saved
                        // product's id from the reply, as text, under product_id.
                        Fragment new_frag = new MyProductDetails_Fragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("product_id", new Long(response_model.getProductId()).toString());
                        new_frag.setArguments(bundle);
                        ((Activity_Home) activity).replace_fragment(new_frag, "MyProductDetails");

                    }
                    else
                    {
                        Toast.makeText(context.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                }
                ((Activity_Home) activity).hide_loading_bar();
            }
            @Override
            public void onFailure(Call<PostProductForShopOutput> call, Throwable t) {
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


    /**
     * Finds all views and sets the form's starting state: the placeholder category with id 0 and
     * selected true, an empty avatar list and the rounded new_product image in each of the four
     * slots. It then asks for storage read permission.
     */
    public void intial_controls(View view)
    {
        spinner_categories = (Spinner)view.findViewById(R.id.dpl_product_category);
        btn_add_new_product = (Button) view.findViewById(R.id.btn_add_new_product);

        txt_product_name_ar = (EditText) view.findViewById(R.id.txt_product_name_ar);
        txt_product_name_en = (EditText) view.findViewById(R.id.txt_product_name_en);
        txt_product_description_ar = (EditText) view.findViewById(R.id.txt_product_description_ar);
        txt_product_description_en = (EditText) view.findViewById(R.id.txt_product_description_en);
        txt_product_price = (EditText) view.findViewById(R.id.txt_product_price);


        img_add_product_1 = (ImageView) view.findViewById(R.id.img_add_product_1);
        img_add_product_2 = (ImageView) view.findViewById(R.id.img_add_product_2);
        img_add_product_3 = (ImageView) view.findViewById(R.id.img_add_product_3);
        img_add_product_4 = (ImageView) view.findViewById(R.id.img_add_product_4);

        categories = new ArrayList<ApiSpinnerDto>();
        categories.add(new ApiSpinnerDto(0, getResources().getString(R.string.page_product_select_category),true,4));
        this.product_selected_category = "0";

        this.product_selected_avatars_list = new ArrayList<ApiProductAttachmentDto>();


        Drawable myDrawable = getResources().getDrawable(R.drawable.new_product);
        // The new_product drawable must be a BitmapDrawable for this cast to succeed.
        Bitmap my_avatar = ((BitmapDrawable) myDrawable).getBitmap();
        img_add_product_1.setImageBitmap(Prefs.getRoundedCornerBitmap(getActivity(), my_avatar, 100, true, true, true, true));
        img_add_product_2.setImageBitmap(Prefs.getRoundedCornerBitmap(getActivity(), my_avatar, 100, true, true, true, true));
        img_add_product_3.setImageBitmap(Prefs.getRoundedCornerBitmap(getActivity(), my_avatar, 100, true, true, true, true));
        img_add_product_4.setImageBitmap(Prefs.getRoundedCornerBitmap(getActivity(), my_avatar, 100, true, true, true, true));

        requestStoragePermission();
    }


    /**
     * Validates the form and, if it is valid, builds an ApiProductDataDto and sends it. Checks run
     * in the order Arabic name, English name, price; only the first failing field gets its error
     * and focus, and the descriptions may be empty.
     */
    public void button_add_click()
    {
        // Old errors are cleared first so only the current failure shows.
        txt_product_name_ar.setError(null);
        txt_product_name_en.setError(null);
        txt_product_price.setError(null);

        // If no category was chosen the placeholder is selected, and its id 0 is sent as
        // CategoryId.
        ApiSpinnerDto _selected_category = (ApiSpinnerDto)spinner_categories.getSelectedItem();

        if (txt_product_name_ar.getText().toString().length() == 0)
        {
            txt_product_name_ar.setError(getResources().getString(R.string.page_product_required_name_ar));
            txt_product_name_ar.requestFocus();
        }
        else if (txt_product_name_en.getText().toString().length() == 0)
        {
            txt_product_name_en.setError(getResources().getString(R.string.page_product_required_name_en));
            txt_product_name_en.requestFocus();
        }
        else if (!txt_product_price.getText().toString().matches("\\d+\\.?\\d*(E\\d+)?|\\.\\d+"))
        {
            txt_product_price.setError(getResources().getString(R.string.page_product_required_price));
            txt_product_price.requestFocus();
        }
        else
        {

            ((Activity_Home)activity).show_loading_bar();

            ApiProductDataDto product_data = new ApiProductDataDto();
            // new Long parses product_id, so it must hold a decimal number such as "0".
            product_data.setId(new Long(this.product_id));
            product_data.setNameAr(txt_product_name_ar.getText().toString());
            product_data.setNameEn(txt_product_name_en.getText().toString());
            product_data.setDescriptionAr(txt_product_description_ar.getText().toString());
            product_data.setDescriptionEn(txt_product_description_en.getText().toString());
            product_data.setPrice(new Double(txt_product_price.getText().toString()));
            product_data.setCategoryId(_selected_category.getId());
            // The avatar list carries every slot touched since the load, including entries marked
            // IsDeleted.
            product_data.setAvatars2(convert_avatars_list_to_json(product_selected_avatars_list));

            // send_request enqueues the call and returns ""; the loading bar shown above is hidden
            // in its callback.
            new Async_Class().execute(send_request(getActivity(), product_data));
        }
    }

    /**
     * Opens the system chooser for any image type; the pick returns to onActivityResult under
     * PICK_IMAGE_REQUEST.
     */
    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on a successful pick from this fragment's chooser that carries a content Uri;
        // a cancelled pick leaves the slot unchanged.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            filePath = data.getData();
            try {
                // Decodes the full-size image through the content resolver; the slot set by the
                // last tap decides which view and base64 field receive it.
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), filePath);

                if(current_image_position == 1) {
                    img_add_product_1.setImageBitmap(bitmap);
                    this.current_base64_image_1 = encodeImage(bitmap);
                }
                else if (current_image_position == 2)
                {
                    img_add_product_2.setImageBitmap(bitmap);
                    this.current_base64_image_2 = encodeImage(bitmap);
                }
                else if (current_image_position == 3)
                {
                    img_add_product_3.setImageBitmap(bitmap);
                    this.current_base64_image_3 = encodeImage(bitmap);
                }
                else if (current_image_position == 4)
                {
                    img_add_product_4.setImageBitmap(bitmap);
                    this.current_base64_image_4 = encodeImage(bitmap);
                }



                // Records the pick in the avatar list as not deleted, using current_image_position
                // to find or create that slot's entry.
                update_product_avatars_list(false);


            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Returns at once if read storage permission is held; otherwise requests it from the fragment
     * so the answer comes to onRequestPermissionsResult under STORAGE_PERMISSION_CODE. The
     * rationale branch is empty, so the request is made either way.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission
                .READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return;


        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission
                .READ_EXTERNAL_STORAGE)) {
            //If the user has denied the permission previously your code will come to this block
            //Here you can explain why you need this permission
        }
        //And finally ask for the permission
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == STORAGE_PERMISSION_CODE) {
            // An empty result array, as when the request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Displaying a toast
                Toast.makeText(getActivity(), "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
            } else {
                //Displaying another toast if permission is not granted
                Toast.makeText(getActivity(), "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Compresses the bitmap to JPEG at quality 100 in memory and returns the bytes as Base64 with
     * the DEFAULT flags; this text becomes the slot's AttachmentName.
     */
    public static String encodeImage(Bitmap thumbnail) {


        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }


    /**
     * Chooses between picking and managing a picture for a slot. If the slot's base64 field is
     * still the literal "" the picker opens directly; otherwise a dialog offers change or delete.
     * The fields are only ever set to that literal or to encodeImage output, so the identity
     * comparison tells the two apart.
     */
    public void check_product_images(int image_position){
        if (this.current_base64_image_1 == "" && image_position == 1){
            showFileChooser();
        }
        else if (this.current_base64_image_2 == "" && image_position == 2){
            showFileChooser();
        }
        else if (this.current_base64_image_3 == "" && image_position == 3){
            showFileChooser();
        }
        else if (this.current_base64_image_4 == "" && image_position == 4){
            showFileChooser();
        }
        else
        {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_manage_avatar);

            final TextView btn_dialog_avatar_change = (TextView) dialog.findViewById(R.id.btn_dialog_avatar_change);
            btn_dialog_avatar_change.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Change reopens the picker; onActivityResult applies the result later to
                    // current_image_position, which still holds this slot.
                    showFileChooser();

                    dialog.dismiss();
                }
            });



            final TextView btn_dialog_avatar_delete = (TextView) dialog.findViewById(R.id.btn_dialog_avatar_delete);
            btn_dialog_avatar_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Delete restores the placeholder image and empties the slot's base64 field
                    // before update_product_avatars_list runs, so the entry gets an empty
                    // AttachmentName and IsDeleted true.
                    Drawable myDrawable = getResources().getDrawable(R.drawable.new_product);
                    Bitmap my_avatar = ((BitmapDrawable) myDrawable).getBitmap();

                    if(image_position == 1) {
                        current_base64_image_1 = "";
                        img_add_product_1.setImageBitmap(Prefs.getRoundedCornerBitmap(getActivity(), my_avatar, 100, true, true, true, true));
                    }
                    else if (image_position == 2){
                        current_base64_image_2 = "";
                        img_add_product_2.setImageBitmap(Prefs.getRoundedCornerBitmap(getActivity(), my_avatar, 100, true, true, true, true));
                    }
                    else if (image_position == 3){
                        current_base64_image_3 = "";
                        img_add_product_3.setImageBitmap(Prefs.getRoundedCornerBitmap(getActivity(), my_avatar, 100, true, true, true, true));
                    }
                    else if (image_position == 4){
                        current_base64_image_4 = "";
                        img_add_product_4.setImageBitmap(Prefs.getRoundedCornerBitmap(getActivity(), my_avatar, 100, true, true, true, true));
                    }

                    // current_image_position equals image_position here, because the slot's click
                    // listener set it before this dialog opened.
                    update_product_avatars_list(true);

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    // Each picture in the list knows its slot by its Order.
    private ApiProductAttachmentDto avatar_of_slot(int order) {
        // Linear search that returns the first entry with this Order, or null so the caller
        // creates one.
        for (ApiProductAttachmentDto avatar : this.product_selected_avatars_list) {
            if (avatar.getOrder() == order)
                return avatar;
        }
        return null;
    }

    /**
     * Brings the avatar list in line with the slot in current_image_position. An existing entry
     * with that Order gets the slot's current base64 text and the given deleted flag; otherwise a
     * new entry with AttachmentId 0 is added. Example: the first pick for slot 3 on a new product
     * adds an entry with AttachmentId 0, Order 3, IsDefault false, IsDeleted false and the Base64
     * data as AttachmentName.
     */
    public void update_product_avatars_list(boolean image_deleted){
        ApiProductAttachmentDto new_avatar;
        if (current_image_position == 1)
        {
            new_avatar = avatar_of_slot(1);
            if (new_avatar != null)
            {

                // A reused entry keeps its AttachmentId and IsDefault, so a server picture
                // replaced here goes back under its id with new data.
                new_avatar.setIsDeleted(image_deleted);
                new_avatar.setAttachmentName(this.current_base64_image_1);

            }
            else
            {
                new_avatar = new ApiProductAttachmentDto();
                new_avatar.setAttachmentId(0L);
                new_avatar.setOrder(1);
                new_avatar.setIsDeleted(image_deleted);
                // Only a new slot-1 entry is marked default; entries for slots 2 to 4 are created
                // with IsDefault false.
                new_avatar.setIsDefault(true);
                new_avatar.setAttachmentName(this.current_base64_image_1);


                this.product_selected_avatars_list.add(new_avatar);
            }

        }
        else if (current_image_position == 2)
        {

            new_avatar = avatar_of_slot(2);
            if (new_avatar != null)
            {
                new_avatar.setAttachmentName(this.current_base64_image_2);
                new_avatar.setIsDeleted(image_deleted);


            }
            else
            {
                new_avatar = new ApiProductAttachmentDto();
                new_avatar.setAttachmentId(0L);
                new_avatar.setOrder(2);
                new_avatar.setIsDeleted(image_deleted);
                new_avatar.setIsDefault(false);
                new_avatar.setAttachmentName(this.current_base64_image_2);


                this.product_selected_avatars_list.add(new_avatar);
            }

        }
        else if (current_image_position == 3)
        {

            new_avatar = avatar_of_slot(3);
            if (new_avatar != null)
            {

                new_avatar.setIsDeleted(image_deleted);
                new_avatar.setAttachmentName(this.current_base64_image_3);

            }
            else
            {
                new_avatar = new ApiProductAttachmentDto();
                new_avatar.setAttachmentId(0L);
                new_avatar.setOrder(3);
                new_avatar.setIsDeleted(image_deleted);
                new_avatar.setIsDefault(false);
                new_avatar.setAttachmentName(this.current_base64_image_3);


                this.product_selected_avatars_list.add(new_avatar);
            }

        }
        else if (current_image_position == 4)
        {

            new_avatar = avatar_of_slot(4);
            if (new_avatar != null)
            {

                new_avatar.setIsDeleted(image_deleted);
                new_avatar.setAttachmentName(this.current_base64_image_4);

            }
            else
            {
                new_avatar = new ApiProductAttachmentDto();
                new_avatar.setAttachmentId(0L);
                new_avatar.setOrder(4);
                new_avatar.setIsDeleted(image_deleted);
                new_avatar.setIsDefault(false);
                new_avatar.setAttachmentName(this.current_base64_image_4);


                this.product_selected_avatars_list.add(new_avatar);
            }

        }
    }


}

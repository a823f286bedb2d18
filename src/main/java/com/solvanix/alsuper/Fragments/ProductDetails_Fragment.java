/*
 * Shows one product's details in a fragment. onCreateView reads the product id, binds the views,
 * takes the access token and device registration from the hosting Activity_Home, shows its loading
 * bar and requests the product. The details callback fills in the price and description, then
 * builds a photo map and passes it to SetUpViewPager, which fills an image slider whose slides
 * open a full-screen popup. Add-to-cart sends the price stored by that callback, so it depends on
 * the details load having finished. Each network callback hides the host's loading bar in each of
 * its branches.
 */
package com.solvanix.alsuper.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solvanix.alsuper.Controllers.Activity_Home;
import com.solvanix.alsuper.Models.ApiProductDetailsDto;
import com.solvanix.alsuper.Models.GetProductDetailsOutput;
import com.solvanix.alsuper.R;
import com.solvanix.alsuper.Requests.APIS;
import com.solvanix.alsuper.Requests.Async_Class;
import com.solvanix.alsuper.Requests.Constants;
import com.solvanix.alsuper.Requests.Prefs;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ProductDetails_Fragment extends Fragment {

    /**
     * Set to an empty DTO in onCreateView and later replaced by the server's product. Share and
     * add-to-cart read it, so before the load finishes they see whatever an empty
     * ApiProductDetailsDto holds.
     */
    ApiProductDetailsDto product_data;
    TextView txt_product_price, txt_product_description;
    SliderLayout slider_product_avatars;
    /**
     * Keys are "1", "2", … and values are full photo URLs. It is created only when the product has
     * at least one photo and stays null otherwise.
     */
    HashMap<String, String> url_avatars;
    ImageButton btn_product_add_to_cart,btn_product_share;
    String mAccessToken;
    /**
     * Set in onAttach and used for every Activity_Home cast, including in callbacks that run after
     * getActivity() has become null.
     */
    Activity activity;
    /**
     * Inflated once in intial_controls and reused by every image popup.
     */
    View popup_image_layout;
    String product_id;
    String registeration_Device;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_details, container, false);
        // The fragment must be created with an arguments Bundle holding "product_id". That value
        // is sent as ProductId in both requests.
        product_id = getArguments().getString("product_id");
        // Must run before the request is sent, because the details callback writes to the views it
        // binds.
        intial_controls(view);
        product_data = new ApiProductDetailsDto();
        // The host is passed the field's current value, and whatever it returns replaces that
        // value.
        mAccessToken = ((Activity_Home) activity).get_Access_token(mAccessToken, getActivity());
        registeration_Device = ((Activity_Home)activity).get_Registeration_Device(getActivity());
        ((Activity_Home) activity).show_loading_bar();
        // send_request enqueues the Retrofit call itself and returns "" at once, so Async_Class
        // only receives an empty string. The loading bar shown above is hidden by the callback.
        new Async_Class().execute(send_request(getActivity()));

        btn_product_add_to_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity_Home) activity).show_loading_bar();
                // A color and size of "0" become null in the payload, and the count is fixed at
                // one.
                new Async_Class().execute(add_product_to_cart(getActivity(), "0", "0", "1"));

            }
        });
        btn_product_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every link extra carries the same store listing URL, while the subject and title
                // carry the product name.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_STREAM, "https://play.google.com/store/apps/details?id=com.example.storefront");
                intent.putExtra(Intent.EXTRA_SUBJECT, product_data.getName());
                intent.putExtra(Intent.EXTRA_TITLE, product_data.getName());
                intent.putExtra(Intent.EXTRA_HTML_TEXT, "https://play.google.com/store/apps/details?id=com.example.storefront");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.storefront");
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, "https://shop.example/assets/layout/img/store-logo.png");
                intent.putExtra(Intent.EXTRA_PACKAGE_NAME, "com.example.storefront");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, "*/*");

                startActivity(intent);


            }
        });


        return view;
    }

    /**
     * Adds one slide per entry in url_avatars. It is called only from the details callback after
     * that map is filled, so the map is non-null here.
     */
    public void SetUpViewPager() {

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new Point();
        display.getSize(size);
        int secreen_width = size.x;
        // Slides get an empty description and Fit scaling, so only the image is shown.
        for (String name : url_avatars.keySet()) {
            final TextSliderView textSliderView = new TextSliderView(getActivity());
            textSliderView
                    .description("")
                    .image(url_avatars.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit);

            textSliderView.bundle(new Bundle());
            textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider) {
                    // The clicked slide's own URL is shown enlarged, not the current page of the
                    // slider.
                    String image_url = slider.getUrl();
                    final PopupWindow pw;
                    // The popup is focusable and fills the window, using the shared popup view.
                    pw = new PopupWindow(popup_image_layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    pw.showAtLocation(popup_image_layout, Gravity.CENTER, 0, 0);
                    ImageView image_large = (ImageView) popup_image_layout.findViewById(R.id.image_large);
                    image_large.setImageBitmap(Prefs.getRoundedCornerBitmap(getActivity(), image_url, 1f, false, false, false, false));

                    Button  btn_close_image = (Button) popup_image_layout.findViewById(R.id.btn_close_image);
                    // A new listener is set on each click, replacing the previous one, so Close
                    // dismisses the popup just opened.
                    btn_close_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pw.dismiss();
                        }
                    });
                }
            });

            slider_product_avatars.addSlider(textSliderView);
        }
        // Minimum height is the screen width in pixels plus 100. For example, a 1080-wide screen
        // gives 1180.
        slider_product_avatars.setMinimumHeight(secreen_width + 100);
        slider_product_avatars.setPresetTransformer(SliderLayout.Transformer.Default);
        slider_product_avatars.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);

        // Slides change every 5000 ms while cycling.
        slider_product_avatars.setDuration(5000);

        // Cycling starts only with two or more photos. intial_controls stopped it, so one photo
        // stays still.
        if (url_avatars.size() > 1)
            slider_product_avatars.startAutoCycle();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Builds a JSON body of Lang and ProductId and makes a new OkHttp client and Retrofit instance
     * per call. Read and connect timeouts are Constants.Connect_Timeout seconds.
     */
    public String send_request(Context context) {


        HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("Lang", Constants.Default_language);
        jsonParams.put("ProductId", product_id);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop.example/api/store/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();


        final Call<GetProductDetailsOutput> conn = retrofit.create(APIS.class).Get_ProductDetails(jsonParams, "application/json");
        conn.enqueue(new Callback<GetProductDetailsOutput>() {
            @Override
            public void onResponse(Call<GetProductDetailsOutput> call, Response<GetProductDetailsOutput> response) {
                // If the fragment has lost its activity, only the loading bar is hidden, since
                // views and getResources() need an attached fragment.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                if (response.isSuccessful()) {
                    GetProductDetailsOutput response_model = response.body();
                    // An error counts only when it is non-null, non-empty and not the literal text
                    // "null". In that case it is toasted and the views are left unchanged.
                    if (response_model.geterror() != null && !response_model.geterror().equals("") && !response_model.geterror().equals("null")) {
                        Toast.makeText(context.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();
                    } else {
                        product_data = response_model.getProduct();
                        ((Activity_Home) activity).set_action_bar("product_details",product_data.getName());
                        // The price is shown as its toString, then two spaces, then the currency
                        // string.
                        txt_product_price.setText(product_data.getPrice().toString() + "  " + getResources().getString(R.string.currency));
                        txt_product_description.setText(product_data.getDescription());
                        if (product_data.getPhotos() != null && product_data.getPhotos().size() > 0) {
                            url_avatars = new HashMap<>();
                            int i = 1;
                            for (String data : product_data.getPhotos()) {
                                // For example, photos ["a.jpg", "b.jpg"] become "1" → base +
                                // "a.jpg" and "2" → base + "b.jpg".
                                url_avatars.put(new Integer(i).toString(), "https://shop.example/Files/products/" + data);
                                i++;
                            }
                            SetUpViewPager();

                        }

                    }
                } else {
                    // A non-2xx response shows the generic error message.
                    Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                }
                ((Activity_Home) activity).hide_loading_bar();
            }

            @Override
            public void onFailure(Call<GetProductDetailsOutput> call, Throwable t) {
                // Same detached-fragment guard as in onResponse.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                ((Activity_Home) activity).hide_loading_bar();
            }
        });
        // Returns before the response arrives; the result is handled only in the callbacks above.
        return "";
    }

    /**
     * Posts one cart line. It reads the price from product_data, so it needs a completed details
     * load, and it sends the access token as a Bearer header.
     */
    public String add_product_to_cart(Context context, String colorId, String sizeId, String count) {


        HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("Lang", Constants.Default_language);
        jsonParams.put("ProductId", product_id);
        // "0" means no choice was made and is sent as null. Any other value is sent as given.
        jsonParams.put("ColorId", colorId.equals("0") ? null : colorId);
        jsonParams.put("SizeId", sizeId.equals("0") ? null : sizeId);
        jsonParams.put("Count", count);
        jsonParams.put("Price", product_data.getPrice().toString());
        jsonParams.put("RegisterationDevice",registeration_Device );
        // The device type is sent as the fixed value "2", together with the registration from the
        // host.
        jsonParams.put("DeviceType", "2");

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();
        String _mAccessToken = "Bearer " + mAccessToken;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop.example/api/store/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();


        final Call<String> conn = retrofit.create(APIS.class).AddToCart(jsonParams, "application/json", _mAccessToken);
        conn.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Detached-fragment guard, as in the details request.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                if (response.isSuccessful()) {
                    String response_model = response.body();
                    // Only the exact body "success" gives the localized success message. Any other
                    // body is shown as the toast text itself.
                    if (response_model.equals("success")) {
                        Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.page_product_details_success_message), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context.getApplicationContext(), response_model, Toast.LENGTH_LONG).show();

                    }
                } else {
                    // A non-2xx response shows the generic error message.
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
                Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                ((Activity_Home) activity).hide_loading_bar();
            }
        });
        return "";
    }

    /**
     * Binds the views and inflates the image popup. It must run before any request callback or
     * slider click uses them.
     */
    public void intial_controls(View view) {
        txt_product_price = (TextView) view.findViewById(R.id.lbl_product_price);
        txt_product_description = (TextView) view.findViewById(R.id.lbl_product_description);
        slider_product_avatars = (SliderLayout) view.findViewById(R.id.slider_product_avatars);
        // Cycling is stopped so the empty slider stays still. SetUpViewPager restarts it only when
        // there is more than one photo.
        slider_product_avatars.stopAutoCycle();
        btn_product_add_to_cart = (ImageButton) view.findViewById(R.id.btn_product_add_to_cart);
        btn_product_share = (ImageButton) view.findViewById(R.id.btn_product_share);

        LayoutInflater popup_image_inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated here once, so each slide click reuses this view rather than inflating a new
        // one.
        popup_image_layout = popup_image_inflater.inflate(R.layout.dialog_show_image, (ViewGroup) view.findViewById(R.id.layout_show_large_image));



    }
}

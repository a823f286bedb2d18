/*
 * Shows one of the user's own products. onCreateView reads the product id from the fragment
 * arguments, wires the edit and delete buttons and calls send_request. send_request's Retrofit
 * callback fills the price, description and order count and, when photos exist, builds url_avatars
 * and passes it to SetUpViewPager for the image slider. The host is kept from onAttach and cast to
 * Activity_Home for the loading bar, action bar, token and fragment swaps, so the fragment needs
 * that activity. delete_product sends the stored token as a Bearer header, and each response or
 * failure branch of both requests hides the loading bar shown in onCreateView.
 */
package com.solvanix.alsuper.Fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class MyProductDetails_Fragment extends Fragment {
    /**
     * Set in onAttach and used instead of getActivity() inside callbacks, so the loading bar can
     * still be hidden after the fragment has been detached.
     */
    Activity activity;

    // Controls
    TextView lbl_product_price,lbl_product_description, lbl_myproduct_quantity , lbl_myproduct_orders_count;

    LinearLayout layout_edit_button , layout_delete_button;

    String product_id;
    ApiProductDetailsDto product_data;
    SliderLayout slider_product_avatars;
    /**
     * Filled only by send_request when the product has photos and null until then; SetUpViewPager
     * is called only after it has been filled.
     */
    HashMap<String,String> url_avatars;


    RecyclerView recyclerView_sizes;
    RecyclerView.LayoutManager mLayoutManager_sizes;
    RecyclerView recyclerView_colors;
    RecyclerView.LayoutManager mLayoutManager_colors;


    /**
     * Inflated once and reused by every slide's popup, so each tap shows this same view with its
     * image replaced.
     */
    View popup_image_layout;

    /**
     * Read through Activity_Home in onCreateView and sent by delete_product as a Bearer header;
     * send_request does not use it.
     */
    String mAccessToken;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View view=inflater.inflate(R.layout.fragment_myproduct_details, container, false);

        product_id=getArguments().getString("product_id");
        // The field's current value is passed to get_Access_token, and the returned value replaces
        // it.
        mAccessToken = ((Activity_Home) activity).get_Access_token(mAccessToken , getActivity());

        lbl_product_price=(TextView)view.findViewById(R.id.lbl_myproduct_price);
        lbl_product_description=(TextView)view.findViewById(R.id.lbl_myproduct_description);
        layout_edit_button = (LinearLayout) view.findViewById(R.id.layout_edit_button);
        layout_delete_button = (LinearLayout) view.findViewById(R.id.layout_delete_button);
        lbl_myproduct_orders_count = (TextView) view.findViewById(R.id.lbl_myproduct_orders_count);

        // Placeholder until the details response arrives, when the callback replaces it with the
        // server's product.
        product_data=new ApiProductDetailsDto();

        ((Activity_Home) activity).show_loading_bar();

        LayoutInflater popup_image_inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popup_image_layout = popup_image_inflater.inflate(R.layout.dialog_show_image, (ViewGroup) view.findViewById(R.id.layout_show_large_image));

        slider_product_avatars=(SliderLayout) view.findViewById(R.id.slider_myproduct_avatars);
        // Auto-cycling stays off here and is switched on by SetUpViewPager only when there is more
        // than one photo.
        slider_product_avatars.stopAutoCycle();



        // send_request runs at this point and enqueues the Retrofit call before execute is
        // invoked; execute only receives the empty string it returns.
        new Async_Class().execute(send_request(getActivity()));

        layout_edit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment new_frag = new AddProduct_Fragment();
                Bundle bundle = new Bundle();
                // The edit screen gets the same id under the same "product_id" key this fragment
                // reads.
                bundle.putString("product_id", product_id);
                new_frag.setArguments(bundle);

                ((Activity_Home) activity).replace_fragment(new_frag, "AddProduct");
            }
        });

        layout_delete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The outcome, including navigation away on success, is handled in
                // delete_product's callback.
                delete_product(getActivity());
            }
        });

        return view;
    }


/**
 * Needs url_avatars to be non-null; it is called only from send_request's callback, after the map
 * has been filled, on Retrofit's main-thread callback.
 */
public void SetUpViewPager()
{
    Display display = getActivity().getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    // Screen width in pixels, used below to size the slider.
    int secreen_width = size.x;


    for (String name : url_avatars.keySet()){
        final TextSliderView textSliderView=new TextSliderView(getActivity());
        textSliderView.description("").image(url_avatars.get(name)).setScaleType(BaseSliderView.ScaleType.Fit);
        textSliderView.bundle(new Bundle());

        // Tapping a slide shows the image full screen in a popup
        textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
            @Override
            public void onSliderClick(BaseSliderView slider) {

                // The URL that image() set on this slide; the bitmap for the popup is built from
                // it through Prefs.getRoundedCornerBitmap.
                String image_url = slider.getUrl();
                // The true argument makes the popup focusable so it receives touches and key
                // events.
                final PopupWindow pw = new PopupWindow(popup_image_layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                pw.showAtLocation(popup_image_layout, Gravity.CENTER, 0, 0);

                ImageView image_large=(ImageView)popup_image_layout.findViewById(R.id.image_large);
                image_large.setImageBitmap(Prefs.getRoundedCornerBitmap(getActivity(),image_url,1,false,false,false,false));

                Button btn_close_image=(Button) popup_image_layout.findViewById(R.id.btn_close_image);
                // The close listener is set again on each tap so it dismisses the popup created by
                // that tap.
                btn_close_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pw.dismiss();
                    }
                });
            }
        });

        slider_product_avatars.addSlider(textSliderView);
    }

    // The minimum height is the screen width plus 100 px; a 1080 px wide screen gives 1180.
    slider_product_avatars.setMinimumHeight(secreen_width+100);
    slider_product_avatars.setPresetTransformer(SliderLayout.Transformer.Default);
    slider_product_avatars.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
    slider_product_avatars.setDuration(5000);

    // A single photo leaves the slider still; two or more start cycling every 5000 ms.
    if(url_avatars.size()>1)
    {
        slider_product_avatars.startAutoCycle();
    }

}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity=activity;
    }

    /**
     * Enqueues a product-details request without an auth header and returns "" at once; the result
     * reaches the views later in onResponse.
     */
    public String send_request(final Context context)
    {
        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("Lang", Constants.Default_language);
        jsonParams.put("ProductId", product_id);

        // Timeouts are fixed at 180 seconds here, whereas delete_product uses
        // Constants.Connect_Timeout.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(180, TimeUnit.SECONDS)
                .connectTimeout(180, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop.example/api/shop/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        APIS aquaAPIs = retrofit.create(APIS.class);
        Call<GetProductDetailsOutput> conn = aquaAPIs.Get_ProductDetails(jsonParams,"application/json");

        conn.enqueue(new Callback<GetProductDetailsOutput>() {
            @Override
            public void onResponse(Call<GetProductDetailsOutput> call, Response<GetProductDetailsOutput> response) {
                // A null getActivity() means the fragment is detached, so only the loading bar is
                // hidden, through the stored activity, and no views are touched.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                if(response.isSuccessful()) {
                    GetProductDetailsOutput response_model = response.body();
                    // The error field counts as set unless it is null, empty or the literal text
                    // "null"; any other text is shown as a toast and the views are not filled.
                    if (response_model.geterror() != null && !response_model.geterror().equals("") && !response_model.geterror().equals("null")) {
                        Toast.makeText(context.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();
                    } else {
                         product_data=response_model.getProduct();

                        ((Activity_Home) activity).set_action_bar("product_details" , product_data.getName());

                            lbl_product_price.setText((product_data.getPrice()).toString() + "  " + getResources().getString(R.string.currency));
                            lbl_product_description.setText(product_data.getDescription());

                            // With zero orders the label keeps whatever text the layout gives it.
                            if(product_data.getOrdersCount() > 0)
                            {
                                lbl_myproduct_orders_count.setText(Long.valueOf(product_data.getOrdersCount()).toString());
                            }

                        if(product_data.getPhotos()!=null && product_data.getPhotos().size()>0) {
                            url_avatars = new HashMap<String, String>();

                            // Keys are the 1-based photo position as text; photos a.jpg and b.jpg
                            // become "1" and "2", each mapped to the Files/products URL plus its
                            // name.
                            int i=1;
                            for (String data : product_data.getPhotos()) {
                                url_avatars.put(Integer.valueOf(i).toString(), "https://shop.example/Files/products/" + data);
                                i++;
                            }
                            SetUpViewPager();
                        }
                    }
                }
                else
                {
                    // Any HTTP status outside 200–299 shows the generic error message.
                    Toast.makeText(context.getApplicationContext(),getResources().getString(R.string.message_error) , Toast.LENGTH_LONG).show();
                }
                ((Activity_Home) activity).hide_loading_bar();
            }

            @Override
            public void onFailure(Call<GetProductDetailsOutput> call, Throwable t) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                Toast.makeText(context.getApplicationContext(),getResources().getString(R.string.message_error) , Toast.LENGTH_LONG).show();
                ((Activity_Home) activity).hide_loading_bar();
            }
        });

        return "";
    }

    /**
     * Returns "" at once; the request identifies the product only by product_id and is authorised
     * by the Bearer token.
     */
    public String delete_product(final Context context)
    {
        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("Lang", Constants.Default_language);
        jsonParams.put("ProductId", product_id);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();

        String _mAccessToken = "Bearer " + mAccessToken;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop.example/api/shop/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        APIS aquaAPIs = retrofit.create(APIS.class);
        Call<String> conn = aquaAPIs.DeleteProductFromShop(jsonParams,"application/json",_mAccessToken);

        conn.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                if(response.isSuccessful()) {
                    String response_model = response.body();
                    // Only an exact "success" body counts as deleted, after which the screen is
                    // replaced by the shop profile; any other body text is shown to the user as
                    // the message.
                    if (response_model.equals("success")) {
                        Toast.makeText(context.getApplicationContext(),getResources().getString(R.string.page_product_success_delete) , Toast.LENGTH_LONG).show();

                        Fragment new_frag = new ProfileShop_Fragment();
                        ((Activity_Home) activity).replace_fragment(new_frag, "ProfileShop");

                    } else {
                        Toast.makeText(context.getApplicationContext(), response_model, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(context.getApplicationContext(),getResources().getString(R.string.message_error) , Toast.LENGTH_LONG).show();
                }
                ((Activity_Home) activity).hide_loading_bar();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                Toast.makeText(context.getApplicationContext(),getResources().getString(R.string.message_error) , Toast.LENGTH_LONG).show();
                ((Activity_Home) activity).hide_loading_bar();
            }
        });

        return "";
    }

}

/*
 * Shows shop search results in a grid and pages through them as the user scrolls. The search text,
 * region and department come from the fragment arguments. A new instance requests the first 15
 * shops, and each scroll to the end of the grid requests up to 6 more until all_shops holds the
 * total the server reported. Results accumulate in all_shops, which one shop_adapter displays, and
 * the loading flag stops a second page request from starting while one is outstanding. When
 * Is_Old_Fragment is true, the grid is rebuilt from the all_shops the instance already holds
 * instead of calling the server.
 */
package com.solvanix.alsuper.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvanix.alsuper.Adapters.shop_adapter;
import com.solvanix.alsuper.Controllers.Activity_Home;
import com.solvanix.alsuper.Models.ApiShopDto;
import com.solvanix.alsuper.Models.GetSearchResultOutput;
import com.solvanix.alsuper.R;
import com.solvanix.alsuper.Requests.APIS;
import com.solvanix.alsuper.Requests.Async_Class;
import com.solvanix.alsuper.Requests.Constants;
import com.solvanix.alsuper.Requests.Prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Requires an Activity_Home host and an arguments bundle holding search_text, search_region and
 * search_department.
 */
public class SearchResult_Fragment extends Fragment {

    // activity
    Activity activity;

    // controls
    GridView grd_shops;
    TextView txt_non_search_result;

    // variables
    String search_text;
    String search_region;
    String search_department;
    /**
     * Total number of matching shops as last reported by the server; it stays 0 until the first
     * successful response, which blocks paging until then.
     */
    long all_shops_count;
    /**
     * True while a page request is outstanding; the scroll listener starts no request while it is
     * set.
     */
    private boolean loading = false;

    // all shops
    ArrayList<ApiShopDto> all_shops;

    // adapter
    shop_adapter shop_adapter;

    /**
     * Set by the caller before the fragment is shown: false for a fresh search, as Search_Fragment
     * sets it, and true to rebuild from the retained list.
     */
    public boolean Is_Old_Fragment;
    public boolean get_Is_Old_Fragment(){
        return Is_Old_Fragment;
    }
    public void set_Is_Old_Fragment(boolean value){
        Is_Old_Fragment = value;
    }

    /**
     * The three argument strings are read before any request, because send_request puts them into
     * the request body. The scroll and click listeners are attached on both the fresh and the
     * reused path.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);

        // initlaize and edit action bar
        ((Activity_Home)activity).set_action_bar("search_result", getResources().getString(R.string.page_search_result));

        // save passed objects
        search_text = getArguments().getString("search_text");
        search_region = getArguments().getString("search_region");
        search_department = getArguments().getString("search_department");

        // initialize controls
        grd_shops = (GridView) view.findViewById(R.id.grdsearch_shops);
        txt_non_search_result = (TextView) view.findViewById(R.id.txt_non_search_result);

        // show loading bar
        ((Activity_Home)activity).show_loading_bar();

        // new fragment loads from server, old fragment reuses its data
        if(get_Is_Old_Fragment() == false) {
            // empty non search result label
            txt_non_search_result.setVisibility(View.GONE);

            // apply request to get all shops
            all_shops = new ArrayList<ApiShopDto>();
            // First page: offset "0", length "15"; the "0" also tells the callback to create the
            // adapter.
            new Async_Class().execute(send_request(getActivity(), "0", "15"));
        }else{
            // fill old data
            set_old_data(getActivity());
        }

        // scrollbar listner
        grd_shops.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // check if we've scrolled to the bottom
                int lastItem = firstVisibleItem + visibleItemCount;
                // The end is reached when first plus visible equals total; for example, first 10
                // and visible 5 with total 15 gives 15 == 15.
                if(lastItem == totalItemCount){

                    // load the next page (at most 6 shops) if more remain
                    long listcount = all_shops.size();
                    // For example, a total of 20 with 15 held leaves 5, so the request is start
                    // "15", length "5". A total of 40 with 15 held leaves 25, which is capped to
                    // 6.
                    if(all_shops_count > listcount && loading == false && all_shops_count > 0){
                        long rest_count = all_shops_count - listcount;
                        if(rest_count > 6)rest_count = 6;
                        // show loading bar
                        ((Activity_Home)activity).show_loading_bar();
                        // The start offset is the number of shops already held, so each page
                        // continues from the end of the list.
                        new Async_Class().execute(send_request(getActivity(), new Long(listcount).toString(), new Long(rest_count).toString()));
                    }
                }
            }
        });

        //binding
        grd_shops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id)
            {
                // selected item
                ApiShopDto selecteditem = (ApiShopDto) adapterView.getItemAtPosition(position);

                // go to the shop details fragment
                Fragment new_frag=new ShopDetails_Fragment();

                //send selected item to another fragment
                Bundle bundle=new Bundle();
                // The shop id is passed as a decimal string under "shop_id", and the details
                // fragment is marked as fresh so it loads from the server.
                bundle.putString("shop_id", new Long(selecteditem.Id).toString());
                new_frag.setArguments(bundle);
                ((ShopDetails_Fragment)new_frag).set_Is_Old_Fragment(false);

                // call fragment
                ((Activity_Home)activity).replace_fragment(new_frag, "ShopDetails");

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
     * Builds the body with language, search filters, city and paging. The start and length are
     * decimal strings. The callback appends to all_shops, so a start of "0" must go with a freshly
     * emptied list, as onCreateView does.
     */
    public String send_request(Context context, String start, String length) {

        // Set before the call is enqueued. Every callback path of a page that is still shown clears
        // it so the next page can be requested.
        loading=true;
        final Context con=context;

        String default_city = Prefs.getDefaults(Constants.user_city_id, context);
        // A missing or empty saved city falls back to "0". "".equals(null) is false, so a null
        // value still reaches the second test.
        if("".equals(default_city) || default_city == null)default_city = "0";

        HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("Lang", Constants.Default_language);
        jsonParams.put("ShopName", search_text);
        jsonParams.put("DepartmentId", search_department);
        jsonParams.put("RegionId", search_region);
        jsonParams.put("CityId", default_city);
        jsonParams.put("Start", start);
        jsonParams.put("Length", length);

        OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS).connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://shop-backend.example/api/store/").addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build();

        APIS _apis = retrofit.create(APIS.class);

        Call<GetSearchResultOutput> conn = _apis.Get_SearchResult(jsonParams, "application/json");

        conn.enqueue(new Callback<GetSearchResultOutput>() {

            @Override
            public void onResponse(Call<GetSearchResultOutput> call, Response<GetSearchResultOutput> response) {
                // Detached: only the loading bar is hidden, through the stored activity.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }

                if(response.isSuccessful()){
                    GetSearchResultOutput response_model = response.body();
                    // A non-null, non-empty error that is not the literal text "null" is toasted
                    // and no shops are added.
                    if(!"".equals(response_model.geterror()) && !"null".equals(response_model.geterror()) && response_model.geterror() != null) {

                        loading=false;

                        Toast.makeText(con.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();

                    } else {

                        // all shops
                        all_shops.addAll(response_model.getShops());
                        // The total is replaced by the server's value on every successful page, so
                        // later scroll checks use the latest count.
                        all_shops_count = response_model.getShopsCount();

                        // create shop_adapter
                        if(all_shops.size() > 0) {
                            try {
                                // Start "0" means the first page, so a new adapter is created and
                                // set. Later pages refresh the existing adapter with the grown
                                // list. Any exception here is caught and dropped, so the label and
                                // the loading flag below are still updated.
                                if (!start.equals("0")) {
                                    shop_adapter.update_shop_adapter(all_shops);
                                } else if (start.equals("0")) {
                                    shop_adapter = new shop_adapter(getActivity().getApplicationContext(), all_shops);
                                    grd_shops.setAdapter(shop_adapter);
                                }
                            }catch(Exception ex){}

                            txt_non_search_result.setText("");
                            txt_non_search_result.setVisibility(View.GONE);

                        }else{
                            // Reached only when no shop has been loaded on any page so far.
                            txt_non_search_result.setText(getResources().getString(R.string.empty_search_shops_list));
                            txt_non_search_result.setVisibility(View.VISIBLE);
                        }

                        loading=false;
                    }
                }
                else{

                    // error message response
                    Toast.makeText(con.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();

                    loading=false;
                }

                // hide loading bar
                ((Activity_Home)activity).hide_loading_bar();
            }

            @Override
            public void onFailure(Call<GetSearchResultOutput> call, Throwable t) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }

                loading=false;

                // error message response
                Toast.makeText(con.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();

                // hide loading bar
                ((Activity_Home)activity).hide_loading_bar();

            }
        });
        return "";
    }

    /**
     * Rebuilds the grid from the retained all_shops without a network call, then hides the loading
     * bar that onCreateView showed. all_shops must already be non-null.
     */
    public void set_old_data(Context context) {

        loading=true;

        // bind data to the shop_adapter
        if (all_shops.size() > 0) {
            // create shop_adapter
            shop_adapter = new shop_adapter(getActivity().getApplicationContext(), all_shops);
            grd_shops.setAdapter(shop_adapter);

            // empty non search result label
            txt_non_search_result.setText("");
            txt_non_search_result.setVisibility(View.GONE);
        }else{
            txt_non_search_result.setText(getResources().getString(R.string.empty_search_shops_list));
            txt_non_search_result.setVisibility(View.VISIBLE);
        }

        // Cleared so that scrolling can still request more pages when all_shops_count exceeds the
        // retained list.
        loading=false;

        // hide loading bar
        ((Activity_Home)activity).hide_loading_bar();
    }

}

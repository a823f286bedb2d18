/*
 * Shows a department's shops in a paged grid with a row of category tabs above it. For a new
 * fragment, onCreateView reads the department from the arguments and the city from preferences,
 * then send_request fetches the first batch of shops together with the categories, fills the grid
 * and builds one tab per category. Picking a tab or scrolling to the bottom calls load_more_data,
 * which asks for a slice of one category by Start and Length and then either replaces the adapter
 * or extends it. The loading flag, on_first_loading and categoryId_selected are shared by the
 * listeners and the network callbacks; they gate scroll paging, skip the tab selection made while
 * tabs are being built, and drop answers for a tab that is no longer selected. When
 * Is_Old_Fragment is true, set_old_data rebuilds the views from the lists already held and makes
 * no request.
 */
package com.solvanix.alsuper.Fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.Display;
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
import com.solvanix.alsuper.Models.ApiCategoryDto;
import com.solvanix.alsuper.Models.ApiShopDto;
import com.solvanix.alsuper.Models.GetDepartmentShopsOutput;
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
 * A simple {@link Fragment} subclass.
 */
public class Shops_Fragment extends Fragment {
    String shops_department_name;
    /**
     * Sent as DepartmentId in both requests; read from the fragment arguments each time a view is
     * created.
     */
    String shops_department_id;
    /**
     * City id from preferences, or "0" when the stored value is empty or null; sent as CityId with
     * every request.
     */
    String default_city;
    Activity activity;
    /**
     * Shops loaded so far for the current category. Its size is the Start offset for the next
     * page, and it outlives the view so set_old_data can reuse it.
     */
    ArrayList<ApiShopDto> all_shops;
    /**
     * Total number of shops the server reports for the current query; scroll paging stops once
     * all_shops reaches this size.
     */
    long all_shops_count;
    GridView grd_shops;
    shop_adapter adapter;
    TextView txt_non_shops_result;
    /**
     * Categories from the first response, one tab each; kept so set_old_data can rebuild the tabs.
     */
    ArrayList<ApiCategoryDto> all_categories;
    TabLayout tab_categories;
    /**
     * Id of the selected tab as a string, taken from the tab's tag. It is sent as CategoryId,
     * compared in load_more_data to drop stale answers, and compared in set_old_data to pick a
     * tab.
     */
    String categoryId_selected;
    /**
     * True while a request is in flight. Every response and failure path for a page that is still
     * shown resets it so that scrolling can request the next page.
     */
    private boolean loading = false;
    /**
     * True until the first tab has been added. Adding the first tab to a TabLayout selects it, and
     * this flag makes that selection only record the category instead of sending a request.
     */
    private boolean on_first_loading = true;
    /**
     * Read in onCreateView to choose between a fresh request and set_old_data.
     */
    public boolean get_Is_Old_Fragment() {
        return Is_Old_Fragment;
    }

    public void set_Is_Old_Fragment(boolean is_Old_Fragment) {
        this.Is_Old_Fragment = is_Old_Fragment;
    }

    /**
     * Set by the caller before the fragment is shown; true means the lists from an earlier view
     * are reused.
     */
    public boolean Is_Old_Fragment;
    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public Shops_Fragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The arguments must hold shops_department_id and shops_department_name; the name becomes
        // the action bar title.
        View view = inflater.inflate(R.layout.fragment_shops, container, false);
        //get shops department name and id
        shops_department_id = getArguments().getString("shops_department_id");
        shops_department_name = getArguments().getString("shops_department_name");
        //set activity type and title
        ((Activity_Home) activity).set_action_bar("shops", shops_department_name);
        //init views
        grd_shops = (GridView) view.findViewById(R.id.grd_shops);
        txt_non_shops_result = (TextView) view.findViewById(R.id.txt_non_shops_result);
        txt_non_shops_result.setVisibility(View.GONE);
        tab_categories = (TabLayout) view.findViewById(R.id.tab_categories);
        // Reset for every new view, because the tab layout is new and its first addTab will fire a
        // selection again.
        on_first_loading = true;
        //send request to get shops and categories
        ((Activity_Home) activity).show_loading_bar();
        // A new fragment starts with empty lists and fetches; a returning one keeps its lists and
        // categoryId_selected and redraws from them.
        if (!get_Is_Old_Fragment()) {
            default_city = Prefs.getDefaults(Constants.user_city_id, getActivity());
            if ("".equals(default_city) || default_city == null)
                default_city = "0";
            all_shops = new ArrayList<ApiShopDto>();
            all_categories = new ArrayList<ApiCategoryDto>();
            // send_request runs first and enqueues the Retrofit call; only its empty-string result
            // is passed to Async_Class.
            new Async_Class().execute(send_request(getActivity()));
        } else {
            set_old_data(getActivity());
        }
        //set events
        grd_shops.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // lastItem equals totalItemCount when the last grid cell is on screen, which is
                // the trigger for the next page.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    long listcount = all_shops.size();
                    // More is requested only while fewer shops are held than the server total and
                    // no request is in flight, so repeated scroll events do not send duplicates.
                    if (all_shops_count > listcount) {
                        if (!loading) {
                            if (all_shops_count > 0) {
                                // Example: total 40 with 15 held gives 25, capped to 6, so the
                                // request asks for Start 15 and Length 6; total 18 with 15 held
                                // asks for the last 3.
                                long rest_count = all_shops_count - listcount;
                                if (rest_count > 6) rest_count = 6;
                                ((Activity_Home) activity).show_loading_bar();
                                //call async_task to load data
                                new Async_Class().execute(load_more_data(getActivity(), new Long(listcount).toString(), new Long(rest_count).toString(), categoryId_selected));
                                //end of call
                            }
                        }
                    }
                }

            }
        });
        tab_categories.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag is the category id that was set on the tab when it was built.
                categoryId_selected = tab.getTag().toString();
                // A real tab change clears the list and asks for the first 15 shops of that
                // category; the selection fired by the first addTab only stores the id.
                if (!on_first_loading) {
                    // Replaced before the request so the answer is appended to an empty list;
                    // start "0" then makes load_more_data build a new adapter.
                    all_shops = new ArrayList<ApiShopDto>();
                    ((Activity_Home) activity).show_loading_bar();
                    //call async_task to load data
                    new Async_Class().execute(load_more_data(getActivity(), "0", "15", categoryId_selected));
                    //end of call
                } else {
                    on_first_loading = false;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        grd_shops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                // Opens the details screen for the tapped shop and passes its id as a decimal
                // string under shop_id.
                ApiShopDto selecteditem = (ApiShopDto) parent.getItemAtPosition(position);

                Fragment new_frag = new ShopDetails_Fragment();
                Bundle bundle = new Bundle();
                // The details fragment is marked as new so it fetches its own data.
                bundle.putString("shop_id", new Long(selecteditem.Id).toString());

                new_frag.setArguments(bundle);
                ((ShopDetails_Fragment)new_frag).set_Is_Old_Fragment(false);
                ((Activity_Home) activity).replace_fragment(new_frag, "ShopDetails");


            }
        });
        //end of events
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is kept here and cast to Activity_Home wherever the action bar or loading bar
        // is used, including inside network callbacks.
        this.activity = activity;
    }

    /**
     * Builds the first-page request from language, department and city only, with no Start, Length
     * or CategoryId, and enqueues it. Retrofit delivers the callback later, so the method returns
     * "" at once with loading still true until a callback clears it.
     */
    public String send_request(Context context) {
        //set loading flag
        loading = true;
        //end of loading flag
        //prepare data
        HashMap<String, Object> jsonParams = new HashMap<String, Object>();

        jsonParams.put("Lang", Constants.Default_language);
        jsonParams.put("DepartmentId", shops_department_id);
        jsonParams.put("CityId", default_city);


        // Both connect and read time out after Constants.Connect_Timeout seconds.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shops-api.example/api/store/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        Call<GetDepartmentShopsOutput> conn = retrofit.create(APIS.class).Get_Department_Shops(jsonParams, "application/json");
        conn.enqueue(new Callback<GetDepartmentShopsOutput>() {
            @Override
            public void onResponse(Call<GetDepartmentShopsOutput> call, Response<GetDepartmentShopsOutput> response) {
                // With no host the fragment is detached, so the result is dropped and only the
                // loading bar is hidden, through the saved activity reference.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                if (response.isSuccessful()) {
                    GetDepartmentShopsOutput response_model = response.body();
                    // An error counts only when the string is non-null and is neither empty nor
                    // the literal text "null"; the server's message is then shown as a toast.
                    if (!"".equals(response_model.geterror()) && !"null".equals(response_model.geterror()) && response_model.geterror() != null) {
                        //case error
                        //set general flag
                        loading = false;
                        //end of general flag
                        Toast.makeText(context.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();
                    } else {
                        //case ok
                        all_shops.addAll(response_model.getShops());
                        all_categories.addAll(response_model.getCategories());
                        // This total drives the scroll listener's decision on whether more pages
                        // exist.
                        all_shops_count = response_model.getShopsCount();
                        // An empty first page shows the empty-list message instead of attaching an
                        // adapter.
                        if (all_shops.size() > 0) {
                            adapter = new shop_adapter(getActivity().getApplicationContext(), all_shops);
                            grd_shops.setAdapter(adapter);
                            txt_non_shops_result.setText("");
                            txt_non_shops_result.setVisibility(View.GONE);
                        } else {
                            txt_non_shops_result.setText(getResources().getString(R.string.empty_shops_list));
                            txt_non_shops_result.setVisibility(View.VISIBLE);
                        }
                        //find width of screen
                        Display display = getActivity().getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        // Each tab label is a third of the screen width, so three tabs fit across;
                        // a 1080-pixel-wide screen gives 360-pixel tabs.
                        int secreen_width = size.x;
                        //end of function width of screen
                        //load categories to tab_layout
                        for (ApiCategoryDto cat : all_categories) {
                            //create tab element
                            TabLayout.Tab _tab = tab_categories.newTab();
                            // When the first tab is added it is selected automatically, and
                            // onTabSelected, with on_first_loading still true, only stores its id
                            // in categoryId_selected.
                            TextView _tabtxt = (TextView) LayoutInflater.from(context).inflate(R.layout.tab_category, null);
                            _tabtxt.setText(cat.Name);
                            // The typeface is loaded from assets for each tab label.
                            _tabtxt.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/hacen_samra_regular.ttf"));
                            _tabtxt.setWidth(secreen_width / 3);
                            //set custom view
                            _tab.setCustomView(_tabtxt);
                            //set tag
                            _tab.setTag(cat.Id);
                            //add tab item to tab_layout
                            tab_categories.addTab(_tab);
                        }
                        //end of load categories to tab_layout
                        //set general flag
                        loading = false;
                        //end of general flag
                    }
                } else {
                    //set general flag
                    Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                    loading = false;
                    //end of general flag
                }
                ((Activity_Home) activity).hide_loading_bar();
            }

            @Override
            public void onFailure(Call<GetDepartmentShopsOutput> call, Throwable t) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                //set general flag
                loading = false;
                //end of general flag
                Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                ((Activity_Home) activity).hide_loading_bar();
            }
        });
        // The empty string is only for Async_Class; the data arrives later in the callback.
        return "";
    }


    /**
     * Rebuilds the grid and the tabs from all_shops and all_categories kept from an earlier view,
     * without a request. It then clears on_first_loading and hides the loading bar that
     * onCreateView showed.
     */
    public void set_old_data(Context context) {
        if (all_shops.size() > 0) {
            adapter = new shop_adapter(getActivity().getApplicationContext(), all_shops);
            grd_shops.setAdapter(adapter);
            txt_non_shops_result.setText("");
            txt_non_shops_result.setVisibility(View.GONE);
        } else {
            txt_non_shops_result.setText(getResources().getString(R.string.empty_shops_list));
            txt_non_shops_result.setVisibility(View.VISIBLE);
        }

        //find width of screen
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int secreen_width = size.x;
        //end of function width of screen
        //load categories to tab_layout
        for (ApiCategoryDto cat : all_categories) {
            //create tab element
            TabLayout.Tab _tab = tab_categories.newTab();
            TextView _tabtxt = (TextView) LayoutInflater.from(context).inflate(R.layout.tab_category, null);
            _tabtxt.setText(cat.Name);
            _tabtxt.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/hacen_samra_regular.ttf"));
            _tabtxt.setWidth(secreen_width / 3);
            //set custom view
            _tab.setCustomView(_tabtxt);
            //set tag
            _tab.setTag(cat.Id);
            //add tab item to tab_layout
            tab_categories.addTab(_tab);
            // Compares the held category id with this tab's id as decimal strings and selects the
            // tab that matches.
            if (categoryId_selected.equals(new Long(cat.Id).toString())) {
                _tab.select();
            }
        }
        // Cleared here as well, so any later tab change sends a request.
        on_first_loading = false;
        ((Activity_Home) activity).hide_loading_bar();
    }


    /**
     * Requests Length shops starting at offset Start for one category and appends them to
     * all_shops. Start "0" comes from a tab change and builds a new adapter; any other Start comes
     * from scroll paging and asks the existing adapter to refresh with the longer list.
     */
    public String load_more_data(final Context context, final String start, final String length, final String categoryId) {
        //set loading flag
        loading = true;
        //end of loading flag

        //prepare data
        HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("Lang", Constants.Default_language);
        jsonParams.put("DepartmentId", shops_department_id);
        jsonParams.put("CategoryId", categoryId);
        jsonParams.put("CityId", default_city);
        // Start and Length are sent as strings, for example "0" and "15" on a tab change, or "15"
        // and "6" when paging.
        jsonParams.put("Start", start);
        jsonParams.put("Length", length);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shops-api.example/api/store/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        Call<GetSearchResultOutput> conn = retrofit.create(APIS.class).Get_ShopsByCategoryId(jsonParams, "application/json");
        conn.enqueue(new Callback<GetSearchResultOutput>() {
            @Override
            public void onResponse(Call<GetSearchResultOutput> call, Response<GetSearchResultOutput> response) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                // The answer for a tab that is no longer selected is dropped; that tab's own request follows.
                if (!categoryId.equals(categoryId_selected)) return;
                if (response.isSuccessful()) {
                    GetSearchResultOutput response_model = response.body();
                    // Uses the same error rule as the first-page request.
                    if (!"".equals(response_model.geterror()) && !"null".equals(response_model.geterror()) && response_model.geterror() != null) {
                        //case error
                        //set general flag
                        loading = false;
                        //end of general flag
                        Toast.makeText(context.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();
                    } else {
                        //case ok
                        all_shops.addAll(response_model.getShops());
                        // The total is refreshed on each page, so a tab change also resets the
                        // paging limit for the new category.
                        all_shops_count = response_model.getShopsCount();


                        try {
                            if (!start.equals("0")) {
                                adapter.update_shop_adapter(all_shops);
                            } else if (start.equals("0")) {
                                adapter = new shop_adapter(getActivity().getApplicationContext(), all_shops);
                                grd_shops.setAdapter(adapter);

                            }
                        } catch (Exception ex) {
                        }
                        txt_non_shops_result.setText("");
                        txt_non_shops_result.setVisibility(View.GONE);
                        // The empty-category message is shown only when the list ends up empty
                        // after the append.
                        if (all_shops.size() == 0) {
                            txt_non_shops_result.setText(getResources().getString(R.string.empty_shops_list_in_category));
                            txt_non_shops_result.setVisibility(View.VISIBLE);
                        }
                        //set general flag
                        loading = false;
                        //end of general flag
                    }
                } else {
                    //set general flag
                    Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                    loading = false;
                    //end of general flag
                }
                ((Activity_Home) activity).hide_loading_bar();
            }

            @Override
            public void onFailure(Call<GetSearchResultOutput> call, Throwable t) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                //set general flag
                loading = false;
                //end of general flag
                Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                ((Activity_Home) activity).hide_loading_bar();
            }
        });
        return "";
    }

}

/*
 * Lets the user enter a shop name and pick a region and a department, then opens
 * SearchResult_Fragment with these as arguments. Both spinners start with one placeholder entry of
 * id 0 and are bound to their adapters at once. A request sent during onCreateView appends the
 * regions and departments for the saved city to those same lists, then notifies the adapters. The
 * search button reads the selections at click time. If the request has not finished or has failed,
 * only the placeholders can be chosen, and their id "0" is sent.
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
import android.widget.Spinner;
import android.widget.Toast;

import com.solvanix.alsuper.Adapters.spinner_adapter_department;
import com.solvanix.alsuper.Adapters.spinner_adapter_region;
import com.solvanix.alsuper.Controllers.Activity_Home;
import com.solvanix.alsuper.Models.ApiDepartmentDto;
import com.solvanix.alsuper.Models.ApiRegionDto;
import com.solvanix.alsuper.Models.GetSearchOutput;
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

public class Search_Fragment extends Fragment{

    // activity
    Activity activity;

    // controls
    private Spinner spinner_region;
    /**
     * Set from the layout in onCreateView, then read again by the request callback to reach its
     * adapter.
     */
    private Spinner spinner_department;

    // objects
    private ArrayList<ApiRegionDto> regions;
    /**
     * The callback appends to these lists and then notifies the adapters that were built on them.
     */
    private ArrayList<ApiDepartmentDto> departments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        // initlaize and edit action bar
        ((Activity_Home)activity).set_action_bar("search", getResources().getString(R.string.page_search));

        // Calling filter ui
        spinner_region = (Spinner) view.findViewById(R.id.dplregions);
        regions = new ArrayList<ApiRegionDto>();
        // Placeholder at index 0 with id 0; this id is sent when no real region is chosen.
        regions.add(new ApiRegionDto(0L, getResources().getString(R.string.search_region)));

        spinner_department = (Spinner) view.findViewById(R.id.dpldepartments);
        departments = new ArrayList<ApiDepartmentDto>();
        // Placeholder at index 0 with id 0, used the same way for departments.
        departments.add(new ApiDepartmentDto(0L, getResources().getString(R.string.search_department)));


        // show loading bar
        ((Activity_Home)activity).show_loading_bar();

        // get search data
        new Async_Class().execute(send_request(getActivity()));

        spinner_adapter_region adapter_region = new spinner_adapter_region(getActivity().getApplicationContext(), regions);
        adapter_region.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_region.setAdapter(adapter_region);

        spinner_adapter_department adapter_department = new spinner_adapter_department(getActivity().getApplicationContext(), departments);
        adapter_department.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_department.setAdapter(adapter_department);

        // searching
        Button btnsearch_data = (Button) view.findViewById(R.id.btnsearch_data);
        final EditText txtsearchname=(EditText) view.findViewById(R.id.txtsearchname);
        // These use the same ids as spinner_region and spinner_department, so they are the same
        // spinners.
        final Spinner dplregions=(Spinner) view.findViewById(R.id.dplregions);
        final Spinner dpldepartments=(Spinner) view.findViewById(R.id.dpldepartments);
        btnsearch_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment new_frag=new SearchResult_Fragment();

                //data from spinner
                Bundle bundle=new Bundle();
                // Casts the selected spinner items, which rely on the adapters returning the DTOs.
                // A region with id 7 becomes the string "7".
                ApiRegionDto reg = (ApiRegionDto) dplregions.getSelectedItem();
                ApiDepartmentDto dep = (ApiDepartmentDto) dpldepartments.getSelectedItem();
                // The name is passed as typed and may be empty.
                bundle.putString("search_text", txtsearchname.getText().toString());
                bundle.putString("search_region", new Long(reg.Id).toString());
                bundle.putString("search_department", new Long(dep.Id).toString());
                new_frag.setArguments(bundle);
                ((SearchResult_Fragment)new_frag).set_Is_Old_Fragment(false);

                // call fragment
                ((Activity_Home)activity).replace_fragment(new_frag, "SearchResult");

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
     * Posts only the language and the city, with no authorization header, and returns "" at once;
     * the lists fill in the callback.
     */
    public String send_request(Context context) {

        final Context con=context;

        String default_city = Prefs.getDefaults(Constants.user_city_id, context);
        // A missing or empty saved city falls back to "0", checked in the same order as in the
        // search result request.
        if("".equals(default_city) || default_city == null)default_city = "0";

        HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("Lang", Constants.Default_language);
        jsonParams.put("CityId", default_city);

        OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS).connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://shop-backend.example/api/store/").addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build();

        APIS _apis = retrofit.create(APIS.class);

        Call<GetSearchOutput> conn = _apis.Get_Search(jsonParams, "application/json");

        conn.enqueue(new Callback<GetSearchOutput>() {

            @Override
            public void onResponse(Call<GetSearchOutput> call, Response<GetSearchOutput> response) {
                // Detached: only the loading bar is hidden, and the lists are left unchanged.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }

                if(response.isSuccessful()){
                    GetSearchOutput response_model = response.body();
                    // On a server error the spinners keep only their placeholders.
                    if(!"".equals(response_model.geterror()) && !"null".equals(response_model.geterror()) && response_model.geterror() != null) {
                        Toast.makeText(con.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();
                    }
                    else {

                        // Appended after the placeholders, so index 0 still holds id 0.
                        regions.addAll(response_model.getRegions());
                        departments.addAll(response_model.getDepartments());
                        ((spinner_adapter_region) spinner_region.getAdapter()).notifyDataSetChanged();
                        ((spinner_adapter_department) spinner_department.getAdapter()).notifyDataSetChanged();
                    }
                }
                else{

                    // error message response
                    Toast.makeText(con.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();

                }

                // hide loading bar
                ((Activity_Home)activity).hide_loading_bar();
            }

            @Override
            public void onFailure(Call<GetSearchOutput> call, Throwable t) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }

                // error message response
                Toast.makeText(con.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();

                // hide loading bar
                ((Activity_Home)activity).hide_loading_bar();

            }
        });
        return "";
    }

}

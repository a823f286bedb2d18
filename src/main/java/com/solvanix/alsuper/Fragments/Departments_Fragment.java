/*
 * Loads the department list from the Get_Home endpoint and opens a Shops_Fragment for whichever
 * department is tapped. onCreateView shows the host's loading bar and calls send_request, which
 * builds an OkHttp client and Retrofit instance, enqueues the call and returns at once. The
 * callback later fills list_departments or shows a toast, and hides the loading bar on every path.
 * The host saved in onAttach is cast to Activity_Home for the action bar, loading bar and fragment
 * swaps, so the fragment depends on that activity as its host.
 */
package com.solvanix.alsuper.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.solvanix.alsuper.Adapters.department_adapter;
import com.solvanix.alsuper.Controllers.Activity_Home;
import com.solvanix.alsuper.Models.ApiDepartmentDto;
import com.solvanix.alsuper.Models.GetHomeOutput;
import com.solvanix.alsuper.R;
import com.solvanix.alsuper.Requests.APIS;
import com.solvanix.alsuper.Requests.Async_Class;
import com.solvanix.alsuper.Requests.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Departments_Fragment extends Fragment {
    Activity activity;
    ListView list_departments;
    /**
     * Set from the response body when a load succeeds with no error, and stays null until then.
     */
    ArrayList<ApiDepartmentDto> all_departments;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_departments,container,false);
        ((Activity_Home)activity).set_action_bar("home" ,getResources().getString(R.string.app_name));
        list_departments=view.findViewById(R.id.lstdepartments);
        ((Activity_Home)activity).show_loading_bar();
        // send_request is evaluated as the argument, so the HTTP call is already enqueued when
        // Async_Class.execute receives its returned empty string.
        new Async_Class().execute (send_request(getActivity()));
        list_departments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // The adapter is built from all_departments in onResponse, so every item it
                // returns is an ApiDepartmentDto.
                ApiDepartmentDto selecteditem = (ApiDepartmentDto)adapter.getItemAtPosition(position);
                Fragment new_frag=new Shops_Fragment();
                Bundle bundle=new Bundle();
                // The numeric Id is passed as a decimal string, e.g. Id 12 becomes "12".
                bundle.putString("shops_department_id", new Long(selecteditem.Id).toString());
                bundle.putString("shops_department_name",selecteditem.Name.toString());
                // Arguments are attached before the fragment goes to replace_fragment, so they are
                // already in place when it is created.
                new_frag.setArguments(bundle);
                ((Shops_Fragment)new_frag).set_Is_Old_Fragment(false);
                ((Activity_Home)activity).replace_fragment(new_frag, "Shops");
            }
        });
        return view;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so the callbacks can still reach the host after getActivity() returns null, such as
        // when the fragment is detached before the response arrives.
        this.activity = activity;
    }

    public String send_request(final Context context){
        //------------------------------------------------------------   START SEND REQUEST
        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("Lang", Constants.Default_language);
        // The read timeout is 30 seconds, and connect and write are 10 seconds each.
        OkHttpClient okHttpClient=new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
        // create retrofit object
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://backend.example/api/alsuper/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        // Create connection
        Call<GetHomeOutput> conn = retrofit
                .create(APIS.class).Get_Home(
                        jsonParams,
                        "application/json" //Header
                );
        // Enqueue request
        conn.enqueue(new Callback<GetHomeOutput> () {
            @Override
            public void onResponse(Call<GetHomeOutput>call, Response<GetHomeOutput> response) {
                // A null getActivity() means the fragment is no longer attached. The loading bar
                // is still hidden through the saved activity, and the list and resources are left
                // alone.
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                if (response.isSuccessful()) {
                    GetHomeOutput response_model = response.body();
                    // The error field counts as set only when it is non-null, non-empty and not
                    // the literal text "null". A body whose error reads "null" is therefore
                    // treated as success.
                    if (response_model.geterror() != null && !response_model.geterror().equals("") && !response_model.geterror().equals("null")) {
                        Toast.makeText(context.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG).show();
                    } else {
                        all_departments = response_model.getDepartments();
                        department_adapter adapter = new department_adapter(getActivity().getApplicationContext(), all_departments);
                        list_departments.setAdapter(adapter);
                    }
                } else {
                    // Reached for a non-2xx HTTP status, in which case the body is not read.
                    Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                }
                ((Activity_Home)activity).hide_loading_bar();
            }
            @Override
            public void onFailure(Call<GetHomeOutput> call, Throwable t) {
                if (getActivity() == null) {
                    ((Activity_Home) activity).hide_loading_bar();
                    return;
                }
                Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();
                ((Activity_Home)activity).hide_loading_bar();
            }
        });
        //------------------------------------------------------------ END SEND REQUEST
        return "";
    }
}

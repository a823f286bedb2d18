/*
 * Runs one asynchronous request against the given base URL while a spinner dialog is shown. It
 * builds an OkHttp client with the Constants timeouts and a Gson-backed Retrofit service from
 * APIS, then sends the params map to the Home endpoint, and both callbacks hide the dialog. A
 * successful reply is read as Model_Result, and an error reply is converted to Model_Result with
 * the same Retrofit instance's converter.
 */
package com.solvanix.alsuper.Requests;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.solvanix.alsuper.Models.Model_Result;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Request_Login {

    public void User_Login(String base_url, final Context context, HashMap params) {

        // A new client and Retrofit instance are built on every call, so no connection setup is
        // shared between calls.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(base_url)
                .addConverterFactory(GsonConverterFactory.create()).client(okHttpClient)
                .build();

        APIS _apis = retrofit.create(APIS.class);

        final ACProgressFlower dialog = new ACProgressFlower.Builder(context)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();

        // The dialog is shown before enqueue so it is visible before any callback can run, and
        // each of the two callbacks dismisses it.
        dialog.show();

        // The Home response is read through the generic result model
        final Call<Model_Result> conn = (Call<Model_Result>) (Call) _apis.Get_Home(params, "application/json");

        conn.enqueue(new Callback<Model_Result>() {

            @Override
            public void onResponse(final Call<Model_Result> call, Response<Model_Result> response) {

                dialog.dismiss();

                if (response.isSuccessful()) {
                    Model_Result result = response.body();
                } else {

                    Log.i("iamsuccess", "faaake" + response.errorBody());

                    // Retrofit does not decode error bodies, so the Gson converter is taken from
                    // the same retrofit instance. The empty array means no annotations affect
                    // which converter is chosen.
                    Converter<ResponseBody, Model_Result> converter =
                            retrofit.responseBodyConverter(Model_Result.class, new Annotation[0]);

                    Model_Result result = null;
                    try {
                        // Only IOException is caught here, and result stays null when one is
                        // thrown.
                        result = converter.convert(response.errorBody());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<Model_Result> call, Throwable t) {
                dialog.dismiss();
            }
        });
    }
}

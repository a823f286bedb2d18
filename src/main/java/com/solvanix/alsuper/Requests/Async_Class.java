package com.solvanix.alsuper.Requests;

import android.os.AsyncTask;

/**
 * Background task the pages pass their request results to. Each request is already enqueued
 * while the execute() argument is evaluated, so there is nothing left to do here.
 */
public class Async_Class extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        return "";
    }
}

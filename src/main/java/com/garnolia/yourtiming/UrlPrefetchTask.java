/*
 * Fetches the first given URL on a background thread through HttpUtils.get, discarding the result.
 */
package com.garnolia.yourtiming;

import android.os.AsyncTask;

class UrlPrefetchTask extends AsyncTask<String, Void, Void> {
    // Reads HTTP content given url

    @Override
    protected Void doInBackground(String... params) {
        HttpUtils.get(params[0]);
        return null;
    }
}

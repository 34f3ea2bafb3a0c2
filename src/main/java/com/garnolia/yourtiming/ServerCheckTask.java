/*
 * Checks whether the compute host answers a GET with HTTP 200 and reports online or offline
 * through the listener. The execute parameters are ignored. onCheckStarted fires before the
 * request, and one of the two result callbacks fires after it.
 */
package com.garnolia.yourtiming;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

class ServerCheckTask extends AsyncTask<String, Void, Integer> {
    interface ServerStatusCheckerListener{
        void onCheckStarted();
        void onServerOnline();
        void onServerOffline();
    }

    private final ServerStatusCheckerListener listener;
    
    ServerCheckTask(ServerStatusCheckerListener l){
        listener = l;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onCheckStarted();
    }

    @Override
    protected Integer doInBackground(String... params) {
        HttpURLConnection connection = null;
        // Stays null when any IOException occurs, which the post step treats as offline.
        Integer resultCode = null;
        try {
            URL url = new URL(AppConstants.str_link_to_google_compute_host);
            connection = (HttpURLConnection) url.openConnection();           
            connection.setRequestMethod(AppConstants.strGET);
            // Only the connect timeout is set; reading the response uses the default read timeout.
            connection.setConnectTimeout(4000);
            connection.connect();
            resultCode = connection.getResponseCode();
        } catch (IOException e) {
        } finally {
            // Runs on success and on failure, releasing the connection either way.
            if (connection != null) connection.disconnect();
        }
        return resultCode;
    }

    @Override
    protected void onPostExecute(Integer resultStatusCode) {
        super.onPostExecute(resultStatusCode);
        // The null check comes before unboxing to avoid a NullPointerException; any non-200 code,
        // including redirects, counts as offline.
        if(resultStatusCode!=null && resultStatusCode==HttpURLConnection.HTTP_OK){
             listener.onServerOnline();
        }else{
            listener.onServerOffline();
        }
    }
}

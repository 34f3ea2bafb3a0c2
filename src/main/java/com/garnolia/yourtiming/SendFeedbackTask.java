/*
 * Posts the feedback fields to the compute host's feedback page on a background thread and passes
 * the reply string to a TaskCallback. onPreExecute and onPostExecute run on the UI thread, so the
 * listener's preExecute fires before the request and its postExecute fires after it with the
 * reply.
 */
package com.garnolia.yourtiming;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

class SendFeedbackTask extends AsyncTask<String, Void, String> {

    /**
     * Held weakly, so a pending request does not keep the activity alive.
     */
    private final WeakReference<Context> mContext;

    private final TaskCallback mListener;

    SendFeedbackTask(Context context, TaskCallback listener) {
        mContext = new WeakReference<>(context);
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mListener.preExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // Expects exactly three parameters in this order; fewer throw
        // ArrayIndexOutOfBoundsException.
        String type = params[0];
        String text = params[1];
        String contact = params[2];

        // a collected context sends nothing, which is reported as a failed send
        Context context = mContext.get();
        if (context == null)
            return null;
        Map<String, String> data = new HashMap<>();
        data.put(AppConstants.strType, type);
        data.put(AppConstants.strText, text);
        data.put(AppConstants.strLan, LocaleLocationInfo.getInstance(context).language);
        data.put(AppConstants.strContact, contact);
        data.put(AppConstants.strPn, context.getPackageName());
        // A fixed version number of 66 is sent; it is not read from the package.
        data.put(AppConstants.strVer, String.valueOf(66));

        // The value from HttpUtils.post is handed to the listener unchanged.
        return HttpUtils.post(AppConstants.str_link_to_google_compute_host + AppConstants.str_link_to_google_compute_page_feedback, data);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        mListener.postExecute(result);
    }
}

package com.garnolia.yourtiming;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

class SendFeedbackTask extends AsyncTask<String, Void, String> {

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
        String type = params[0];
        String text = params[1];
        String contact = params[2];

        Map<String, String> data = new HashMap<>();
        data.put(Constants.strType, type);
        data.put(Constants.strText, text);
        data.put(Constants.strLan, LocaleLocationInfo.getInstance(mContext.get()).language);
        data.put(Constants.strContact, contact);
        data.put(Constants.strPn, mContext.get().getPackageName());
        data.put(Constants.strVer, String.valueOf(66));

        return HttpUtils.post(Constants.str_link_to_google_compute_host + Constants.str_link_to_google_compute_page_feedback, data);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        mListener.postExecute(result);
    }
}

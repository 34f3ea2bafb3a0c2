/*
 * Checks a converter off the main thread. onPreExecute and onPostExecute forward to the
 * TaskCallback on the UI thread. doInBackground builds a VideoDownloadItem from decoded resource
 * strings and returns generateDireckLinkToMp3 for the converter number.
 */
package com.garnolia.yourtiming;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

class Mp3LinkTask extends AsyncTask<Integer, Void, Boolean> {

    private final WeakReference<Context> mContext;

    private final TaskCallback mListener;

    Mp3LinkTask(Context c, TaskCallback l) {
        mContext = new WeakReference<>(c);
        mListener = l;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mListener.preExecute();
    }

    @Override
    protected Boolean doInBackground(Integer... params) {

        // The context is held weakly; if it was collected before this runs, get() returns null and
        // the engine is reported as failed.
        Context context = mContext.get();
        if (context == null)
            return false;
        VideoDownloadItem item = new VideoDownloadItem(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.WUGRLqQAMYg)));

        // The link is a decoded prefix followed by the item's id.
        item.videoLink = AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.zQAYrcXa)) + item.id;

        // Only params[0] is read, so execute must be given at least one converter number.
        return item.generateDireckLinkToMp3(params[0]);
    }

    @Override
    protected void onPostExecute(Boolean b) {
        super.onPostExecute(b);
        mListener.postExecute(b);
    }
}

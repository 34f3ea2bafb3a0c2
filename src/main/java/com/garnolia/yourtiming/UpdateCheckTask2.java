/*
 * Background update check: onPreExecute signals checkStarted, doInBackground fetches a version
 * number from a resource-derived address, and onPostExecute passes the verdict to checkFinished.
 */
package com.garnolia.yourtiming;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

class UpdateCheckTask2 extends AsyncTask<Void, Void, Boolean> {
    interface UpdaterClassListener {
        void checkStarted();

        void checkFinished(boolean result);
    }

    /**
     * A weak reference, so a pending task does not keep the context alive.
     */
    private final WeakReference<Context> mContext;

    private final UpdaterClassListener listener;

    UpdateCheckTask2(Context c, UpdaterClassListener l) {
        mContext = new WeakReference<>(c);
        listener = l;
    }

    @Override protected void onPreExecute() {
        super.onPreExecute();
        listener.checkStarted();
    }

    @Override protected Boolean doInBackground(Void... params) {
        try {
            // mContext.get() is null if the context was collected; then no update is reported.
            Context context = mContext.get();
            if (context == null)
                return false;
            // A reply that is not a plain integer, including one with surrounding whitespace,
            // makes parseInt throw NumberFormatException, which is caught and reported as no
            // update.
            String result = HttpUtils.get(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.CNrQBroBofZzrYm)));
            // An update exists when the remote version number is above 66
            if (Integer.parseInt(result) > 66) {
                return true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override protected void onPostExecute(Boolean updateFound) {
        super.onPostExecute(updateFound);
        // Runs on the main thread after doInBackground, so the listener can update the UI
        // directly.
        listener.checkFinished(updateFound);
    }
}

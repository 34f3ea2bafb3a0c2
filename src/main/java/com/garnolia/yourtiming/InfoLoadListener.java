/*
 * Callbacks for a load: its start, keyed item results, overall completion, and errors.
 */
package com.garnolia.yourtiming;

import java.util.ArrayList;

interface InfoLoadListener {
    void onAllInfoLoaded();

    void onStart(boolean isNew);

    void onComplete(ArrayList<VideoDownloadItem> items, String key);

    void onError();
}

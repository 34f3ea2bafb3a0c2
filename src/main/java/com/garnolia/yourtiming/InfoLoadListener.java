package com.garnolia.yourtiming;

import java.util.ArrayList;

interface InfoLoadListener {
    void onAllInfoLoaded();

    void onStart(boolean cached);

    void onComplete(ArrayList<VideoDownloadItem> items, String name);

    void onError();
}

package com.garnolia.yourtiming;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads duration, view count and rating for one page of results in a single request, puts them on
 * the adapter's items and then tells the listener, which refreshes the rows.
 */
class TrackInfoLoader extends AsyncTask<ArrayList<VideoDownloadItem>, Void, JSONArray> {
    private final String key;
    private final InfoLoadListener listener;
    private final SongListFragment.MyRecyclerViewAdapter adapter;

    TrackInfoLoader(String key, InfoLoadListener listener, SongListFragment.MyRecyclerViewAdapter adapter) {
        this.key = key;
        this.listener = listener;
        this.adapter = adapter;
    }

    @Override
    protected JSONArray doInBackground(ArrayList<VideoDownloadItem>... params) {
        // All ids are joined with commas into one request; an empty list sends an empty id value.
        StringBuilder ids = new StringBuilder();
        for (VideoDownloadItem t : params[0]) {
            if (ids.length() > 0)
                ids.append(AppConstants.symComma);
            ids.append(t.id);
        }
        try {
            // A failed request gives null from HttpUtils and new JSONObject(null) throws, so both
            // cases return null.
            String result = HttpUtils.get(AppConstants.str_link_for_loading_batch_info + key + AppConstants.strAmpercentMark + AppConstants.strId + AppConstants.strEquationMark + UrlEncoder.encodeURIComponent(ids.toString()));
            return new JSONObject(result).getJSONArray(AppConstants.strItems);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONArray infos) {
        if (infos != null) {
            Pattern pDuration = Pattern.compile(AppConstants.strPatternDuration);
            for (int i = 0; i < infos.length(); i++) {
                try {
                    JSONObject info = infos.getJSONObject(i);
                    // Answers are matched by id, not by position, so missing or reordered entries
                    // do no harm; ids not on this page are skipped.
                    VideoDownloadItem t = adapter.getTrackById(info.getString(AppConstants.strId));
                    if (t == null)
                        continue;
                    // The duration comes in the form the pattern reads, with hours, minutes and
                    // seconds as its groups 1 to 3; e.g. 1 h 2 min 3 s shows as 1:02:03.
                    Matcher m = pDuration.matcher(info.getJSONObject(AppConstants.strContentDetails).getString(AppConstants.strDuration));
                    if (m.matches()) {
                        // A part absent from the text counts as 0.
                        int h = m.group(1) == null ? 0 : Integer.parseInt(m.group(1));
                        int min = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
                        int s = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
                        // Without hours the minutes are not padded: 4 min 5 s shows as 4:05.
                        t.duration = (h > 0 ? h + AppConstants.symColon + (min < 10 ? String.valueOf(0) : "") : "") + min + AppConstants.symColon + (s < 10 ? String.valueOf(0) : "") + s;
                    }
                    // The rating is the share of likes in percent, the scale of the row's bar.
                    JSONObject statistics = info.getJSONObject(AppConstants.strStatistics);
                    // A missing view count keeps the value the item already had.
                    t.viewCount = statistics.optString(AppConstants.strViewCount, t.viewCount);
                    long likes = statistics.optLong(AppConstants.strLikeCount), dislikes = statistics.optLong(AppConstants.strDislikeCount);
                    // With no votes the rating keeps its old value and there is no division by
                    // zero; 90 likes and 10 dislikes give 90.
                    if (likes + dislikes > 0)
                        t.rating = likes * 100f / (likes + dislikes);
                } catch (Exception e) {
                    // A bad entry is skipped, along with any of its fields not yet set, and the
                    // rest still load.
                    e.printStackTrace();
                }
            }
        }
        // Called on every outcome, a failed request included, so the rows are always refreshed.
        listener.onAllInfoLoaded();
    }
}

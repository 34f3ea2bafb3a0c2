/*
 * Runs YouTube searches on an AsyncTask and turns each JSON response into a list of
 * VideoDownloadItem objects. Each item is marked with its downloaded state and file paths from
 * DownloadsDatabase. Results go to an InfoLoadListener through onStart, then onComplete or
 * onError. Paging and key selection live in fields shared by every task: retrieve with a new
 * search resets paging, and a later call without a query fetches the next page from the saved URL
 * and token. The key index only moves forward, so once it switches after an error response, every
 * later request uses the new key.
 */
package com.garnolia.yourtiming;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.garnolia.yourtiming.AppConstants.*;

class YoutubeSearcher {
    private final InfoLoadListener listener;
    private final Context mContext;

    /**
     * Six API keys read from resource strings; keynum selects the one placed in every request URL.
     */
    private String[] keys = null;

    private int keynum = 0;

    /**
     * Token from the last response's next-page field. It is null before a search and after a new
     * one, and a paging call made while it is null returns null without sending a request.
     */
    private String nextPageToken = null;
    /**
     * First-page URL of the current search, including the key in use; next-page requests append
     * the page-token parameter to it.
     */
    private String latestRequestString = null;
    /**
     * Set when a response has no next-page token, so later paging calls stop before sending a
     * request.
     */
    private boolean lastPage = false;

    private boolean isTester = false;


    YoutubeSearcher(InfoLoadListener listener, Context ctx, boolean _isTester) {
        this.listener = listener;
        this.mContext = ctx;
        isTester = _isTester;

        keys = new String[]{AesCryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.FlqvrfGBv)),
                AesCryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.sXFMsrVdCa)),
                AesCryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.jQUHruEiQ)),
                AesCryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.MWCvVIBBzwTWf)),
                AesCryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.iJjuHiaK)),
                AesCryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.YmRWbmpj))};
    }

    /**
     * A new search clears the paging state before the task starts, so onPreExecute reports a fresh
     * list. Without a new search, the task gets no parameters and continues the previous one.
     */
    void retrieve(String _query, boolean _new_search) {

        if (_new_search) {
            nextPageToken = null;
            lastPage = false;
            new retrieveAsync().execute(_query);
        } else {
            new retrieveAsync().execute();
        }


    }

    public void setTester(boolean tester) {
        isTester = tester;
    }

    private class retrieveAsync extends AsyncTask<String, Void, ArrayList<VideoDownloadItem>> {

        @Override
        protected void onPreExecute() {
            // True while no page token is held, meaning the first page of a search rather than an
            // appended page.
            listener.onStart(nextPageToken == null);
            super.onPreExecute();
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected ArrayList<VideoDownloadItem> doInBackground(String... params) {
            ArrayList<VideoDownloadItem> l = null;
            // When LocaleLocationInfo flags a tester, no request is made. The empty list that
            // results goes to onComplete, not onError.
            if (LocaleLocationInfo.getInstance(mContext).isTester) {
                l = new ArrayList<VideoDownloadItem>();
            } else {
                l = resultsFromYT3(params);
            }

            // null means there is no further page to load, or the request failed
            return l;
        }

        /**
         * Returns one item for each response entry that has an id field. Returns null when there
         * is no next page to fetch or when anything in the request or parsing throws.
         */
        private ArrayList<VideoDownloadItem> resultsFromYT3(String... params) {
            ArrayList<VideoDownloadItem> returnList = new ArrayList<VideoDownloadItem>();
            try {
                String query = null;
                if (params.length > 0)
                    query = params[0];

                String request_url = null;
                // A missing query means next page: the saved base URL with the page-token
                // parameter and the current token appended.
                if (query == null) {
                    if (lastPage)
                        return null;

                    if (nextPageToken == null)
                        return null;

                    request_url = latestRequestString + strAmpercentMark + strPageToken + strEquationMark + nextPageToken;

                } else if (query.equals(str_search_predefined_popular_songs)) {
                    request_url = str_link_for_youtube_popular_musics + keys[keynum];
                    latestRequestString = null;
                    nextPageToken = null;
                } else if (query.equals(str_search_predefined_popular_this_week)) {
                    request_url = str_link_for_youtube_popular_this_week + keys[keynum];
                    latestRequestString = null;
                    nextPageToken = null;
                } else if (query.equals(str_search_predefined_popular_latest)) {
                    request_url = str_link_for_youtube_popular_latest + keys[keynum];
                    latestRequestString = null;
                    nextPageToken = null;
                } else if (query.equals(str_search_predefined_popular_pop)) {
                    request_url = str_link_for_youtube_popular_pop + keys[keynum];
                    latestRequestString = null;
                    nextPageToken = null;
                } else if (query.equals(str_search_predefined_popular_hiphop)) {
                    request_url = str_link_for_youtube_popular_hiphop + keys[keynum];
                    latestRequestString = null;
                    nextPageToken = null;
                } else {
                    // Any other text is URL-encoded as UTF-8 and sent as the search parameter.
                    request_url = str_link_for_youtube_search + keys[keynum] + strAmpercentMark + strQ + strEquationMark + URLEncoder.encode(query, strUTF8);

                    latestRequestString = null;
                    nextPageToken = null;
                }

                if (LocaleLocationInfo.getInstance(mContext).isTester)
                    request_url += strVideoLicenseEqualsCreativeCommon;


                // Only a fresh search reaches here with a null base; next-page requests keep the
                // original base without a token.
                if (latestRequestString == null)
                    latestRequestString = request_url;

                String result = null;
                // An OutOfMemoryError gets one retry after a garbage-collection hint. Any other
                // exception is only printed and leaves result null before parsing.
                try {
                    result = HttpUtils.get(request_url);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    System.gc();
                    result = HttpUtils.get(request_url);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONObject full = new JSONObject(result);

                // on an error response, retry the same request with the next key
                while (full.has(strError) && keynum < keys.length - 1) {
                    // The key is swapped by text replacement in both the request and the saved
                    // base. For example, with keynum at 0, an error moves to keys[1] and replaces
                    // keys[0] in both URLs. After the last key, an error response leaves the loop,
                    // and the items lookup below throws, so the page returns null.
                    keynum++;
                    request_url = request_url.replace(keys[keynum - 1], keys[keynum]);
                    latestRequestString = latestRequestString.replace(keys[keynum - 1], keys[keynum]);
                    result = HttpUtils.get(request_url);
                    full = new JSONObject(result);
                }

                // Without a next-page field the old token stays, but lastPage blocks further
                // paging.
                if (full.has(strNextPageToken)) {
                    nextPageToken = full.getString(strNextPageToken);
                    lastPage = false;
                } else
                    lastPage = true;

                JSONArray videos = full.getJSONArray(strItems);
                // Publish times are parsed as UTC. If one fails to parse, dt keeps the previous
                // item's value, or the current time for the first item.
                SimpleDateFormat df = new SimpleDateFormat(str_DateFormatYoutube);
                df.setTimeZone(TimeZone.getTimeZone(strUTC));
                Date dt = new Date();

                final DownloadsDatabase db = DownloadsDatabase.getInstance(mContext);

                for (int i = 0; i < videos.length(); i++) {
                    final JSONObject o = (JSONObject) videos.get(i);
                    // Entries without an id field are skipped.
                    if (o.has(strId)) {
                        try {
                            dt = df.parse(o.getJSONObject(strSnippet).getString(strPublishedAt));
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                        // Rate, view count and duration are never read from the response and keep
                        // these defaults.
                        String thumbnail_link = "";
                        String thumbnail_link_high = "";
                        float rate = 0;
                        String viewcount = "0";
                        String duration = "0";
                        String videoId = "";
                        String title = "";
                        String published = "";
                        String videoUrl = "";
                        String desc = "";

                        try {
                            // The video id is read from the id object first. If that throws or
                            // gives an empty string, it is taken from the snippet's resource id,
                            // and a failure there aborts the whole page.
                            videoId = o.getJSONObject(strId).getString(strVideoId);
                        } catch (Exception e) {
                        }
                        if (videoId == null || videoId.isEmpty()) {
                            videoId = o.getJSONObject(strSnippet).getJSONObject(strResourceId).getString(strVideoId);
                        }

                        try {
                            // Builds a label relative to now with day resolution; on failure it
                            // stays empty.
                            published = DateUtils.getRelativeTimeSpanString(dt.getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        try {
                            title = o.getJSONObject(strSnippet).getString(strTitle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            desc = o.getJSONObject(strSnippet).getString(strDescription);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        videoUrl = str_link_to_youtube_video_watch + videoId;

                        try {
                            thumbnail_link = o.getJSONObject(strSnippet).getJSONObject(strThumbnails).getJSONObject(strDefault).getString(strUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            thumbnail_link_high = o.getJSONObject(strSnippet).getJSONObject(strThumbnails).getJSONObject(strHigh).getString(strUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Two flags from the database become the item's two downloaded states.
                        // When either is set, getPath supplies the matching paths: index 0 for
                        // filePath and index 1 for filePathVideo.
                        boolean[] isDownloaded = db.isDownloaded(videoId);

                        VideoDownloadItem t = new VideoDownloadItem(strYoutube, videoId, published, title, desc, videoUrl, thumbnail_link, rate, viewcount, duration, isDownloaded[0], isDownloaded[1]);
                        if (isDownloaded[0] || isDownloaded[1]) {
                            String[] paths = db.getPath(t.id);
                            t.filePath = paths[0];
                            t.filePathVideo = paths[1];
                        }
                        t.thumbnailLinkHigh = thumbnail_link_high;
                        returnList.add(t);

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                // a failed request is reported to the listener as an error
                return null;
            }
            return returnList;
        }

        @Override
        protected void onPostExecute(ArrayList<VideoDownloadItem> result) {
            // A null result, from finished paging or from a failure, goes to onError. Otherwise
            // the listener also receives the key currently selected.
            if (result != null)
                listener.onComplete(result, keys[keynum]);
            else
                listener.onError();

            super.onPostExecute(result);
        }

    }
}

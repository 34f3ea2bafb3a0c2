/*
 * Runs the app's background tasks against links that fail or that point at a local server, and
 * checks the listener calls they make. Listeners append short strings to calls, and waitForCall
 * polls AppHost.waitFor until an expected string appears. YoutubeSearcher reports through
 * searchPage. TrackInfoLoader, UpdateCheckTask2 and DownloadService2 are run directly, and their
 * calls or broadcast intents are recorded.
 */
package com.garnolia.yourtiming;

import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The background tasks' answers when their links cannot be reached, and the search's key change.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    private YourTimingApplication app;
    /**
     * Holds callback strings in arrival order; tests clear it between phases so each wait sees
     * only new calls.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        app = AppHost.loadedApp();
    }

    private void waitForCall(final String call) throws Exception {
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return calls.contains(call);
            }
        });
    }

    /**
     * Each callback records its name; onComplete adds the item count and key, so two items under
     * key "k" give "complete 2 k".
     */
    private final InfoLoadListener searchPage = new InfoLoadListener() {
        public void onAllInfoLoaded() {
            calls.add("loaded");
        }

        public void onStart(boolean isNew) {
            calls.add("start " + isNew);
        }

        public void onComplete(ArrayList<VideoDownloadItem> items, String key) {
            calls.add("complete " + items.size() + " " + key);
        }

        public void onError() {
            calls.add("error");
        }
    };

    @Test
    public void unreachableSearchIsAnErrorAndHasNoNextPage() throws Exception {
        YoutubeSearcher searcher = new YoutubeSearcher(searchPage, app, false);
        // true marks a new search, so onStart(true) must be the first recorded call.
        searcher.retrieve("abc", true);
        waitForCall("error");
        assertEquals("start true", calls.get(0));

        calls.clear();
        // Asking for a next page after a failed search must still end in onError.
        searcher.retrieve(null, false);
        waitForCall("error");
    }

    @Test
    public void errorAnswerRepeatsTheSameRequestWithTheNextKey() throws Exception {
        final List<String> asked = new ArrayList<>();
        // Port 0 lets the system pick a free port, which the test reads back when building the
        // link.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String query = exchange.getRequestURI().getRawQuery();
                asked.add(query);
                // Queries that start with the first key's string get an error object. Any other
                // query gets page token "n2" and an empty item list. asked keeps every raw query
                // in order.
                String answer = query.startsWith(app.getString(R.string.FlqvrfGBv))
                        ? "{\"" + AppConstants.strError + "\":{}}"
                        : "{\"" + AppConstants.strNextPageToken + "\":\"n2\",\"" + AppConstants.strItems + "\":[]}";
                byte[] body = answer.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            AppConstants.str_link_for_youtube_popular_musics = "http://127.0.0.1:" + server.getAddress().getPort() + "/popular?";
            YoutubeSearcher searcher = new YoutubeSearcher(searchPage, app, false);
            searcher.retrieve(AppConstants.str_search_predefined_popular_songs, true);
            // the answer's items stop on the hidden date format (README), after the page token
            waitForCall("error");
            String secondKey = app.getString(R.string.sXFMsrVdCa);
            // Exactly two requests, the second being the second key alone, show the error answer
            // made the searcher repeat the request with the next key.
            assertEquals(2, asked.size());
            assertEquals(secondKey, asked.get(1));

            calls.clear();
            searcher.retrieve(null, false);
            waitForCall("error");
            assertEquals(3, asked.size());
            // The next-page request keeps the second key and appends the token "n2" from the
            // earlier answer.
            assertTrue(asked.get(2).startsWith(secondKey));
            assertTrue(asked.get(2).endsWith("n2"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void detailsLeaveTheItemsAsTheyAreAndStillRefresh() throws Exception {
        SongListFragment.MyRecyclerViewAdapter rows = new SongListFragment().new MyRecyclerViewAdapter();
        ArrayList<VideoDownloadItem> page = new ArrayList<>();
        page.add(new VideoDownloadItem(AppConstants.strYoutube, "v1", "", "t", "", "link", "", 0, "0", "0", false, false));
        rows.addItems(page);
        // The details link cannot be reached here, so after "loaded" the item's duration "0" and
        // rating 0 must be untouched.
        new TrackInfoLoader(app.getString(R.string.FlqvrfGBv), searchPage, rows).execute(page);
        waitForCall("loaded");
        assertEquals("0", page.get(0).duration);
        assertEquals(0f, page.get(0).rating, 0f);
    }

    @Test
    public void updateCheckFindsNoNewVersion() throws Exception {
        new UpdateCheckTask2(app, new UpdateCheckTask2.UpdaterClassListener() {
            public void checkStarted() {
                calls.add("started");
            }

            public void checkFinished(boolean result) {
                calls.add("finished " + result);
            }
        }).execute();
        waitForCall("finished false");
        // checkStarted must be reported before the result arrives.
        assertEquals("started", calls.get(0));

        // the screen that asked is gone before the check runs
        calls.clear();
        // With no context, the check must still report false rather than stop silently.
        new UpdateCheckTask2(null, new UpdateCheckTask2.UpdaterClassListener() {
            public void checkStarted() {
            }

            public void checkFinished(boolean result) {
                calls.add("finished " + result);
            }
        }).execute();
        waitForCall("finished false");
    }

    @Test
    public void newVersionDownloadTriesThreeTimesThenFails() {
        // The returned list collects the intents recorded under this constant, in order.
        List<Intent> progress = AppHost.record(AppConstants.strProgressBanned);
        // Calling onHandleIntent directly runs the download synchronously on the test thread.
        new DownloadService2().onHandleIntent(new Intent());
        // Idling the main looper delivers any progress intents posted during the download.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Integer> actions = new ArrayList<>();
        for (Intent i : progress)
            actions.add(i.getIntExtra(AppConstants.strAction, 0));
        assertEquals(DownloadService2.FAILED, (int) actions.get(actions.size() - 1));
        // A FAILED last action and three STARTED actions mean three attempts were made before
        // giving up.
        assertEquals(3, java.util.Collections.frequency(actions, DownloadService2.STARTED));
    }
}

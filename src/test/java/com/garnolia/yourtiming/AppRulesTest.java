/*
 * Robolectric tests for rules that break unseen: isPathWritable and createDrawable of
 * YourTimingApplication, the walk of generateDireckLinkToMp3 over AppConstants.converterOrder with
 * its fallback, the redirect case for ringtones, and HttpUtils against a local HttpServer. setUp
 * loads the app's variables first, since every test builds on AppConstants values.
 */
package com.garnolia.yourtiming;

import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rules that downloads and settings rest on: the writable-folder check, the rating bar's
 * drawable, the converter engines' order and fallback, a ringtone's link, and plain HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {
    private YourTimingApplication app;

    @Before
    public void setUp() {
        app = AppHost.loadedApp();
    }

    @Test
    public void pathIsWritableOnlyWhenAFileCanBeWrittenThere() throws Exception {
        // A missing nested folder counts as writable; it is left created and empty, so the check
        // must not leave its own test file behind.
        File folder = new File(app.getFilesDir(), "new/music");
        assertTrue(YourTimingApplication.isPathWritable(app, folder.getPath()));
        assertTrue(folder.isDirectory());
        assertEquals(0, folder.list().length);

        File plain = new File(app.getFilesDir(), "plain");
        assertTrue(plain.createNewFile());
        // An existing plain file is not a writable path, nor is a path below it, where no folder
        // can be made.
        assertFalse(YourTimingApplication.isPathWritable(app, plain.getPath()));
        assertFalse(YourTimingApplication.isPathWritable(app, new File(plain, "below").getPath()));
    }

    @Test
    public void progressDrawableClipsItsFrontLayerByLevel() {
        Drawable d = YourTimingApplication.createDrawable();
        LayerDrawable layers = (LayerDrawable) d;
        // A back layer and a clipped front layer; setting the level on the whole drawable must
        // reach the front, 5000 being half of the full 10000.
        assertEquals(2, layers.getNumberOfLayers());
        ClipDrawable front = (ClipDrawable) layers.getDrawable(1);
        d.setLevel(5000);
        assertEquals(5000, front.getLevel());
    }

    @Test
    public void engineOrderIsWalkedToTheEndWhenEachFails() throws Exception {
        List<Intent> updates = AppHost.record(AppConstants.strDownloadServiceYt3);
        // converterOrder is a shared static, so it is saved and restored in finally to keep other
        // tests from seeing the changed order.
        int[] saved = AppConstants.converterOrder;
        try {
            AppConstants.converterOrder = new int[]{0, 3, 2, 1};
            VideoDownloadItem item = new VideoDownloadItem(AppConstants.strYoutube, "v1", "", "t", "", "link", "", 0, "0", "0", false, false);
            // With the link "link" every engine in the order fails; the last one tried, 1, stays
            // in convertingWith.
            assertFalse(item.generateDireckLinkToMp3(LocalBroadcastManager.getInstance(app)));
            assertEquals(1, item.convertingWith);
            assertFalse(item.convertingSucceeded);
            // Local broadcasts are delivered through the main looper, so it is idled before
            // counting; the four-engine walk must send 8 status updates.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(8, updates.size());

            // an order that cannot be walked falls back to engines 1, 2, 3 and then 0
            AppConstants.converterOrder = new int[]{3};
            item = new VideoDownloadItem(AppConstants.strYoutube, "v1", "", "t", "", "link", "", 0, "0", "0", false, false);
            assertFalse(item.generateDireckLinkToMp3(LocalBroadcastManager.getInstance(app)));
            assertEquals(0, item.convertingWith);
        } finally {
            AppConstants.converterOrder = saved;
        }
    }

    @Test
    public void ringtoneThatNoEngineTakesGetsItsRedirectTarget() throws Exception {
        // Port 0 lets the system pick a free port, read back with getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Every request gets a 302 with a Location header and no body, length -1; the test
                // expects that target as the direct link, unchanged and not fetched.
                exchange.getResponseHeaders().add(AppConstants.strLocation, "http://127.0.0.1/tone.mp3");
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            VideoDownloadItem tone = new VideoDownloadItem(AppConstants.strRingtone, "r1", "", "t", "", "http://127.0.0.1:" + server.getAddress().getPort() + "/r1", "", 0, "0", "0", false, false);
            assertTrue(tone.generateDireckLinkToMp3(LocalBroadcastManager.getInstance(app)));
            assertEquals("http://127.0.0.1/tone.mp3", tone.directLinkToMp3);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void getReturnsTheBodyOrNull() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A one-slot array lets the handler, running on the server's thread, hand back the
        // User-Agent it saw.
        final String[] agent = new String[1];
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                agent[0] = exchange.getRequestHeaders().getFirst(AppConstants.strUser_Agent);
                byte[] body = "hello".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            // GET returns the body as text and sends the plain user agent constant, not the POST
            // one.
            assertEquals("hello", HttpUtils.get("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
            assertEquals(AppConstants.str_user_agent, agent[0]);
        } finally {
            server.stop(0);
        }
        // Under the test the updater link gives null instead of throwing, and a null URL to
        // isPageOK ends in its catch as false.
        assertNull(HttpUtils.get(AppConstants.str_link_to_updater));
        assertFalse(HttpUtils.isPageOK(null));
    }
}

/*
 * Drives DownloadService under Robolectric with mp3 and mp4 requests and checks the broadcasts it
 * sends, the failure notification and the dialog that notification opens. request() builds each
 * start command, actions() reads the recorded broadcasts back as action codes, and waitForAction()
 * polls through AppHost until a code appears, because the work runs on the service's own worker
 * thread. Two tests use a local HTTP server from fileServer() as the download source; its latch
 * can hold a download open while more commands arrive. Assertions read the recorded list in
 * arrival order, with the last entry taken as the outcome.
 */
package com.garnolia.yourtiming;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * The application as loaded by AppHost; it is the Context for every request Intent.
     */
    private YourTimingApplication app;
    /**
     * Every broadcast on AppConstants.strDownloadServiceYt3 since setUp, in arrival order.
     */
    private List<Intent> broadcasts;
    /**
     * Track used by most requests; tests that need a real source set its directLinkToMp3 before
     * the start command.
     */
    private VideoDownloadItem item;

    @Before
    public void setUp() {
        app = AppHost.loadedApp();
        broadcasts = AppHost.record(AppConstants.strDownloadServiceYt3);
        // Rebuilt before each test so a directLinkToMp3 set by one test never reaches the next.
        item = new VideoDownloadItem(AppConstants.strYoutube, "v1", "", "song", "", "link", "", 0, "0", "0", false, false);
    }

    private Intent request(int action) {
        // The action is the raw code the service reads under AppConstants.strAction, e.g. 1 for
        // the mp3 tests and 2 for the mp4 test.
        return request(item, action);
    }

    private Intent request(VideoDownloadItem t, int action) {
        // Carries the track itself under AppConstants.strT; cancel requests use the same shape
        // with a cancel code.
        return new Intent(app, DownloadService.class).putExtra(AppConstants.strT, t).putExtra(AppConstants.strAction, action);
    }

    /**
     * A file server on this machine that sends 300 KB without a length, once the gate is open.
     */
    private static HttpServer fileServer(final CountDownLatch gate) throws Exception {
        // Port 0 lets the system pick a free port, which link() reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                try {
                    // Holds the response until the test opens the latch, for at most 30 seconds; a
                    // latch built with count 0 lets it pass at once.
                    gate.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new java.io.IOException(e);
                }
                // A length of 0 makes the server use chunked encoding, so the client gets no
                // Content-Length, the unknown-length case the progress test needs.
                exchange.sendResponseHeaders(200, 0);
                // 300 * 1024 = 307200 zero bytes, written in one call.
                exchange.getResponseBody().write(new byte[300 * 1024]);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static String link(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/song";
    }

    private List<Integer> actions() {
        List<Integer> got = new java.util.ArrayList<>();
        // A broadcast with no action extra counts as 0.
        for (Intent i : broadcasts)
            got.add(i.getIntExtra(AppConstants.strAction, 0));
        return got;
    }

    private void waitForAction(final int action) throws Exception {
        // The list is re-read on every poll, since broadcasts keep arriving from the worker
        // thread.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return actions().contains(action);
            }
        });
    }

    @Test
    public void mp3WithoutLinkFailsAndItsNotificationOpensTheReason() throws Exception {
        // startCommand(0, 1) passes flags 0 and start id 1; code 1 asks for an mp3.
        Robolectric.buildService(DownloadService.class, request(1)).create().startCommand(0, 1);
        waitForAction(DownloadService.SERVICE_DOWNLOAD_MP3_FAILED);

        // queued and started (the worker may announce its start first), two status updates for
        // each of the four engines, then failed
        assertTrue(actions().containsAll(java.util.Arrays.asList(DownloadService.SERVICE_DOWNLOAD_MP3, DownloadService.SERVICE_DOWNLOAD_MP3_STARTED)));
        // Eight is hard-coded and holds only while the service tries exactly four engines.
        assertEquals(8, java.util.Collections.frequency(actions(), DownloadService.SERVICE_DOWNLOAD_STATUS_UPDATE));
        // The failure must be the final broadcast, so nothing may be sent after it.
        Intent failed = broadcasts.get(broadcasts.size() - 1);
        assertEquals(AppConstants.str_error_msg_link_extraction_failed, failed.getStringExtra(AppConstants.strError));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are posted under the track's idx, which is how this one is found.
        Notification n = shadowOf(nm).getNotification(item.idx);
        assertEquals(AppConstants.str_download_failed + AppConstants.symColon + " " + AppConstants.str_error_msg_link_extraction_failed, shadowOf(n).getContentText());

        // The saved intent is what the notification's PendingIntent would launch; starting
        // ErrorDialogActivity with it must show the same reason in an AlertDialog.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        Robolectric.buildActivity(ErrorDialogActivity.class, open).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(AppConstants.str_error_msg_link_extraction_failed, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void mp4WithoutLinkFails() throws Exception {
        // Code 2 asks for an mp4; besides the failure, only the queued broadcast is checked.
        Robolectric.buildService(DownloadService.class, request(2)).create().startCommand(0, 1);
        waitForAction(DownloadService.SERVICE_DOWNLOAD_MP4_FAILED);
        assertTrue(actions().contains(DownloadService.SERVICE_DOWNLOAD_MP4));
    }

    @Test
    public void repeatedStartQueuesOnceAndCancelRemovesTheQueuedItem() throws Exception {
        // Loopers that exist before create(), so the worker looper the service creates can be
        // found by difference and by its thread name.
        List<Looper> before = new java.util.ArrayList<>(ShadowLooper.getAllLoopers());
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, request(1)).create();
        Looper worker = null;
        for (Looper l : ShadowLooper.getAllLoopers())
            if (!before.contains(l) && l.getThread().getName().equals(AppConstants.strDownloadServiceYt3Handler))
                worker = l;
        // the download thread holds its queue while the requests arrive
        shadowOf(worker).pause();

        // Both starts for the same item arrive while the worker is paused; only one queued
        // broadcast may come of them, so a second start of an item already queued is ignored.
        service.startCommand(0, 1);
        service.withIntent(request(1)).startCommand(0, 2);
        // Delivers the broadcasts posted to the main looper before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, actions().size());

        // Code 9 for the same item arrives while it still waits in the paused queue; the
        // assertions below expect a cancelled broadcast to follow.
        service.withIntent(request(9)).startCommand(0, 3);
        shadowOf(worker).unPause();
        shadowOf(Looper.getMainLooper()).idle();
        // Queued then cancelled, and nothing more: the worker, once unpaused, never starts the
        // removed item.
        assertEquals(Integer.valueOf(DownloadService.SERVICE_DOWNLOAD_MP3_CANCELLED), actions().get(1));
        assertEquals(2, actions().size());
    }

    @Test
    public void mp3OfUnknownLengthIsReadWithoutNegativeProgress() throws Exception {
        // A latch of count 0 lets the server answer at once.
        HttpServer server = fileServer(new CountDownLatch(0));
        try {
            // With a direct link the service downloads from the local server instead of looking
            // for a link.
            item.directLinkToMp3 = link(server);
            Robolectric.buildService(DownloadService.class, request(1)).create().startCommand(0, 1);
            waitForAction(DownloadService.SERVICE_DOWNLOAD_MP3_FAILED);
        } finally {
            // Stopped in finally so the port is released even when the wait times out.
            server.stop(0);
        }
        // With no length the service cannot work out a percentage; it must report 0, never a
        // negative value, and only once.
        int reports = 0;
        for (Intent i : broadcasts)
            if (i.getIntExtra(AppConstants.strAction, 0) == DownloadService.SERVICE_DOWNLOAD_MP3_PROGRESS) {
                assertEquals(0, i.getIntExtra(AppConstants.strProgress, -1));
                reports++;
            }
        assertEquals(1, reports);
        // the whole file came in; recording it stops on the hidden table SQL (README)
        assertTrue(broadcasts.get(broadcasts.size() - 1).getStringExtra(AppConstants.strError).contains(app.getString(R.string.mxCDnsZaKyDLvy)));
    }

    @Test
    public void cancellingAnItemThatIsNotQueuedLeavesItFreeToStart() throws Exception {
        // Count 1 keeps the first download hanging in the server handler until finally counts
        // down.
        CountDownLatch gate = new CountDownLatch(1);
        HttpServer server = fileServer(gate);
        try {
            item.directLinkToMp3 = link(server);
            ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, request(1)).create();
            service.startCommand(0, 1);
            // Waiting for STARTED makes sure the worker is busy with the first item before the
            // other requests arrive.
            waitForAction(DownloadService.SERVICE_DOWNLOAD_MP3_STARTED);

            // while the first download runs, another item is cancelled and then started
            final VideoDownloadItem other = new VideoDownloadItem(AppConstants.strYoutube, "v2", "", "other", "", "link", "", 0, "0", "0", false, false);
            // A cancel for an item that was never queued must produce no cancelled broadcast and
            // must not block a later start of that item.
            service.withIntent(request(other, DownloadService.SERVICE_DOWNLOAD_MP3_CANCELLED)).startCommand(0, 2);
            service.withIntent(request(other, DownloadService.SERVICE_DOWNLOAD_MP3)).startCommand(0, 3);
            shadowOf(Looper.getMainLooper()).idle();
            boolean otherQueued = false;
            // Picks the other item's broadcasts by idx; every broadcast must carry a
            // VideoDownloadItem under AppConstants.strT, or the cast fails.
            for (Intent i : broadcasts)
                if (((VideoDownloadItem) i.getSerializableExtra(AppConstants.strT)).idx == other.idx) {
                    assertFalse(i.getIntExtra(AppConstants.strAction, 0) == DownloadService.SERVICE_DOWNLOAD_MP3_CANCELLED);
                    otherQueued |= i.getIntExtra(AppConstants.strAction, 0) == DownloadService.SERVICE_DOWNLOAD_MP3;
                }
            assertTrue(otherQueued);
        } finally {
            // The latch opens before the server stops, so the blocked handler thread can finish.
            gate.countDown();
            server.stop(0);
        }
    }
}

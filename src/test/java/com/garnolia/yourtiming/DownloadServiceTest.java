package com.garnolia.yourtiming;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private YourTimingApplication app;
    private List<Intent> broadcasts;
    private VideoDownloadItem item;

    @Before
    public void setUp() {
        app = AppHost.loadedApp();
        broadcasts = AppHost.record(AppConstants.strDownloadServiceYt3);
        item = new VideoDownloadItem(AppConstants.strYoutube, "v1", "", "song", "", "link", "", 0, "0", "0", false, false);
    }

    private Intent request(int action) {
        return new Intent(app, DownloadService.class).putExtra(AppConstants.strT, item).putExtra(AppConstants.strAction, action);
    }

    private List<Integer> actions() {
        List<Integer> got = new java.util.ArrayList<>();
        for (Intent i : broadcasts)
            got.add(i.getIntExtra(AppConstants.strAction, 0));
        return got;
    }

    private void waitForAction(final int action) throws Exception {
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return actions().contains(action);
            }
        });
    }

    @Test
    public void mp3WithoutLinkFailsAndItsNotificationOpensTheReason() throws Exception {
        Robolectric.buildService(DownloadService.class, request(1)).create().startCommand(0, 1);
        waitForAction(DownloadService.SERVICE_DOWNLOAD_MP3_FAILED);

        // queued and started (the worker may announce its start first), two status updates for
        // each of the four engines, then failed
        assertTrue(actions().containsAll(java.util.Arrays.asList(DownloadService.SERVICE_DOWNLOAD_MP3, DownloadService.SERVICE_DOWNLOAD_MP3_STARTED)));
        assertEquals(8, java.util.Collections.frequency(actions(), DownloadService.SERVICE_DOWNLOAD_STATUS_UPDATE));
        Intent failed = broadcasts.get(broadcasts.size() - 1);
        assertEquals(AppConstants.str_error_msg_link_extraction_failed, failed.getStringExtra(AppConstants.strError));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(item.idx);
        assertEquals(AppConstants.str_download_failed + AppConstants.symColon + " " + AppConstants.str_error_msg_link_extraction_failed, shadowOf(n).getContentText());

        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        Robolectric.buildActivity(ErrorDialogActivity.class, open).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(AppConstants.str_error_msg_link_extraction_failed, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void mp4WithoutLinkFails() throws Exception {
        Robolectric.buildService(DownloadService.class, request(2)).create().startCommand(0, 1);
        waitForAction(DownloadService.SERVICE_DOWNLOAD_MP4_FAILED);
        assertTrue(actions().contains(DownloadService.SERVICE_DOWNLOAD_MP4));
    }

    @Test
    public void repeatedStartQueuesOnceAndCancelRemovesTheQueuedItem() throws Exception {
        List<Looper> before = new java.util.ArrayList<>(ShadowLooper.getAllLoopers());
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, request(1)).create();
        Looper worker = null;
        for (Looper l : ShadowLooper.getAllLoopers())
            if (!before.contains(l) && l.getThread().getName().equals(AppConstants.strDownloadServiceYt3Handler))
                worker = l;
        // the download thread holds its queue while the requests arrive
        shadowOf(worker).pause();

        service.startCommand(0, 1);
        service.withIntent(request(1)).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, actions().size());

        service.withIntent(request(9)).startCommand(0, 3);
        shadowOf(worker).unPause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(DownloadService.SERVICE_DOWNLOAD_MP3_CANCELLED), actions().get(1));
        assertEquals(2, actions().size());
    }
}

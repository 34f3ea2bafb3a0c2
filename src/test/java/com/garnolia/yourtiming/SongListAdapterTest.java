/*
 * Builds an unattached adapter holding two tracks and calls its setters the way service broadcasts
 * would, then checks the flags, progress and paths on the adapter's own track objects. Most events
 * pass copies made with the copy constructor, so the adapter has to update the track it stores,
 * not keep the incoming object.
 */
package com.garnolia.yourtiming;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The search page's rows: download events find their row by idx, deletions by id, and pages of
 * results are appended in order.
 */
@RunWith(RobolectricTestRunner.class)
public class SongListAdapterTest {
    /**
     * Made from a bare SongListFragment with no RecyclerView attached, so only its data is
     * checked.
     */
    private SongListFragment.MyRecyclerViewAdapter rows;
    private VideoDownloadItem first, second;

    private static VideoDownloadItem result(String id) {
        // The id also serves as the title.
        return new VideoDownloadItem(AppConstants.strYoutube, id, "", id, "", "link", "", 0, "0", "0", false, false);
    }

    @Before
    public void setUp() {
        // Loads the application before any track is built.
        AppHost.loadedApp();
        rows = new SongListFragment().new MyRecyclerViewAdapter();
        first = result("v1");
        second = result("v2");
        ArrayList<VideoDownloadItem> page = new ArrayList<>();
        page.add(first);
        page.add(second);
        rows.addItems(page);
    }

    @Test
    public void pagesAreAppendedInOrder() {
        ArrayList<VideoDownloadItem> next = new ArrayList<>();
        next.add(result("v3"));
        rows.addItems(next);
        assertEquals(3, rows.getItemCount());
        assertSame(first, rows.getTrackAtIndex(0));
        assertEquals("v3", rows.getTrackAtIndex(2).id);
        // An index past the end gives null instead of throwing.
        assertNull(rows.getTrackAtIndex(3));
        assertSame(second, rows.getTrackById("v2"));

        rows.clearItems();
        assertEquals(0, rows.getItemCount());
    }

    @Test
    public void mp3EventsMoveTheRowThroughItsStates() {
        // The copy stands for the item a broadcast carries; values set on it must reach second,
        // found by idx.
        VideoDownloadItem fromService = new VideoDownloadItem(second);
        fromService.filePath = "s.mp3";
        fromService.directLinkToMp3 = "direct";
        fromService.convertingWith = 2;

        rows.setMp3Queued(fromService);
        assertTrue(second.isQueued);
        assertFalse(first.isQueued);

        rows.setMp3Started(fromService);
        assertTrue(second.isDownloading);
        assertFalse(second.isQueued);
        // Started copies directLinkToMp3 and convertingWith from the event onto the stored row.
        assertEquals("direct", second.directLinkToMp3);
        assertEquals(2, second.convertingWith);

        fromService.convertingSucceeded = true;
        rows.setConverterStatus(fromService);
        assertTrue(second.convertingSucceeded);

        rows.setMp3Progress(second.idx, 30);
        assertEquals(30, second.progress);

        rows.setMp3Finished(fromService);
        assertTrue(second.isDownloaded);
        // Finished forces progress to 100 and takes filePath from the event.
        assertEquals(100, second.progress);
        assertEquals("s.mp3", second.filePath);
        assertFalse(second.isDownloadedVideo);

        // A deletion found by id resets the downloaded flag, the path and the progress, here from
        // 100 back to 0.
        rows.setDeleted("v2");
        assertFalse(second.isDownloaded);
        assertNull(second.filePath);
        assertEquals(0, second.progress);
    }

    @Test
    public void mp4EventsChangeOnlyTheVideoState() {
        VideoDownloadItem fromService = new VideoDownloadItem(first);
        fromService.filePathVideo = "f.mp4";
        rows.setMp4Queued(fromService);
        rows.setMp4Started(fromService);
        rows.setMp4Progress(first.idx, 50);
        assertTrue(first.isDownloadingVideo);
        assertEquals(50, first.progressVideo);
        // mp4 progress goes to progressVideo only, leaving the mp3 progress at 0.
        assertEquals(0, first.progress);

        // Failure clears the video download flag and sets progressVideo from 50 back to 0.
        rows.setMp4Failed(fromService);
        assertFalse(first.isDownloadingVideo);
        assertEquals(0, first.progressVideo);

        rows.setMp4Finished(fromService);
        assertTrue(first.isDownloadedVideo);
        rows.setDeletedVideo("v1");
        assertFalse(first.isDownloadedVideo);
        assertNull(first.filePathVideo);
    }

    @Test
    public void failedAndCancelledMp3GoBackToTheDownloadButton() {
        // Passes the row's own object; failure sets progress from 70 back to 0.
        rows.setMp3Started(first);
        rows.setMp3Progress(first.idx, 70);
        rows.setMp3Failed(first);
        assertFalse(first.isDownloading);
        assertEquals(0, first.progress);

        rows.setMp3Queued(first);
        // Cancelling a queued item clears isQueued, which returns the row to its download button.
        rows.setMp3Cancelled(first);
        assertFalse(first.isQueued);
    }
}

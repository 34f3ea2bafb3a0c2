/*
 * Tests DownloadListFragment.DownloadListAdapterRecycler apart from a running fragment: each test
 * starts with an empty list and one item with idx 7 and both an audio and a video path. The tests
 * make the same event calls as MainActivity's downloadReceiver and check rows found through
 * getItemFromIdx, where the mp4 row of idx 7 is looked up as -7.
 */
package com.garnolia.yourtiming;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The downloads page's rows: an mp3 row keeps the item's idx, the mp4 row of the same item has
 * -idx, and every event reaches only its own row.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadListAdapterTest {
    private DownloadListFragment.DownloadListAdapterRecycler rows;
    private VideoDownloadItem item;

    @Before
    public void setUp() {
        AppHost.loadedApp();
        DownloadListFragment page = new DownloadListFragment();
        // The adapter is an inner class, so it is built on a fragment instance that is never
        // attached.
        rows = page.new DownloadListAdapterRecycler(page);
        rows.init(new ArrayList<VideoDownloadItem>());
        item = new VideoDownloadItem(AppConstants.strYoutube, "v1", "", "song", "", "link", "", 0, "0", "0", false, false);
        item.idx = 7;
        item.filePath = "a.mp3";
        item.filePathVideo = "a.mp4";
    }

    @Test
    public void mp3AndMp4RowsFollowTheirOwnEvents() {
        rows.onDownloadMp3Queued(item);
        rows.onDownloadMp4Queued(item);
        VideoDownloadItem mp3 = rows.getItemFromIdx(7), mp4 = rows.getItemFromIdx(-7);
        assertEquals(2, rows.getItemCount());
        // The two rows are separate objects, each keeping only its own path: the mp3 row has no
        // video path and the mp4 row no audio path.
        assertNull(mp3.filePathVideo);
        assertNull(mp4.filePath);
        assertEquals(AppConstants.str_download_queued, mp4.description);

        rows.onDownloadMp4Started(item);
        // Progress goes by idx: 7 reaches the mp3 row with 40 and the mp4 row with 60, and the mp4
        // description becomes the downloading text, a space and the size.
        rows.onDownloadMp3Progress(7, 40, "5");
        rows.onDownloadMp4Progress(7, 60, "9");
        assertEquals(40, mp3.progress);
        assertEquals(60, mp4.progress);
        assertEquals(AppConstants.str_downloading + " 9", mp4.description);

        // A finished event brings its own copy; the mp3 row takes its path and is set to 100 and
        // downloaded, while the mp4 row keeps 60.
        VideoDownloadItem done = new VideoDownloadItem(item);
        done.filePath = "b.mp3";
        rows.onDownloadMp3Finished(done);
        assertEquals(100, mp3.progress);
        assertTrue(mp3.isDownloaded);
        assertEquals("b.mp3", mp3.filePath);
        assertEquals(AppConstants.str_downloaded, mp3.description);
        assertEquals(60, mp4.progress);
    }

    @Test
    public void failedAndCancelledRemoveOnlyTheirRow() {
        rows.onDownloadMp3Queued(item);
        rows.onDownloadMp4Queued(item);
        // A failed mp4 removes only the -7 row.
        rows.onDownloadMp4Failed(item);
        assertNull(rows.getItemFromIdx(-7));
        assertEquals(1, rows.getItemCount());

        rows.onDownloadMp4Queued(item);
        rows.onDownloadMp3Cancelled(item);
        assertNull(rows.getItemFromIdx(7));
        // After the mp3 is cancelled, the re-queued mp4 row is first; an index past the end gives
        // null, not an exception.
        assertEquals(-7, rows.getItem(0).idx);
        assertNull(rows.getItem(5));
    }

    @Test
    public void removeTakesAnMp3RowWithAPathAndRemoveVideoAnMp4Row() {
        ArrayList<VideoDownloadItem> saved = new ArrayList<>();
        saved.add(new VideoDownloadItem("v1", "song", "a.mp3", null));
        saved.add(new VideoDownloadItem("v2", "clip", null, "b.mp4"));
        rows.init(saved);
        // The idx each saved item got is read back after init.
        int mp3 = saved.get(0).idx, mp4 = saved.get(1).idx;

        // remove skips an mp4-only row and removeVideo an mp3-only row, so this pair removes
        // nothing and the next pair removes both.
        rows.remove(mp4);
        rows.removeVideo(mp3);
        assertEquals(2, rows.getItemCount());

        rows.remove(mp3);
        rows.removeVideo(mp4);
        assertEquals(0, rows.getItemCount());
    }
}

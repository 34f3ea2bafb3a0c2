/*
 * Starts MainActivity through AppHost for each test and checks what a user reaches from it: the
 * tabs, crash report setup, the server-offline toast, search suggestions, the share target, menu
 * entries, lyrics links, the update offer, the app bar's saved state and the song list rows. After
 * each test the activity is finished and destroyed so the next one starts fresh. Checks on work
 * that ends on other threads poll with AppHost.waitFor.
 */
package com.garnolia.yourtiming;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A fresh activity from AppHost.startMain() for each test.
     */
    private MainActivity activity;

    @Before
    public void start() {
        activity = AppHost.startMain();
    }

    @After
    public void finish() {
        activity.finish();
        // onDestroy is called by hand so the activity's teardown runs before the next test starts.
        activity.onDestroy();
    }

    @Test
    public void startLoadsStringsRegistersCrashReportsAndShowsTwoPages() {
        // The crash report form URI must equal the two string resources joined in this order.
        assertEquals(activity.getString(R.string.GvhqPrTzYfKwH) + activity.getString(R.string.zYFCMETYuRBcOm), ACRA.getConfig().formUri());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        // Exactly two tabs, with titles checked by position.
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.eqeOtdMiAST), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.mZkchffmo), tabs.getTabAt(1).getText());
    }

    @Test
    public void unreachableServerIsReportedOnce() throws Exception {
        // The server check ends off the main thread, so the test polls until the server_offline
        // toast has been shown.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(activity.getString(R.string.server_offline));
            }
        });
        // One toast in all, so the offline state is reported only once.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void searchIntentSavesTheQueryForSuggestions() throws Exception {
        // A search query arrives through onNewIntent with ACTION_SEARCH and must be saved for
        // SuggestionsProvider.
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(android.app.SearchManager.QUERY, "abc"));
        final Uri uri = Uri.parse("content://" + SuggestionsProvider.AUTHORITY + "/search_suggest_query");
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Asks the provider for suggestions for "ab"; one row means "abc" was saved once.
                return activity.getContentResolver().query(uri, null, " ?", new String[]{"ab"}, null).getCount() == 1;
            }
        });
        // Clears the saved history so this query does not turn up in other tests' counts.
        new SearchRecentSuggestions(activity, SuggestionsProvider.AUTHORITY, SuggestionsProvider.MODE).clearHistory();
    }

    @Test
    public void sharedTextReachesMainActivity() {
        // The first activity that resolves a plain-text ACTION_SEND must be MainActivity.
        List<ResolveInfo> found = activity.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SEND).setType("text/plain"), 0);
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);
    }

    @Test
    public void menuOpensSettings() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackFromTheMenuRefusesAMessageOfTwoCharacters() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_feedback));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The feedback dialog is expected to be the only fragment, at index 0.
        FeedbackDialogFragment feedback = (FeedbackDialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        TextView text = (TextView) feedback.getView().findViewById(R.id.wCATMlxVga);

        // Two characters are refused with a toast, while three pass and bring up a showing
        // AlertDialog, so the shortest accepted message is 3 characters.
        text.setText("ab");
        feedback.getView().findViewById(R.id.WIwDaoHIfBDooyT).performClick();
        assertEquals(activity.getString(R.string.rywuXCrZE), ShadowToast.getTextOfLatestToast());

        text.setText("abc");
        feedback.getView().findViewById(R.id.WIwDaoHIfBDooyT).performClick();
        Dialog sending = ShadowDialog.getLatestDialog();
        assertTrue(sending instanceof AlertDialog && sending.isShowing());
    }

    @Test
    public void lyricsOpenTheSearchLinkForTheTitle() {
        // The title is URL-encoded before it is appended, so the space becomes %20.
        activity.openLyrics("a b");
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(AppConstants.str_link_for_lyrics_search + "a%20b", browse.getData().toString());
    }

    @Test
    public void newVersionIsOfferedAndYesDownloadsIt() {
        // false means no new version, and then no dialog may appear.
        activity.checkFinished(false);
        assertEquals(null, ShadowDialog.getLatestDialog());

        activity.checkFinished(true);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Yes must start DownloadService2, found as the next started service once the main looper
        // is idle.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(DownloadService2.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void appBarTakesBackItsOwnSavedState() {
        // Built outside any layout and given a generated id, because a view saves hierarchy state
        // only when it has an id.
        SafeAppBarLayout bar = new SafeAppBarLayout(activity);
        bar.setId(android.view.View.generateViewId());
        android.util.SparseArray<android.os.Parcelable> saved = new android.util.SparseArray<>();
        bar.saveHierarchyState(saved);
        // One entry after saving; restoring the state the same class saved must not throw.
        assertEquals(1, saved.size());
        bar.restoreHierarchyState(saved);
    }

    @Test
    public void testerRowHidesDownloadsAndOpensLyricsOnTap() {
        // isTester is a flag on the shared LocaleLocationInfo instance; finally resets it so other
        // tests get normal rows.
        LocaleLocationInfo.getInstance(activity).isTester = true;
        try {
            SongListFragment page = new SongListFragment();
            activity.getSupportFragmentManager().beginTransaction().add(page, "tester").commit();
            activity.getSupportFragmentManager().executePendingTransactions();
            ArrayList<VideoDownloadItem> results = new ArrayList<>();
            results.add(new VideoDownloadItem(AppConstants.strYoutube, "v1", "", "a b", "", "link", "", 0, "0", "0", false, false));
            // Hands over one result as a finished search would, with an empty second argument.
            page.onComplete(results, "");

            android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) page.getView().findViewById(R.id.NZeUPXtw);
            // Row 0 is created and bound by hand instead of laying out the list, so its views can
            // be checked directly.
            android.support.v7.widget.RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, 0);
            assertEquals(android.view.View.GONE, row.itemView.findViewById(R.id.XbvXJmJubbRU).getVisibility());
            assertEquals(android.view.View.GONE, row.itemView.findViewById(R.id.wZpMLiXrmZfJ).getVisibility());

            // Tapping a tester row opens the lyrics search for the title, the same link openLyrics
            // builds.
            row.itemView.performClick();
            assertEquals(AppConstants.str_link_for_lyrics_search + "a%20b", shadowOf(activity).getNextStartedActivity().getData().toString());
        } finally {
            LocaleLocationInfo.getInstance(activity).isTester = false;
        }
    }

    @Test
    public void previewWithoutLinkClearsPreparingAndShowsTheError() throws Exception {
        // The adapter is an inner class, so it needs a SongListFragment instance, which is never
        // attached.
        SongListFragment.MyRecyclerViewAdapter adapter = new SongListFragment().new MyRecyclerViewAdapter();
        final VideoDownloadItem track = new VideoDownloadItem(AppConstants.strYoutube, "v1", "", "t", "", "link", "", 0, "0", "0", false, false);
        ArrayList<VideoDownloadItem> page = new ArrayList<>();
        page.add(track);
        adapter.addItems(page);
        // Set by hand to the state a tap would leave, so the task has to clear it.
        track.isPreparingMp3 = true;

        // The track has no direct link, so the task ends in the error: isPreparingMp3 turns false,
        // the error toast shows and no preview starts.
        new PreviewLoaderTask(track, new MediaPlayer(), adapter, 0).execute();
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !track.isPreparingMp3;
            }
        });
        assertEquals(activity.getString(R.string.NvqVhpvHomKXjyq), ShadowToast.getTextOfLatestToast());
        assertFalse(track.isPreviewingMp3);
    }
}

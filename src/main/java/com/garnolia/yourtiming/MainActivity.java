/*
 * Hosts the main screen: a ViewPager with two tabs, the search list and the downloads list, both
 * created once as fields and handed out by the pager adapter. DownloadService's local broadcasts
 * are fanned out to both pages by downloadReceiver, and a finished update from DownloadService2 is
 * opened for install by updateReceiver; both are registered in onCreate and unregistered in
 * onDestroy. onCreate also starts an update check, a server check and a prefetch task, whose
 * results come back through checkFinished and onServerOffline. Searches and shares that reach the
 * running activity go to the search page through onNewIntent.
 */
package com.garnolia.yourtiming;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;

/**
 * The start: search and downloads as two tabbed pages, the menu with settings and feedback, and
 * the checks for a new version and for the server.
 */
public class MainActivity extends AppCompatActivity implements UpdateCheckTask2.UpdaterClassListener, ServerCheckTask.ServerStatusCheckerListener {

    /**
     * The app has no ad code, so nothing sets this and downloads start without the waiting dialog.
     */
    static boolean admobDisabled = false;
    /**
     * Set in onCreate to the application context so static code, such as PreviewLoaderTask's
     * toast, can reach it; it stays null until the first onCreate runs.
     */
    static Context appContext;

    /**
     * Created with the activity; the pager's getItem returns these same objects, and the receivers
     * call them directly.
     */
    private final SongListFragment searchFragment = new SongListFragment();
    private final DownloadListFragment downloadsFragment = new DownloadListFragment();

    /**
     * Hands DownloadService's broadcasts to both pages.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast may carry the item, its idx, a progress value and a size text; which
            // of them matter depends on the action, and a missing int reads as 0.
            VideoDownloadItem t = (VideoDownloadItem) intent.getSerializableExtra(AppConstants.strT);
            int idx = intent.getIntExtra(AppConstants.strIdx, 0);
            int progress = intent.getIntExtra(AppConstants.strProgress, 0);
            String size = intent.getStringExtra(AppConstants.strMb);
            // An action that matches no case is ignored.
            switch (intent.getIntExtra(AppConstants.strAction, 0)) {
                case DownloadService.SERVICE_DOWNLOAD_MP3:
                    searchFragment.onDownloadMp3Queued(t);
                    downloadsFragment.onDownloadMp3Queued(t);
                    break;
                case DownloadService.SERVICE_DOWNLOAD_MP4:
                    searchFragment.onDownloadMp4Queued(t);
                    downloadsFragment.onDownloadMp4Queued(t);
                    break;
                // Progress events pass only idx and percent to the search page; the downloads page
                // also gets the size text for its description.
                case DownloadService.SERVICE_DOWNLOAD_MP3_PROGRESS:
                    searchFragment.onDownloadMp3Progress(idx, progress);
                    downloadsFragment.onDownloadMp3Progress(idx, progress, size);
                    break;
                case DownloadService.SERVICE_DOWNLOAD_MP4_PROGRESS:
                    searchFragment.onDownloadMp4Progress(idx, progress);
                    downloadsFragment.onDownloadMp4Progress(idx, progress, size);
                    break;
                case DownloadService.SERVICE_DOWNLOAD_MP3_FINISHED:
                    searchFragment.onDownloadMp3Finished(t);
                    downloadsFragment.onDownloadMp3Finished(t);
                    break;
                case DownloadService.SERVICE_DOWNLOAD_MP4_FINISHED:
                    searchFragment.onDownloadMp4Finished(t);
                    downloadsFragment.onDownloadMp4Finished(t);
                    break;
                case DownloadService.SERVICE_DOWNLOAD_MP3_FAILED:
                    searchFragment.onDownloadMp3Failed(t);
                    downloadsFragment.onDownloadMp3Failed(t);
                    break;
                case DownloadService.SERVICE_DOWNLOAD_MP4_FAILED:
                    searchFragment.onDownloadMp4Failed(t);
                    downloadsFragment.onDownloadMp4Failed(t);
                    break;
                case DownloadService.SERVICE_DOWNLOAD_MP3_CANCELLED:
                    searchFragment.onDownloadMp3Cancelled(t);
                    downloadsFragment.onDownloadMp3Cancelled(t);
                    break;
                case DownloadService.SERVICE_DOWNLOAD_MP4_CANCELLED:
                    searchFragment.onDownloadMp4Cancelled(t);
                    downloadsFragment.onDownloadMp4Cancelled(t);
                    break;
                case DownloadService.SERVICE_DOWNLOAD_MP3_STARTED:
                    searchFragment.onDownloadMp3Started(t);
                    downloadsFragment.onDownloadMp3Started(t);
                    break;
                case DownloadService.SERVICE_DOWNLOAD_MP4_STARTED:
                    searchFragment.onDownloadMp4Started(t);
                    downloadsFragment.onDownloadMp4Started(t);
                    break;
                // A converter status change goes to the search page only.
                case DownloadService.SERVICE_DOWNLOAD_STATUS_UPDATE:
                    searchFragment.onDownloadConverterStatusChanged(t);
                    break;
            }
        }
    };

    /**
     * Opens the new version that DownloadService2 has saved, for install.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the FINISHED action opens the installer; any other action of this broadcast is
            // ignored.
            if (intent.getIntExtra(AppConstants.strAction, 0) == DownloadService2.FINISHED) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK plus the read grant lets the installer open the content URI that
                    // FileProvider builds for the saved file; the authority, package name plus the
                    // suffix constant, has to match a declared provider or getUriForFile throws.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.setDataAndType(FileProvider.getUriForFile(MainActivity.this, "com.garnolia.yourtiming" + AppConstants.str_suffix_provider, new File(AppConstants.str_PathForDownloadYT3)), AesCryptoHelper.getInstance().decryptedstr(getString(R.string.mimetype_package_archive)));
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((YourTimingApplication) getApplication()).registerACRA();
        ((YourTimingApplication) getApplication()).preloadAllVariables();
        // Set before super.onCreate, right after the application has registered ACRA and preloaded
        // its variables.
        appContext = getApplicationContext();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // Position 0 is the search page and 1 the downloads page, both for getItem and for the tab
        // titles.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? searchFragment : downloadsFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? AppConstants.str_searchs : AppConstants.str_downloads;
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);

        // Local broadcasts, seen only inside this process; each action constant selects which
        // receiver gets them.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter(AppConstants.strDownloadServiceYt3));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(AppConstants.strProgressBanned));

        // These three tasks start on every creation: the update check reports to checkFinished,
        // the server check to onServerOnline or onServerOffline, and the prefetch task is given
        // the updater link.
        new UpdateCheckTask2(this, this).execute();
        new ServerCheckTask(this).execute();
        new UrlPrefetchTask().execute(AppConstants.str_link_to_updater);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate; without it LocalBroadcastManager would keep
        // holding the destroyed activity and its fragments.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    /**
     * The activity is singleTop: a search from its own search box, or a share while it runs,
     * arrives here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see this intent instead of the one that first launched the
        // activity.
        setIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // The query is saved as a recent suggestion before the search runs; any action other
            // than search is treated as a share.
            new SearchRecentSuggestions(this, SuggestionsProvider.AUTHORITY, SuggestionsProvider.MODE).saveRecentQuery(query, null);
            GetSearchFragment().search(query);
        } else {
            GetSearchFragment().searchFromShare();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_feedback) {
            new FeedbackDialogFragment().show(getSupportFragmentManager(), null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    SongListFragment GetSearchFragment() {
        return searchFragment;
    }

    /**
     * Opens the lyrics search for the title in a browser.
     */
    void openLyrics(String title) {
        try {
            // The title is percent-encoded and appended to the lyrics search link; when no app can
            // view the link, the exception is only logged.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.str_link_for_lyrics_search + UrlEncoder.encodeURIComponent(title))));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * context must be an Activity or the cast throws; with no focused view there is no window
     * token and nothing is done.
     */
    static void hideKeyboard(Context context) {
        View view = ((Activity) context).getCurrentFocus();
        if (view != null)
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Redraws every row; the overload below redraws only the row at position, as PreviewLoaderTask
     * does after a failed preview.
     */
    static void notifyDatasetChanged(RecyclerView.Adapter adapter) {
        adapter.notifyDataSetChanged();
    }

    static void notifyDatasetChanged(RecyclerView.Adapter adapter, int position) {
        adapter.notifyItemChanged(position);
    }

    /**
     * No progress is shown while either check runs, so both start callbacks are empty.
     */
    @Override
    public void checkStarted() {
    }

    /**
     * A newer version is offered in a dialog; yes downloads it with DownloadService2.
     */
    @Override
    public void checkFinished(boolean result) {
        // The check finishes after a delay, so the dialog is skipped when the activity is already
        // closing or no newer version was found.
        if (result && !isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.update_available)))
                    .setNegativeButton(getString(android.R.string.cancel), null)
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Starts DownloadService2, whose FINISHED broadcast reaches
                            // updateReceiver, which then opens the file for install.
                            startService(new Intent(MainActivity.this, DownloadService2.class));
                        }
                    }).show();
        }
    }

    @Override
    public void onCheckStarted() {
    }

    /**
     * An online server needs no notice.
     */
    @Override
    public void onServerOnline() {
    }

    @Override
    public void onServerOffline() {
        // Only the offline case is reported, as a short toast.
        Toast.makeText(this, AesCryptoHelper.getInstance().decryptedstr(getString(R.string.server_offline)), Toast.LENGTH_SHORT).show();
    }
}

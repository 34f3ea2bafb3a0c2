/*
 * Builds the settings screen in code: three categories from the XML resource are retitled and
 * filled with checkboxes and action items. Their titles, summaries and keys come from string
 * resources passed through AesCryptoHelper's decryptedstr. Checkbox changes reach
 * onSharedPreferenceChanged, which copies them into static AppConstants options. Two flows leave
 * the screen and return through onActivityResult: the folder picker goes on to
 * handleDirectoryChoice, and the system uninstall screen is checked against the package name that
 * uninstallApplication parked in preferences. uninstallCandidates is filled once in onCreate and
 * shrinks only after a confirmed uninstall.
 */
package com.garnolia.yourtiming;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.SearchRecentSuggestions;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.text.Html;
import android.widget.Toast;

import com.nononsenseapps.filepicker.FilePickerActivity;
import com.nononsenseapps.filepicker.Utils;

import java.io.File;
import java.util.ArrayList;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Request codes that let onActivityResult tell the folder picker's reply from the uninstall
     * screen's reply.
     */
    private static final int REQUEST_DIRECTORY = 0;
    private static final int REQUEST_UNINSTALL = 1;
    /**
     * Kept as fields because onActivityResult and handleDirectoryChoice update their summaries
     * after onCreate has returned.
     */
    private Preference pDownloadFolder;
    private Preference pUninstallOlderApps;
    private SharedPreferences pref;
    /**
     * Stored older package names that were still installed when the screen opened, in stored
     * order; index 0 is the next one offered for uninstall.
     */
    private final ArrayList<String> uninstallCandidates = new ArrayList<>();

    @Override protected void onDestroy() {
        // Pairs with the registration in onCreate so the preferences object stops calling back
        // into a destroyed activity.
        pref.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.qfgapxetnbwnv);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        pref.registerOnSharedPreferenceChangeListener(this);
        PreferenceScreen screen = this.getPreferenceScreen();
        // Assumes the resource's first three root items are PreferenceCategory instances in the
        // order search, download, other; any other layout makes these casts throw.
        PreferenceCategory cSearch = (PreferenceCategory) this.getPreferenceScreen().getRootAdapter().getItem(0);
        cSearch.setTitle(AppConstants.str_searchs);
        PreferenceCategory cDownload = (PreferenceCategory) this.getPreferenceScreen().getRootAdapter().getItem(1);
        cDownload.setTitle(AppConstants.str_downloads);
        PreferenceCategory cOther = (PreferenceCategory) this.getPreferenceScreen().getRootAdapter().getItem(2);
        cOther.setTitle(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.TWkeXeBzVedrP)));
        final CheckBoxPreference cSuggestions = new CheckBoxPreference(this);
        cSuggestions.setTitle(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.dIfYskNFuUP)));
        cSuggestions.setSummary(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.oHIUGbKPMNpORie)));
        // These keys must match the ones compared in onSharedPreferenceChanged, or toggling the
        // box never reaches AppConstants.
        cSuggestions.setKey(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.WWRrZOHMbwBAQFh)));
        cSuggestions.setDefaultValue(true);
        final CheckBoxPreference cHDinWifi = new CheckBoxPreference(this);
        cHDinWifi.setTitle(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.AyTOnNUObp)));
        cHDinWifi.setSummary(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.pcbRtyLo)));
        cHDinWifi.setKey(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.wmTWWHqWOtmnpr)));
        cHDinWifi.setDefaultValue(true);
        final CheckBoxPreference cHDinMobile = new CheckBoxPreference(this);
        cHDinMobile.setTitle(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.LkxiNsgbuNFmt)));
        cHDinMobile.setSummary(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.pdMjLBEFickGVAB)));
        cHDinMobile.setKey(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.CiYbsQuHtt)));
        cHDinMobile.setDefaultValue(false);
        final CheckBoxPreference cAlbumImages = new CheckBoxPreference(this);
        cAlbumImages.setTitle(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.EfIsxOMSrkvUVFB)));
        cAlbumImages.setSummary(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.qHiQWlBjC)));
        cAlbumImages.setKey(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.bDdraLJFGmaPs)));
        cAlbumImages.setDefaultValue(false);
        final CheckBoxPreference cColorPalette = new CheckBoxPreference(this);
        cColorPalette.setTitle(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.HWdwFVjMDzPaTj)));
        cColorPalette.setSummary(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.cNHFUwqjfEIHb)));
        cColorPalette.setKey(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.qxqXiuye)));
        cColorPalette.setDefaultValue(false);
        final Preference pConverters = new Preference(this);
        pConverters.setTitle(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.jtFSzRMsjmVCkfw)));
        pConverters.setKey(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.DuNtkcnLNYMOoka)));
        pConverters.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dialog is only constructed here; the click listener keeps no reference to
                // it.
                new ConvertersDialog(SettingsActivity.this);
                return true;
            }
        });
        pDownloadFolder = new Preference(this);
        pDownloadFolder.setTitle(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.zMUuzlEPoaFUQSo)));
        // Shows the saved folder, falling back to the current static download path when nothing
        // has been saved yet.
        pDownloadFolder.setSummary(android.preference.PreferenceManager.getDefaultSharedPreferences(this).getString(AppConstants.strPref_downloads_folder, AppConstants.str_PathForDownloads));
        pDownloadFolder.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showFolderPicker();
                return true;
            }
        });
        final CheckBoxPreference cStatus = new CheckBoxPreference(this);
        cStatus.setTitle(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.lgMtqWhVgec)));
        cStatus.setSummary(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.WZVTwdDb)));
        // No default value is set here, unlike the other checkboxes.
        cStatus.setKey(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.cYeZezVaBmUXwYL)));
        final Preference pClearHistory = new Preference(this);
        pClearHistory.setTitle(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.iSQwjGgPxwJUU)));
        pClearHistory.setKey(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.MeYEbDfzWVHu)));
        pClearHistory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(SettingsActivity.this, SuggestionsProvider.AUTHORITY, SuggestionsProvider.MODE);
                // Clears the recent queries kept by the suggestions provider named by AUTHORITY
                // and MODE, so later search suggestions start empty.
                suggestions.clearHistory();
                // The confirmation is best effort: any failure while building or showing the
                // Snackbar is only logged, and the history stays cleared.
                try {
                    Snackbar.make(getListView(), Html.fromHtml(YourTimingApplication.stripCDATA(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.nQjemPWOO)))),Snackbar.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        final Preference pCreateBackup = new Preference(this);
        pCreateBackup.setTitle(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.mSqmUCcPjoW)));
        pCreateBackup.setSummary(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.cftAZJVOQWW)));
        pCreateBackup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                File f = new File(AppConstants.str_PathForYT3Config);
                // With a backup file already present, the write waits for the positive button; the
                // cancel button has no listener, so dismissing it leaves the old file untouched.
                if (f.exists()) {
                    // Ask before overwriting an existing backup
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                    builder.setTitle(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.epEKoHlFydffUgL)));
                    builder.setMessage(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.JoPWDWsmdvA)));
                    builder.setNegativeButton(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.SUYdajyKaKbIrj)), null);
                    builder.setPositiveButton(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.gJCVUduMVZjfDs)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            YourTimingApplication.createBackupFile(SettingsActivity.this);
                        }
                    });
                    builder.show();
                } else {
                    // The toast follows only this fresh-backup branch; confirming an overwrite in
                    // the dialog shows no toast.
                    YourTimingApplication.createBackupFile(SettingsActivity.this);
                    Toast.makeText(SettingsActivity.this, AesCryptoHelper.getInstance().decryptedstr(getString(R.string.AhyLBdEpHW)), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        final Preference pRestoreFromBackup = new Preference(this);
        pRestoreFromBackup.setTitle(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.PlromJDWPJkSJgy)));
        pRestoreFromBackup.setSummary(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.zUomLrzdY)));
        pRestoreFromBackup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                File f = new File(AppConstants.str_PathForYT3Config);
                // Restoring is attempted only when the backup file exists; otherwise the user just
                // sees a toast.
                if (f.exists()) {
                    YourTimingApplication.restoreFromBackupFile(SettingsActivity.this);
                } else {
                    Toast.makeText(SettingsActivity.this, AesCryptoHelper.getInstance().decryptedstr(getString(R.string.agfzktSeYS)), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        pUninstallOlderApps = new Preference(this);
        pUninstallOlderApps.setTitle(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.iWPDHtNnVnwQOl)));
        pUninstallOlderApps.setKey(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.lZHzSJgbw)));
        // Collect the stored older package names that are still installed
        try {
            // An empty stored value still splits into one empty name, which appInstalledOrNot
            // rejects, so the list stays empty. String.split drops trailing empty pieces, so the
            // separator that onActivityResult leaves at the end adds no entry.
            String olderApps = pref.getString(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.aldOmrCzk)), "");
            String[] olderAppPNs = olderApps.split(AppConstants.symComma);
            for (String pn : olderAppPNs) {
                if (appInstalledOrNot(pn))
                    uninstallCandidates.add(pn);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The summary is the resource text followed by the count, e.g. two stored names of which
        // one is still installed gives the text plus 1.
        pUninstallOlderApps.setSummary(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.NySWMcIQq)) + uninstallCandidates.size());
        pUninstallOlderApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Each click offers only the first candidate; clearing several packages takes one
                // click per package.
                if (uninstallCandidates.size() == 0) {
                    Snackbar.make(getListView(), Html.fromHtml(YourTimingApplication.stripCDATA(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.HpzBvUSetrkPTzs)))),Snackbar.LENGTH_SHORT).show();
                } else {
                    String pnToUninstall = uninstallCandidates.get(0);
                    uninstallApplication(SettingsActivity.this, pnToUninstall);
                }
                return true;
            }
        });
        cSearch.addPreference(cSuggestions);
        cSearch.addPreference(cColorPalette);
        cDownload.addPreference(pDownloadFolder);
        cDownload.addPreference(cStatus);
        cDownload.addPreference(cHDinWifi);
        cDownload.addPreference(cHDinMobile);
        cDownload.addPreference(cAlbumImages);
        cDownload.addPreference(pConverters);
        cOther.addPreference(pCreateBackup);
        cOther.addPreference(pRestoreFromBackup);
        cOther.addPreference(pClearHistory);
        cOther.addPreference(pUninstallOlderApps);
        // The categories are filled before this call re-sets the same root screen.
        setPreferenceScreen(screen);
    }

    private void showFolderPicker() {
        Intent i = new Intent(this, FilePickerActivity.class);
        // Single selection, so the reply normally takes the else branch in onActivityResult that
        // reads data.getData().
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, true);
        i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_DIR);
        i.putExtra(FilePickerActivity.EXTRA_START_PATH, AppConstants.str_PathForDownloads);
        startActivityForResult(i, REQUEST_DIRECTORY);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_DIRECTORY && resultCode == Activity.RESULT_OK) {
            // The branch follows the flag in the returned data, not the request; with several
            // folders each goes through handleDirectoryChoice in turn, so the last writable one
            // ends up saved.
            if (data.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ClipData clip = data.getClipData();
                    if (clip != null) {
                        for (int i = 0; i < clip.getItemCount(); i++) {
                            Uri uri = clip.getItemAt(i).getUri();
                            handleDirectoryChoice(uri.getPath());
                        }
                    }
                } else {
                    ArrayList<String> paths = data.getStringArrayListExtra(FilePickerActivity.EXTRA_PATHS);
                    if (paths != null) {
                        for (String path : paths) {
                            Uri uri = Uri.parse(path);
                            handleDirectoryChoice(uri.getPath());
                        }
                    }
                }
            } else {
                // Single-selection path. Assumes a RESULT_OK reply always carries data with a URI,
                // which the picker gives through its FileProvider and its Utils turn into the folder.
                Uri uri = data.getData();
                handleDirectoryChoice(Utils.getFileForUri(uri).getPath());
            }
        } else if (requestCode == REQUEST_UNINSTALL) {
            // The package name comes from preferences, not from the reply Intent; an empty value
            // means no uninstall was requested through uninstallApplication.
            String requestedPackageName = pref.getString(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.JuvbvzBXZ)), "");
            if (!requestedPackageName.equals("")) {
                // Cleared before the check, so a later return with this request code does nothing
                // until another uninstall is started.
                pref.edit().remove(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.JuvbvzBXZ))).apply();
                boolean isOk = !appInstalledOrNot(requestedPackageName);
                if (isOk) {
                    // The list is written back joined with a separator after every name. For
                    // example, candidates p1 and p2 with p1 removed store p2 plus one separator,
                    // and the summary count drops to 1.
                    uninstallCandidates.remove(requestedPackageName);
                    StringBuilder temp = new StringBuilder();
                    for (String pn : uninstallCandidates)
                        temp.append(pn).append(AppConstants.symComma);
                    pref.edit().putString(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.aldOmrCzk)), temp.toString()).apply();
                    pUninstallOlderApps.setSummary(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.NySWMcIQq)) + uninstallCandidates.size());
                }
            }
        }
    }

    private void handleDirectoryChoice(String newFolder) {
        // Only a writable folder updates all three places together: the static path read
        // elsewhere, the saved preference, and the summary. Otherwise nothing changes and an
        // OK-only dialog is shown.
        if (YourTimingApplication.isPathWritable(this, newFolder)) {
            AppConstants.str_PathForDownloads = newFolder;
            android.preference.PreferenceManager.getDefaultSharedPreferences(this).edit().putString(AppConstants.strPref_downloads_folder, newFolder).apply();
            pDownloadFolder.setSummary(newFolder);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.bdnPuNIvSzH)));
            builder.setMessage(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.bkUnAxlv)));
            builder.setPositiveButton(getString(android.R.string.ok), null);
            builder.create().show();
        }
    }

    /**
     * Mirrors each known checkbox key into a static AppConstants flag, so the rest of the app
     * reads current values without opening preferences; keys that match none of these are ignored.
     */
    @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each key is rebuilt through decryptedstr on every call and must equal the key given to
        // its checkbox in onCreate.
        if (key.equals(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.WWRrZOHMbwBAQFh)))) {
            AppConstants.option_suggestions = sharedPreferences.getBoolean(key, true);
        } else if (key.equals(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.wmTWWHqWOtmnpr)))) {
            AppConstants.option_hd_general = sharedPreferences.getBoolean(key, true);
        } else if (key.equals(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.CiYbsQuHtt)))) {
            AppConstants.option_hd_mobile = sharedPreferences.getBoolean(key, true);
        } else if (key.equals(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.bDdraLJFGmaPs)))) {
            AppConstants.option_add_thumbs = sharedPreferences.getBoolean(key, true);
        } else if (key.equals(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.qxqXiuye)))) {
            AppConstants.option_use_color_palette = sharedPreferences.getBoolean(key, true);
        } else if (key.equals(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.cYeZezVaBmUXwYL)))) {
            AppConstants.option_status = sharedPreferences.getBoolean(key, false);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so the
     * result is true only when the lookup succeeds; each miss also prints a stack trace.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager packageManager = this.getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
            e.printStackTrace();
        }
        return app_installed;
    }

    private void uninstallApplication(Activity c, String pn) {
        // The URI is built from strPackage, symColon and the package name, and ACTION_DELETE asks
        // the system to show its uninstall screen for it.
        Uri packageUri = Uri.parse(AppConstants.strPackage + AppConstants.symColon + pn);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        // Remember the requested package so the result can be checked in onActivityResult
        pref.edit().putString(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.JuvbvzBXZ)), pn).apply();
        // Started on the passed Activity with REQUEST_UNINSTALL, so the return lands in
        // onActivityResult when c is this activity, as in the click handler.
        c.startActivityForResult(uninstallIntent, REQUEST_UNINSTALL);
    }
}

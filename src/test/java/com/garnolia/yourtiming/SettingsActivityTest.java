/*
 * Opens SettingsActivity with Robolectric and works its preferences directly: checkboxes must
 * write through to the static AppConstants options, a picked folder is checked before it is
 * stored, and the history, converter test, backup, restore and uninstall entries each reach their
 * effect. titled() finds a preference by title and findPreference by key, while click() calls a
 * preference's click listener without going through the list. Tests that change static
 * AppConstants fields put them back at the end, since later tests in the same process see the same
 * values.
 */
package com.garnolia.yourtiming;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private YourTimingApplication app;

    @Before
    public void setUp() {
        // Loaded through AppHost before any activity is built, so the application is in place when
        // settings open.
        app = AppHost.loadedApp();
    }

    private SettingsActivity open() {
        // setup() runs create, start and resume, so the preference screen exists when the test
        // reads it.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * The preference with this title, searched in the three categories.
     */
    private static Preference titled(SettingsActivity settings, int title) {
        // Assumes three categories at positions 0 to 2 of the screen, each a PreferenceGroup, or
        // the cast fails.
        for (int c = 0; c < 3; c++) {
            PreferenceGroup group = (PreferenceGroup) settings.getPreferenceScreen().getPreference(c);
            for (int i = 0; i < group.getPreferenceCount(); i++)
                if (settings.getString(title).equals(group.getPreference(i).getTitle()))
                    return group.getPreference(i);
        }
        // With no match the test fails, naming the title it looked for.
        throw new AssertionError(settings.getString(title));
    }

    /**
     * What the file picker hands back for a chosen folder.
     */
    private Uri picked(File f) {
        // The authority is the package name plus ".provider" and must match the app's declared
        // FileProvider.
        return android.support.v4.content.FileProvider.getUriForFile(app, app.getPackageName() + ".provider", f);
    }

    private static void click(Preference p) {
        // A preference with no click listener throws here, which fails the test.
        p.getOnPreferenceClickListener().onPreferenceClick(p);
    }

    @Test
    public void eachCheckboxReachesItsOption() {
        SettingsActivity settings = open();
        ((CheckBoxPreference) titled(settings, R.string.dIfYskNFuUP)).setChecked(false);
        ((CheckBoxPreference) titled(settings, R.string.AyTOnNUObp)).setChecked(false);
        ((CheckBoxPreference) titled(settings, R.string.LkxiNsgbuNFmt)).setChecked(true);
        ((CheckBoxPreference) titled(settings, R.string.EfIsxOMSrkvUVFB)).setChecked(true);
        ((CheckBoxPreference) titled(settings, R.string.HWdwFVjMDzPaTj)).setChecked(true);
        ((CheckBoxPreference) titled(settings, R.string.lgMtqWhVgec)).setChecked(true);
        // Each checkbox maps to one option, and setting it must update the static field at once,
        // with no separate save.
        assertFalse(AppConstants.option_suggestions);
        assertFalse(AppConstants.option_hd_general);
        assertTrue(AppConstants.option_hd_mobile);
        assertTrue(AppConstants.option_add_thumbs);
        assertTrue(AppConstants.option_use_color_palette);
        assertTrue(AppConstants.option_status);
        assertEquals(settings.getString(R.string.eqeOtdMiAST), settings.getPreferenceScreen().getPreference(0).getTitle());
        // Set back to true so later tests in the same process see suggestions on.
        AppConstants.option_suggestions = true;
    }

    @Test
    public void pickedFolderIsTakenOnlyWhenWritable() throws Exception {
        SettingsActivity settings = open();
        String old = AppConstants.str_PathForDownloads;
        File notAFolder = new File(app.getFilesDir(), "plain");
        // A plain file stands for a pick that is not a folder; createNewFile returns false if the
        // file already exists, which fails the test.
        assertTrue(notAFolder.createNewFile());

        click(titled(settings, R.string.zMUuzlEPoaFUQSo));
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(com.nononsenseapps.filepicker.FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        // A pick that is not a writable folder leaves str_PathForDownloads unchanged and shows the
        // message dialog.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked(notAFolder)));
        assertEquals(old, AppConstants.str_PathForDownloads);
        assertEquals(settings.getString(R.string.bkUnAxlv), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // The test never creates this folder before picking it, yet its path must be taken and
        // written both to AppConstants and to the default SharedPreferences.
        File folder = new File(app.getFilesDir(), "music");
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked(folder)));
        assertEquals(folder.getPath(), AppConstants.str_PathForDownloads);
        assertEquals(folder.getPath(), PreferenceManager.getDefaultSharedPreferences(app).getString(AppConstants.strPref_downloads_folder, null));
        // Restores the static path for later tests.
        AppConstants.str_PathForDownloads = old;
    }

    @Test
    public void clearHistoryEmptiesTheSuggestions() throws Exception {
        // Saves one query and waits until the provider returns it, since saveRecentQuery writes on
        // a background thread.
        new SearchRecentSuggestions(app, SuggestionsProvider.AUTHORITY, SuggestionsProvider.MODE).saveRecentQuery("abc", null);
        final Uri suggest = Uri.parse("content://" + SuggestionsProvider.AUTHORITY + "/search_suggest_query");
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.getContentResolver().query(suggest, null, " ?", new String[]{"ab"}, null).getCount() == 1;
            }
        });
        SettingsActivity settings = open();
        click(settings.findPreference(settings.getString(R.string.MeYEbDfzWVHu)));
        // Read once without waiting, so the clear must be done by the time the click returns.
        assertEquals(0, app.getContentResolver().query(suggest, null, " ?", new String[]{"ab"}, null).getCount());
    }

    @Test
    public void convertersDialogTestsEachEngine() throws Exception {
        SettingsActivity settings = open();
        click(settings.findPreference(settings.getString(R.string.DuNtkcnLNYMOoka)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter engines = dialog.getListView().getAdapter();
        // One row for each entry in AppConstants.converterOrder.
        assertEquals(AppConstants.converterOrder.length, engines.getCount());
        for (int i = 0; i < engines.getCount(); i++) {
            View row = engines.getView(i, null, dialog.getListView());
            // Row parts are read by position: child 1 holds the buttons and child 0's second child
            // is the status text, so any change to the row layout breaks these casts.
            final android.view.ViewGroup buttonBox = (android.view.ViewGroup) ((android.view.ViewGroup) row).getChildAt(1);
            final TextView status = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) row).getChildAt(0)).getChildAt(1);
            // The button is disabled while its engine runs and enabled again when it finishes,
            // which is what the wait polls for.
            buttonBox.getChildAt(0).performClick();
            AppHost.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return buttonBox.getChildAt(0).isEnabled();
                }
            });
            // The status text is the two strings joined, the same for every engine.
            assertEquals(settings.getString(R.string.hzOvIvjV) + settings.getString(R.string.DrJUHxlTcVMOG), status.getText().toString());
        }
    }

    @Test
    public void backupStopsAtTheDatabaseAndRestoreNeedsAFile() {
        SettingsActivity settings = open();
        // With no backup file in place, restore only shows a toast.
        click(titled(settings, R.string.PlromJDWPJkSJgy));
        assertEquals(settings.getString(R.string.agfzktSeYS), ShadowToast.getTextOfLatestToast());

        // Backup shows the SQLiteException message as a toast; the test gets the same message by
        // reading the database itself.
        click(titled(settings, R.string.mSqmUCcPjoW));
        String databaseError = null;
        try {
            DownloadsDatabase.getInstance(app).getAllDownloadsAsTrack();
        } catch (android.database.sqlite.SQLiteException e) {
            databaseError = e.getLocalizedMessage();
        }
        assertTrue(ShadowToast.showedToast(databaseError));
    }

    private static String key(int name) {
        // Gets a backup key by passing the string resource through AesCryptoHelper's decryptedstr.
        return AesCryptoHelper.getInstance().decryptedstr(RuntimeEnvironment.getApplication().getString(name));
    }

    @Test
    public void restoredOptionsAreKeptForTheNextStart() throws Exception {
        // The options part of the backup: folder, HD settings, suggestions, ad type and the
        // converter order as the string "[2]".
        JSONObject options = new JSONObject()
                .put(AppConstants.strPref_downloads_folder, AppConstants.str_PathForDownloads)
                .put(AppConstants.strPref_hd_general, false)
                .put(AppConstants.strPref_hd_mobile, true)
                .put(key(R.string.bDdraLJFGmaPs), true)
                .put(AppConstants.strPref_suggestions, true)
                .put(key(R.string.qxqXiuye), true)
                .put(AppConstants.strPref_ad_type, AppConstants.iAd)
                .put(key(R.string.HiNcvxPInQBnG), "[2]");
        // The backup holds an empty JSONArray and the options object under two keys, written as
        // UTF-8 to the config path that restore reads.
        String backup = new JSONObject().put(key(R.string.IiFLWupnT), new JSONArray()).put(key(R.string.hkFanndvfDJNl), options).toString();
        java.nio.file.Files.write(new File(AppConstants.str_PathForYT3Config).toPath(), backup.getBytes("UTF-8"));

        click(titled(open(), R.string.PlromJDWPJkSJgy));
        assertEquals(key(R.string.XOfDJTaaAAurB), ShadowToast.getTextOfLatestToast());

        // Cleared first, so reading them as true after preloadAllVariables proves the restored
        // preferences were loaded.
        AppConstants.option_add_thumbs = false;
        AppConstants.option_use_color_palette = false;
        AppConstants.option_hd_mobile = false;
        app.preloadAllVariables();
        assertTrue(AppConstants.option_add_thumbs);
        assertTrue(AppConstants.option_use_color_palette);
        assertTrue(AppConstants.option_hd_mobile);
        // The restored "[2]" means converterOrder starts with 2.
        assertEquals(2, AppConstants.converterOrder[0]);
    }

    @Test
    public void olderAppStillInstalledIsOfferedForUninstall() {
        // Stores this app's own package name under the setting, so the check finds an installed
        // package.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.aldOmrCzk), app.getPackageName()).commit();
        SettingsActivity settings = open();
        Preference uninstall = settings.findPreference(settings.getString(R.string.lZHzSJgbw));
        // The summary is the resource string with 1 appended.
        assertEquals(settings.getString(R.string.NySWMcIQq) + 1, uninstall.getSummary());
        click(uninstall);
        // Clicking starts an ACTION_DELETE activity for a result.
        assertEquals(Intent.ACTION_DELETE, shadowOf(settings).getNextStartedActivityForResult().intent.getAction());
    }
}

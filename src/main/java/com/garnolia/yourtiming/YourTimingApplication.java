/*
 * Sets up process-wide state for the app: preloadAllVariables fills the static fields of
 * AppConstants from string resources passed through AesCryptoHelper.decryptedstr and from the
 * default SharedPreferences, and registerACRA points crash reports at a form URI built from two of
 * those values. The static helpers then read those shared fields, so preloadAllVariables has to
 * run before stripCDATA, createBackupFile, restoreFromBackupFile or isPathWritable, which need
 * symbols, key names, strSlashMark and str_PathForYT3Config. createBackupFile and
 * restoreFromBackupFile form a pair that writes and reads one JSON file holding the downloads list
 * from DownloadsDatabase and a set of options. The drawable builders produce a two-layer clipped
 * bar and the shared status indicators stored in AppConstants.
 */
package com.garnolia.yourtiming;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ReportField;
import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Custom application for
 * (1) registering ACRA for crash reports
 * (2) load defined variables to constants variables, e.g. strings for url or app names or functions
 * (3) providing different functions which are called from a lot of places
 **/
public class YourTimingApplication extends Application {

    /**
     * BitmapFactory returns null when the decoded bytes are not a supported image, so callers must
     * handle a null bitmap.
     */
    private static Bitmap decodeBase64(String input) {

        // Base64.decode throws IllegalArgumentException on bad base-64 input, which this method
        // does not catch, so only the second step can turn bad data into a null result.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Builds a progress-style drawable: a full back layer and, on top, a front layer wrapped in a
     * ClipDrawable that shows only a horizontal slice of it. The visible width follows the level,
     * from 0 (front hidden) to 10000 (front fully shown); setting the level on the returned
     * LayerDrawable passes it to both layers, and only the clip layer reacts, so a level of 2500
     * shows the first quarter of the front layer.
     */
    public static Drawable createDrawable() {

        // Three stops with equal ends give a band that changes only through the middle, top to
        // bottom; both layers use the same 5 px corner radius so their outlines line up.
        GradientDrawable shapeBack = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFF50300, 0xFFC8000D, 0xFFF50300});
        shapeBack.setCornerRadius(5.0f);

        GradientDrawable shapeFront = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF00F513, 0xFF00B90A, 0xFF00F513});
        shapeFront.setCornerRadius(5.0f);

        // Gravity.START with HORIZONTAL makes the clipped width grow from the start edge, which is
        // the left in left-to-right layouts and the right in right-to-left ones.
        ClipDrawable clipDrawable = new ClipDrawable(shapeFront, Gravity.START, ClipDrawable.HORIZONTAL);

        // Array order is drawing order: the back shape first, the clip layer painted over it.
        Drawable[] progressRestoreDrawables = {shapeBack, clipDrawable};
        return new LayerDrawable(progressRestoreDrawables);
    }

    /**
     * Returns str with its first 9 and last 3 characters removed when it begins with symLT
     * followed by symExclamation and symParantesisSquareOpen, and unchanged otherwise; the counts
     * are fixed and do not depend on the lengths of those fields. The prefix check needs
     * preloadAllVariables to have run, and a null str throws NullPointerException. Example: a
     * matching 20-character input returns characters 9 to 16, eight in all; a matching input
     * shorter than 12 characters makes substring throw StringIndexOutOfBoundsException.
     */
    public static String stripCDATA(String str) {

        if (str.startsWith(AppConstants.symLT + AppConstants.symExclamation + AppConstants.symParantesisSquareOpen)) {
            return str.substring(9, str.length() - 3);
        } else {
            return str;
        }
    }

    /**
     * Writes the downloads list and the current option values to the file at str_PathForYT3Config
     * as one JSON object, replacing any earlier content, and shows a toast on success. Any
     * exception, including a missing parent directory or a JSONException, is caught in one place
     * and reported only through a toast of its message, so callers get no result back. Both
     * outcomes call Toast.makeText with the given context, so this must run on a thread that can
     * show a Toast.
     */
    static void createBackupFile(Context context) {

        try {
            File backup = new File(AppConstants.str_PathForYT3Config);
            // createNewFile is tried only when nothing exists at the path; when it returns false
            // the path is just logged and the method still goes on to open the stream.
            if (!backup.exists()) {
                if (!backup.createNewFile()) {

                    Log.e(String.valueOf(66), backup.getAbsolutePath());
                }

            }

            JSONObject jsonFinal = new JSONObject();
            JSONArray jsonTracks = new JSONArray();
            JSONObject jsonPrefs = new JSONObject();

            // One JSON object per download, keyed by AppConstants.strId, AppConstants.strTitle and
            // two keys from decryptedstr; restoreFromBackupFile looks up the same four keys, so
            // changing one here without changing it there breaks restore of that field. An empty
            // database yields an empty array, which restore reads as zero tracks.
            ArrayList<VideoDownloadItem> tracks = DownloadsDatabase.getInstance(context).getAllDownloadsAsTrack();
            for (VideoDownloadItem track : tracks) {

                JSONObject jTrack = new JSONObject();
                jTrack.put(AppConstants.strId, track.id);
                jTrack.put(AppConstants.strTitle, track.title);
                jTrack.put(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.NxlwGQJuGRFwC)), track.filePath);
                jTrack.put(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.DzsbjNaOLsCni)), track.filePathVideo);
                jsonTracks.put(jTrack);
            }

            // The option keys match the SharedPreferences keys used by preloadAllVariables and
            // restoreFromBackupFile, so the file mirrors the stored settings, except
            // option_status, which is not written.
            jsonPrefs.put(AppConstants.strPref_downloads_folder, AppConstants.str_PathForDownloads);
            jsonPrefs.put(AppConstants.strPref_hd_general, AppConstants.option_hd_general);
            jsonPrefs.put(AppConstants.strPref_hd_mobile, AppConstants.option_hd_mobile);
            jsonPrefs.put(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.bDdraLJFGmaPs)), AppConstants.option_add_thumbs);
            jsonPrefs.put(AppConstants.strPref_suggestions, AppConstants.option_suggestions);
            jsonPrefs.put(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.qxqXiuye)), AppConstants.option_use_color_palette);
            jsonPrefs.put(AppConstants.strPref_ad_type, AppConstants.iAd);
            // Arrays.toString keeps the brackets, so the default order is written as "[1, 2, 3,
            // 0]"; restoreFromBackupFile strips the first and last character before parsing.
            jsonPrefs.put(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.HiNcvxPInQBnG)), Arrays.toString(AppConstants.converterOrder));

            // The final object has two members, the track array and the options object, each under
            // a key from decryptedstr that restoreFromBackupFile looks up again.
            jsonFinal.put(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.IiFLWupnT)), jsonTracks);
            jsonFinal.put(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.hkFanndvfDJNl)), jsonPrefs);

            // Passing false truncates an existing file instead of appending, so each backup holds
            // only the latest state.
            OutputStream writer = new FileOutputStream(backup, false);
            // Bytes are encoded with strUTF8 as the charset name. That value comes from
            // preloadAllVariables, and an unknown name throws UnsupportedEncodingException, which
            // is caught below, after the file is closed.
            try {
                writer.write(jsonFinal.toString().getBytes(AppConstants.strUTF8));
                writer.flush();
            } finally {
                // Closing in finally releases the file descriptor even when write or flush throws.
                writer.close();
            }

            Toast.makeText(context, AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.AhyLBdEpHW)), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

            e.printStackTrace();
            // The toast shows the exception's localized message.
            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the JSON written by createBackupFile, re-adds each track to DownloadsDatabase, copies
     * the options into AppConstants and then into the default SharedPreferences, and shows a
     * toast. Any exception, including a missing key, a non-object array element or a bad number in
     * the converter order, is printed and swallowed with no toast, and work already done stays
     * done: tracks added before the failure remain in the database, and option fields assigned
     * before it stay changed in AppConstants while SharedPreferences is left untouched, because
     * the editor is applied last.
     */
    static void restoreFromBackupFile(Context context) {

        File backup = new File(AppConstants.str_PathForYT3Config);
        // When no backup exists the path is logged and the method returns without a toast, so the
        // user sees nothing.
        if (!backup.exists()) {

            Log.e("1.66", backup.getAbsolutePath());
            return;
        }

        try {

            // Lines are joined without their line breaks; JSON allows whitespace between tokens
            // and forbids raw line breaks inside strings, so the text still parses.
            // InputStreamReader uses the platform default charset, while createBackupFile encodes
            // with strUTF8.
            FileInputStream fis = new FileInputStream(backup);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } finally {
                // reader.close also closes fis through the wrapped InputStreamReader; closing the
                // already closed FileInputStream again has no effect.
                reader.close();
                fis.close();
            }

            // The JSONObject constructor throws JSONException when the file is empty or does not
            // hold a JSON object, which ends the restore before any track is added.
            JSONObject jsFinal = new JSONObject(sb.toString());
            JSONArray jsTracks = jsFinal.getJSONArray(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.IiFLWupnT)));
            // Each element is cast to JSONObject, so a non-object entry throws ClassCastException
            // and ends the restore at that point.
            for (int i = 0; i < jsTracks.length(); i++) {
                JSONObject js = (JSONObject) jsTracks.get(i);
                // The audio path key wins: a track with a non-empty audio path goes to
                // addDownload, one with only a non-empty video path goes to addDownloadVideo, and
                // one where both are missing or empty is skipped. A track with both paths is
                // restored only as audio, so its video path is not restored. Id and title are read
                // with getString, which throws when either key is missing.
                if (js.has(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.NxlwGQJuGRFwC))) && !js.getString(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.NxlwGQJuGRFwC))).equals("")) {
                    DownloadsDatabase.getInstance(context).
                            addDownload(
                                    js.getString(AppConstants.strId),
                                    js.getString(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.NxlwGQJuGRFwC))),
                                    js.getString(AppConstants.strTitle));
                } else if (js.has(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.DzsbjNaOLsCni))) && !js.getString(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.DzsbjNaOLsCni))).equals("")) {
                    DownloadsDatabase.getInstance(context).
                            addDownloadVideo(
                                    js.getString(AppConstants.strId),
                                    js.getString(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.DzsbjNaOLsCni))),
                                    js.getString(AppConstants.strTitle));
                }
            }

            // Each getter throws JSONException when its key is missing or its value can't be
            // converted, so a backup lacking one option stops the restore there, with the fields
            // before it already overwritten.
            JSONObject jo = jsFinal.getJSONObject(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.hkFanndvfDJNl)));
            AppConstants.str_PathForDownloads = jo.getString(AppConstants.strPref_downloads_folder);
            AppConstants.option_hd_general = jo.getBoolean(AppConstants.strPref_hd_general);
            AppConstants.option_hd_mobile = jo.getBoolean(AppConstants.strPref_hd_mobile);
            AppConstants.option_add_thumbs = jo.getBoolean(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.bDdraLJFGmaPs)));
            AppConstants.option_suggestions = jo.getBoolean(AppConstants.strPref_suggestions);
            AppConstants.option_use_color_palette = jo.getBoolean(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.qxqXiuye)));
            AppConstants.iAd = jo.getInt(AppConstants.strPref_ad_type);

            // The stored form is "[1, 2, 3, 0]"; dropping the first and last character leaves "1,
            // 2, 3, 0", which String.split divides using symComma as a regular expression, and
            // each piece is trimmed so a space beside a number does not reach Integer.valueOf. An
            // empty array, written as "[]", leaves an empty string whose single piece makes
            // Integer.valueOf throw NumberFormatException.
            String cNums = jo.getString(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.HiNcvxPInQBnG)));
            if (cNums != null) {
                cNums = cNums.substring(1, cNums.length() - 1);
                String[] items = cNums.split(AppConstants.symComma);
                AppConstants.converterOrder = new int[items.length];
                for (int i = 0; i < items.length; i++)
                    AppConstants.converterOrder[i] = Integer.valueOf(items[i].trim());
            } else {
                AppConstants.converterOrder = new int[]{1, 2, 3, 0};
            }

            // Options are saved under the same keys preloadAllVariables reads, so the next launch
            // picks up the restored values.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor ed = pref.edit();
            ed.putString(AppConstants.strPref_downloads_folder, AppConstants.str_PathForDownloads);
            ed.putBoolean(AppConstants.strPref_hd_general, AppConstants.option_hd_general);
            ed.putBoolean(AppConstants.strPref_hd_mobile, AppConstants.option_hd_mobile);
            ed.putBoolean(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.bDdraLJFGmaPs)), AppConstants.option_add_thumbs);
            ed.putBoolean(AppConstants.strPref_suggestions, AppConstants.option_suggestions);
            ed.putBoolean(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.qxqXiuye)), AppConstants.option_use_color_palette);
            ed.putInt(AppConstants.strPref_ad_type, AppConstants.iAd);

            // Preferences get the converter order without brackets, for example "1, 2, 3, 0", the
            // form preloadAllVariables splits directly; the backup file keeps the bracketed form.
            // The two formats have to stay apart because preloadAllVariables does not strip
            // brackets.
            String cn = Arrays.toString(AppConstants.converterOrder);
            cn = cn.substring(1, cn.length() - 1);
            ed.putString(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.HiNcvxPInQBnG)), cn);
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background, so the toast can appear before the file is persisted.
            ed.apply();

            Toast.makeText(context, AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.XOfDJTaaAAurB)), Toast.LENGTH_SHORT).show();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Returns true when pathOfDirectory, after mkdirs, is a readable and writable directory into
     * which a one-byte test file can be written, and false otherwise, including on any exception.
     * The test file name comes from decryptedstr, which is why the context is needed for
     * getString. A failed delete of the test file is only logged and still counts as writable,
     * leaving the file behind.
     */
    static boolean isPathWritable(Context context, String pathOfDirectory) {

        try {
            File folder = new File(pathOfDirectory);
            // mkdirs returns false both when creation fails and when the directory already exists,
            // so its result is ignored and the checks below decide.
            folder.mkdirs();
            if (folder.isDirectory() && folder.canRead() && folder.canWrite()) {
                // write and delete a test file to verify write access
                File testFile = new File(pathOfDirectory + AppConstants.strSlashMark + AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.idsgqIppyG)));
                // Opening the stream creates or truncates the test file; an exception here lands
                // in the catch and gives false.
                FileOutputStream fos = new FileOutputStream(testFile);
                try {
                    fos.write(40);
                    fos.flush();
                } finally {
                    fos.close();
                }
                if (!testFile.delete()) {

                    Log.e(String.valueOf(66), testFile.getAbsolutePath());
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only calls the superclass; no crash reporting or constants are set up here, so registerACRA
     * and preloadAllVariables must be invoked explicitly before anything reads AppConstants.
     */
    @Override
    public void onCreate() {

        super.onCreate();

    }

    /**
     * Sets the host and exception page fields in AppConstants, then gives ACRA a form URI made by
     * joining those two strings directly, with no separator added. Reports carry eight fields:
     * package name, version code, stack trace, brand, build, phone model, product and Android
     * version. preloadAllVariables assigns the same two fields from the same resources, so the
     * order in which the two methods run does not change them.
     */
    public void registerACRA() {

        AppConstants.str_link_to_google_compute_host = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.GvhqPrTzYfKwH));
        AppConstants.str_link_to_google_compute_page_exception = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.zYFCMETYuRBcOm));

        ACRAConfiguration config = new ACRAConfiguration();
        config.setFormUri(AppConstants.str_link_to_google_compute_host + AppConstants.str_link_to_google_compute_page_exception);
        config.setCustomReportContent(new ReportField[]{ReportField.PACKAGE_NAME, ReportField.APP_VERSION_CODE, ReportField.STACK_TRACE, ReportField.BRAND, ReportField.BUILD, ReportField.PHONE_MODEL, ReportField.PRODUCT, ReportField.ANDROID_VERSION});
        // The form URI and report fields are read from config here, so they have to be set before
        // this call.
        ACRA.init(this, config);
    }

    /**
     * Fills AppConstants from string resources and then from SharedPreferences. Order matters: the
     * symbol and mark fields come first because later values are built from symDot,
     * strAmpercentMark, strEquationMark, symBackSlash and strSlashMark, and the storage paths need
     * strSlashMark. getWritablePath does disk I/O and may show a toast, so this must run on a
     * thread that can show a Toast, and an exception at any step stops the method and leaves every
     * later field at its previous value.
     */
    public void preloadAllVariables() {

        /*
        load symbolic characters
         */
        AppConstants.symParantesisNormalOpen = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.sPqLhIREJddpf));
        AppConstants.symParantesisNormalClose = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.NLVcYnRPAG));
        AppConstants.symParantesisSquareOpen = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.iofvFFTD));
        AppConstants.symParantesisSquareClose = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.chCjMaeDPe));
        AppConstants.symVerticalLine = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.nowAKtdSny));
        AppConstants.symPercent = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.dXOJtFjtRxLHos));
        AppConstants.symColon = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.vvuNwNwhiQ));
        AppConstants.symBackSlash = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.GKPtWOFAlVS));
        AppConstants.symUnderLine = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.KZoWRIUpderR));
        AppConstants.symDash = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.WBekGkEnDJpkADB));
        AppConstants.symDot = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.WACmJvxOcnryH));
        AppConstants.symParantesisCurlyOpen = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.rqxwtMkky));
        AppConstants.symParantesisCurlyClose = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.dWthQyTZpBIZHGe));
        AppConstants.symComma = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.ZMzTnpcUoDivSn));
        AppConstants.symHashtag = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.QlfSWsfdPSI));

        /*
        quotation mark, unescaped from its java escape form
         */
        AppConstants.strQuoteMark = StringEscapeUtils.unescapeJava(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.AEVBYNkY)));

        //get characters from defined strings
        AppConstants.strPlusMark = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.DEsgbJIygZ));
        AppConstants.strMinusMark = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.WnUmxUqJIhym));
        AppConstants.strDotMark = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.cRVMPgcmn));
        // unescapeJava turns Java escape sequences into the characters they stand for, while the
        // calls using unescapeXml turn XML character entities into characters, so each field ends
        // up holding its literal form.
        AppConstants.strQuestionMark = StringEscapeUtils.unescapeJava(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.FpGyDspCDw)));
        // strAmpercentMark is set here because strVideoLicenseEqualsCreativeCommon starts with it
        // further down.
        AppConstants.strAmpercentMark = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.pJQzGHosyNKq)));
        AppConstants.strEquationMark = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.aGeDDlgRpC));
        AppConstants.strSlashMark = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.sRUNQsdTlqfSek));

        /*
        define special characters
         */
        AppConstants.symLT = String.valueOf('\u003C');
        // symLT and symGT are built from character escapes rather than resources; stripCDATA uses
        // symLT as the first character of its prefix.
        AppConstants.symGT = String.valueOf('\u003E');
        AppConstants.symExclamation = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.JRwzXWUSXjFM));

        AppConstants.strWhat = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.UgDtHxfQKQoteb));
        AppConstants.strAll = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.VPksCeFchyEEsVv));

        //preload string variables
        AppConstants.strAhref = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.CxOvignQUyHyUd));
        AppConstants.strA = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.sqaXnFxiWjwA));
        AppConstants.strKeyword = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.IhpwFhJrLbY));
        AppConstants.strCURRENTLYRIC = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.DFPxdRhhCEgkret));
        AppConstants.strDivId = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.DzpXNylIDYqUkKX));
        AppConstants.strDiv = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.VzWqjDXjjahakP));
        AppConstants.strRow = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.BNeMfvhSy));
        AppConstants.strLyric_Space = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.cQlRHAiSKFdjRg));
        AppConstants.str_link_for_lyrics_home = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.rzhxdyII));
        AppConstants.str_link_for_lyrics_search = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.idnRoYvGfu));
        AppConstants.strDivClass = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.VOXeaBmKn));

        AppConstants.strAction = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.oExdOIootqL));
        AppConstants.strProgress = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.ovUeQAsWkIH));

        AppConstants.strVideo_id = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.aCYWVWWKPSYGnDb));
        AppConstants.strPath = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.BcWyVujOkHrZ));

        AppConstants.strId = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.UKgxKGog));
        AppConstants.strIsMarket = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.SqqGlMuEzLFexA));
        AppConstants.str_show_on_market = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.bFgmYeSKUxsHrd));
        AppConstants.strP = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.qnrryHQJH));
        AppConstants.strProgressBanned = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.ZMYsyMZfuMBTbd));
        AppConstants.strPackage = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.vnWXfsFlXeKvXP));

        AppConstants.strPn = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.tRfTotklcOQROde));
        AppConstants.strTx = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.NrifZAsVJinf));
        AppConstants.strUrl = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.XrmsOqTC));

        AppConstants.strYoutube = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.rOARdxofE));
        AppConstants.strError = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.sVNeMzPDYbVc));
        AppConstants.strStatus = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.MibCVxQeg));

        AppConstants.strH2 = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.ncgxjiKsjUX));
        AppConstants.strR = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.AxzywvMFwQfH));
        AppConstants.strTs_create = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.PSlHMvttXYDe));
        AppConstants.strServing = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.fMfJywqZQpT));
        AppConstants.strRingtone = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.miGzGjpimpXmxUo));
        AppConstants.strDownloads = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.peHCHLiH));
        AppConstants.strYt3_database = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.nYHGhbWHjEcWJGc));

        AppConstants.strTitle = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.ZzXeopUCrAJbCNC));
        AppConstants.strDate = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.gBMIrCDQFnQWj));
        AppConstants.strPath_video = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.sgPDLrEzOYTQdc));

        AppConstants.strItems = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.JGZLbBhqDCAGa));
        AppConstants.strSnippet = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.yPuquBAEWv));
        AppConstants.strPublishedAt = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.GXCGFoyYGQZVanT));
        AppConstants.strVideoId = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.IPWLQheEcI));
        AppConstants.strDescription = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.YFiNEcKSy));
        AppConstants.strThumbnails = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.IaEJYRWmuaCUGIQ));
        AppConstants.strDefault = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.jWnQBvRNVFpTc));
        AppConstants.strHigh = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.hHlqCAJQD));
        AppConstants.strContentDetails = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.jMxTloWVfbjJGM));
        AppConstants.strStatistics = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.ymBKkdbYKe));
        AppConstants.strLikeCount = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.nLpYtvzPhHPrv));
        AppConstants.strDuration = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.nuGVPrwXBi));
        AppConstants.strViewCount = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.rJIVLygius));
        AppConstants.strDislikeCount = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.OWRHAsaF));

        //preload URLs

        AppConstants.strUser_Agent = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.uJmFugihlqfuAhy));
        AppConstants.str_user_agent = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.xEZpgHXyJNc));
        AppConstants.str_user_agent_post = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.llzmFrDHtnoY));

        AppConstants.str_link_for_loading_batch_info = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.NpVkYnbkm)));
        AppConstants.str_link_to_youtube_video_watch = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.zQAYrcXa));
        AppConstants.str_link_for_youtube_search = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.gCytkNsIXGO)));

        AppConstants.str_link_for_youtube_popular_musics = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.sQSByHbZlWb)));
        AppConstants.str_link_for_youtube_popular_this_week = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.emfsjwwZECKUx)));
        AppConstants.str_link_for_youtube_popular_latest = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.xvzkZEdzORAz)));
        AppConstants.str_link_for_youtube_popular_pop = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.ngytvUxVksFGX)));
        AppConstants.str_link_for_youtube_popular_hiphop = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.LuOAmyXWlSYNfqF)));

        // Both paths sit directly under the external storage root, joined with strSlashMark, which
        // is already set above; str_PathForYT3Config is the file used by createBackupFile and
        // restoreFromBackupFile.
        AppConstants.str_PathForDownloadYT3 = Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.strSlashMark + AesCryptoHelper.getInstance().decryptedstr(getString(R.string.KXkODpQSsGka));
        AppConstants.str_PathForYT3Config = Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.strSlashMark + AesCryptoHelper.getInstance().decryptedstr(getString(R.string.ZnExnIRfWfXFo));

        AppConstants.str_link_to_converter = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.utsWtILbqD));
        // This is the same value that registerACRA assigns, from the same resource.
        AppConstants.str_link_to_google_compute_host = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.GvhqPrTzYfKwH));
        AppConstants.str_link_to_google_compute_page_convert = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.dNJFvAKTI));
        AppConstants.str_link_to_google_compute_page_feedback = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.AjjpIIdbWVjg));

        AppConstants.strT = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.XiBWsrwRfHm));
        AppConstants.str_download_queued = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.vtGEHeILLNKvWoE));
        AppConstants.str_download_failed = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.ttMKGJWwYN));

        // check write access directly and choose another directory if inaccessible
        AppConstants.str_PathForDownloads = getWritablePath();

        AppConstants.strMp3 = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.onpvPWgpUrt));
        AppConstants.strMp4 = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.kdquTNsdoNS));
        AppConstants.str_download_preparing = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.YgbTedcIkkG));
        AppConstants.str_downloading = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.IdzbYRBmSaZni));
        AppConstants.str_downloaded = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.aZopvkzOfq));
        AppConstants.script_base64 = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.oubMKXxL));
        AppConstants.strDownloadServiceYt3 = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.OYbaSJRXVdQqeYI));
        AppConstants.strDownloadServiceYt3Handler = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.RFETZcRlDFvRNq));

        AppConstants.str360p = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.skSznyQYFHRwlF));
        AppConstants.str720p = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.FOwSPlelCG));
        AppConstants.str_link_to_video_link_extractor = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.MQuFxsypAH)));
        AppConstants.strUrl64 = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.rZMeGlXAlFIu));
        AppConstants.str_error_msg_link_extraction_failed = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.oqPFaptHI));

        AppConstants.str_for_mimetype_Audio_Mpeg = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.vywLxzolQgF));
        AppConstants.str_for_mimetype_Video_Mpeg = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.DldJVkjPxle));
        AppConstants.str_for_mimetype_Image_JPEG = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.DcqMWidLttUJh));
        AppConstants.strIdx = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.rRuFWtKF));
        AppConstants.str_searchs = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.eqeOtdMiAST));
        AppConstants.str_downloads = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.mZkchffmo));
        AppConstants.str_download_mp3 = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.ZQqFSFqnzdIq));
        AppConstants.str_play_mp3 = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.waxUdZxAXG));
        AppConstants.str_error_mp3 = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.NvqVhpvHomKXjyq));

        AppConstants.str_fontawesome_name = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.DJPCSxmPUxEgNzf));
        // Throws if the asset named by str_fontawesome_name is missing, which aborts everything
        // loaded after this point.
        AppConstants.awesomeFont = Typeface.createFromAsset(getAssets(), AppConstants.str_fontawesome_name);

        AppConstants.fa_download = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.ZJCoUblMLjH)));
        AppConstants.fa_downloading = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.ppPQzGZhuRIM)));
        AppConstants.fa_queued = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.JobHMEHBTnziO)));

        AppConstants.fa_play = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.UDYlXQeAvAow)));
        AppConstants.fa_pause = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.VSZzbgmocT)));
        AppConstants.fa_stop = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.vXskmGjSmFrDKhB)));
        AppConstants.fa_youtube = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.BWaKMGEWkzA)));
        AppConstants.fa_video = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.XUdVjifbvYKp)));
        AppConstants.fa_music = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.sIuCSXrlHc)));
        AppConstants.fa_delete = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.DrchIbsJT)));
        AppConstants.fa_remove = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.jJbCEZviRvWFKj)));

        AppConstants.fa_str_delete = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.elhoroOLtSZJcv));
        AppConstants.fa_str_cancel = getString(android.R.string.cancel);
        AppConstants.fa_str_mp3 = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.VikaQCCvGffgz));
        AppConstants.fa_str_mp4 = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.BqTEbzCAEmfa));
        AppConstants.fa_str_queued = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.SRBLemsXLBCXYm));
        AppConstants.str_stop = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.rAnuHpnFChLA));

        AppConstants.str_preview = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.fmCqsTir));
        AppConstants.strDisable_suggestions = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.KrOEbiibOhCwu));

        AppConstants.str_link_for_autocomplete_search = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.dfjciMSSvlcz)));
        AppConstants.str_searchview_hint = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.tVyvNvyRdAsqXgo));
        AppConstants.str_link_to_yt3dl = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.uQPpHOWNz));
        AppConstants.strSuggestions = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.FBhjcxHkKAQawgn));
        AppConstants.str_no_app_for_mp3 = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.wpKKeGkYGfSmV));
        AppConstants.str_no_app_for_mp4 = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.qHTLLuvDEZEXye));
        AppConstants.str_new_folder_name = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.KUaVcDGjCHGsQG));

        AppConstants.strPref_hd_general = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.wmTWWHqWOtmnpr));
        AppConstants.strPref_hd_mobile = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.CiYbsQuHtt));
        AppConstants.strPref_suggestions = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.WWRrZOHMbwBAQFh));
        AppConstants.strPref_downloads_folder = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.MoIgyvINaADfepw));

        AppConstants.strAccept = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.KRmUzYQdBwOTUfW));
        AppConstants.strAsterixSlashAsterix = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.SCPBunKrBWytllX));
        AppConstants.strMb = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.oyUUKXJeQgxmQUW));
        AppConstants.strReady = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.ubuuqVilHMBYc));
        AppConstants.strGET = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.PZTlhQriBgV));
        AppConstants.strType = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.FIYmbkRjlKOCb));
        AppConstants.strText = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.oyDluLRyKP));
        AppConstants.strUTF8 = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.WiebVkRyZrGYEv));

        AppConstants.strLan = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.ULRCzNnwpOHZa));
        AppConstants.strPOST = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.NJaIGequl));

        AppConstants.strPref_last_update_check = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.KPtrVjADTTCV));
        AppConstants.str_link_to_google_appengine_updater = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.QspcvgOFxNZi));
        AppConstants.strVer = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.RXFaIfpEXzFu));
        AppConstants.strVersion = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.gljCFrnL));
        AppConstants.strI = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.AUKYktsXha));
        AppConstants.strTi = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.XZAwqvVtkzUpz));
        AppConstants.strPref_dont_show_ad_id = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.fdDksoqrzXplxo));
        AppConstants.strBanned_service_constructor = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.riXHQluxZfBK));
        AppConstants.strPref_last_update_response = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.fGdiGhIwltArnK));
        AppConstants.strPref_ad_type = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.lYtUFvoNzsZlQoW));
        AppConstants.strAd = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.IwnauMnWHRgvOmR));


        AppConstants.str_link_to_google_compute_page_exception = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.zYFCMETYuRBcOm));

        AppConstants.strQ = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.tZcaIDYr));
        AppConstants.strF = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.jxnasrnwPTa));
        AppConstants.strL = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.jmEUPSvXFVnqz));
        AppConstants.strResourceId = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.pFTkWjCEbwAriDV));
        AppConstants.str_search_predefined_popular_songs = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.AdpTAbxFz));
        AppConstants.str_search_predefined_popular_this_week = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.mgxCaWfUXKwAQW));
        AppConstants.str_search_predefined_popular_latest = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.FKUcewdZ));
        AppConstants.str_search_predefined_popular_pop = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.hXdTNMCDt));
        AppConstants.str_search_predefined_popular_hiphop = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.QIPsOxTQI));

        AppConstants.strNextPageToken = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.oyjobaAyUi));
        AppConstants.strPageToken = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.wcwwcSATIyyhO));
        AppConstants.str_for_mimetype_Text_Plain = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.VtwRPfui));
        AppConstants.fa_str_listen = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.esIUVieA));
        AppConstants.fa_str_watch = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.uAJitiryvSon));
        AppConstants.str_link_to_updater = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.wauWTDkQxQs));
        AppConstants.str_link_to_converter_engine_2_api = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.wIKQYIybuXelAAH)));
        AppConstants.str_link_to_converter_engine_3_fetch = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.UHWutbIC)));
        AppConstants.strToken = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.lGeljsYV));

        AppConstants.strPurpose = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.QpCeKxpHhmiI));
        AppConstants.strSearch = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.BWkvxsvSj));
        AppConstants.strQuery = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.jHUMNnOzpCvN));
        AppConstants.strVideos = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.JoVxcvUI));
        AppConstants.strGetMore = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.btvXXzuAEtf));
        AppConstants.strV = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.CslbuJsv));
        AppConstants.strLinks = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.TPiiNzOmpJwoXY));
        AppConstants.strLink = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.EhsAkstgQCq));
        AppConstants.strAudio = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.JMwbVueERmBFFcX));
        AppConstants.strExtension = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.bUWzWJCVmS));
        AppConstants.strM4a = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.rmrbTPIB));
        AppConstants.strBitrate = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.nBKvLHpxGzuAd));
        AppConstants.strContact = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.jZWRCEGceFf));
        // The suffix is symDot followed by a resource value, so symDot must already be set, which
        // the symbol block above ensures.
        AppConstants.str_suffix_provider = AppConstants.symDot + AesCryptoHelper.getInstance().decryptedstr(getString(R.string.dmHGElmvH));
        AppConstants.fa_str_yt = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.bTeLOUqD));
        // Assembled as strAmpercentMark, a key, strEquationMark and a value, the shape of one
        // extra query parameter appended to a URL; all three marks are set earlier in this method.
        AppConstants.strVideoLicenseEqualsCreativeCommon = AppConstants.strAmpercentMark + AesCryptoHelper.getInstance().decryptedstr(getString(R.string.cmFyrJtNyDh)) + AppConstants.strEquationMark + AesCryptoHelper.getInstance().decryptedstr(getString(R.string.UmRXuOQGltj));
        AppConstants.strUTC = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.NcfMNOjHIXfS));

        //DateFormat
        AppConstants.str_DateFormatYoutube = StringEscapeUtils.unescapeJava(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.KzxhVVcDKmegpjs)));


        AppConstants.str_pushitem = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.zWcLmotsU));
        AppConstants.str_converter_parameters = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.vYSQeGgTB)));
        AppConstants.str_iteminfo = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.YrTQbDpexy));
        AppConstants.str_converter_parameters2 = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.RYlPzKJFfq)));

        AppConstants.str_getvideo = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.dilgatUHYAgHxdl));
        AppConstants.str3A = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.dQChYOUtelLk));
        AppConstants.strLocation = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.tXmjJQLadeRL));
        // replace removes every occurrence of symBackSlash, so no such character survives in
        // either part.
        AppConstants.str_scriptline_part1 = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.KyInaPYbHoDP)).replace(AppConstants.symBackSlash, "");
        AppConstants.str_scriptline_part2 = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.eHmBkoWM)).replace(AppConstants.symBackSlash, "");
        AppConstants.strSandeepDemoScript = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.myuKNTuCg));

        AppConstants.strN = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.miyTTiAmhJn));
        AppConstants.strE = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.TCURybsWSSSGaTd));
        // Each doubled symBackSlash becomes a single one, scanning left to right without overlap,
        // so four in a row become two.
        AppConstants.strPatternDuration = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.pRooIQknza)).replace((AppConstants.symBackSlash + AppConstants.symBackSlash), AppConstants.symBackSlash);
        AppConstants.strS = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.gEJDVIuurfCNMX));
        AppConstants.str_converters = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.rQiPDFjy));
        AppConstants.strFt = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.zCnyRzCqVFH));
        AppConstants.strFeat = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.thheYymzqZc));

        AppConstants.str_link_for_lyrics_musixmatch = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.ZJPMiezc));
        AppConstants.strMain = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.hFZpPlbNoW));
        AppConstants.strClass = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.bzpELIRFxH));
        AppConstants.strLi = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.HABynttrXhpnyt));
        AppConstants.strPanel = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.vlzYMKQyWYMO));
        AppConstants.strHref = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.icXcOeySEAOfE));

        AppConstants.strMxm_lyrics__content = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.vxsogIccRYFy));
        AppConstants.strLyrics = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.eLOcsQLq));

        AppConstants.strFreeMusicArchive = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.UHezWCfiTyN));
        AppConstants.strFree = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.gQWCPGkequXerQ));

        AppConstants.strHEAD = AesCryptoHelper.getInstance().decryptedstr(getString(R.string.hMbdMuoHcvylTs));

        // The status drawables use only fixed colors and do not depend on any field loaded above.
        initStatusDrawables();

        AppConstants.dbQueryCreateTable = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.mxCDnsZaKyDLvy)));
        AppConstants.dbQuerySelectSong = StringEscapeUtils.unescapeXml(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.hCvLHGWkuKs)));

        // Saved preferences override the values computed above: the folder from getWritablePath
        // serves only as the default, and the other options fall back to the literal defaults
        // given here when their keys are absent.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        AppConstants.str_PathForDownloads = pref.getString(AppConstants.strPref_downloads_folder, AppConstants.str_PathForDownloads);
        AppConstants.option_hd_general = pref.getBoolean(AppConstants.strPref_hd_general, true);
        AppConstants.option_hd_mobile = pref.getBoolean(AppConstants.strPref_hd_mobile, false);
        AppConstants.option_add_thumbs = pref.getBoolean(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.bDdraLJFGmaPs)), false);
        AppConstants.option_suggestions = pref.getBoolean(AppConstants.strPref_suggestions, true);
        AppConstants.option_use_color_palette = pref.getBoolean(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.qxqXiuye)), false);
        // option_status is read from preferences but is neither stored in the backup file nor
        // written by restoreFromBackupFile.
        AppConstants.option_status = pref.getBoolean(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.cYeZezVaBmUXwYL)), false);
        AppConstants.iAd = pref.getInt(AppConstants.strPref_ad_type, 1);
        // Preferences hold the converter order without brackets, for example "1, 2, 3, 0", as
        // restoreFromBackupFile saves it; each piece split on symComma is trimmed and parsed. A
        // stored value that still had brackets, or an empty string, makes Integer.valueOf throw
        // NumberFormatException, which nothing here catches.
        String cNums = pref.getString(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.HiNcvxPInQBnG)), null);
        if (cNums != null) {
            String[] items = cNums.split(AppConstants.symComma);
            AppConstants.converterOrder = new int[items.length];
            for (int i = 0; i < items.length; i++)
                AppConstants.converterOrder[i] = Integer.valueOf(items[i].trim());
        } else {
            // Used only when the key is absent; restoreFromBackupFile has the same fallback.
            AppConstants.converterOrder = new int[]{1, 2, 3, 0};
        }
    }

    /**
     * Tries the folder named by the resource under external storage, then the same name under the
     * app's internal files directory, and returns the first one isPathWritable accepts; both
     * checks create the directory and write a test file. When neither works it shows a toast and
     * returns an empty string, which preloadAllVariables then keeps unless a saved preference
     * replaces it.
     */
    private String getWritablePath() {

        String str_path = Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.strSlashMark + AesCryptoHelper.getInstance().decryptedstr(getString(R.string.jJmhrLdu));
        if (!isPathWritable(this, str_path)) {
            str_path = getFilesDir().getPath() + AppConstants.strSlashMark + AesCryptoHelper.getInstance().decryptedstr(getString(R.string.jJmhrLdu));
            if (!isPathWritable(this, str_path)) {
                Toast.makeText(this, "Cannot find writable storage", Toast.LENGTH_SHORT).show();
                str_path = "";
            }
        }
        return str_path;
    }

    /**
     * Builds the four status drawables as single instances stored in AppConstants, so any view
     * given one of them holds that same object, not a copy. Each is a rectangle whose radii array
     * lists x and y radii for top-left, top-right, bottom-right and bottom-left in that order; {2,
     * 2, 2, 2, 0, 0, 0, 0} rounds only the two top corners by 2 px.
     */
    private void initStatusDrawables() {

        //create and insert drawables
        GradientDrawable drwNatural = new GradientDrawable();
        drwNatural.setShape(GradientDrawable.RECTANGLE);
        float[] radNatural = {2, 2, 2, 2, 0, 0, 0, 0};
        drwNatural.setCornerRadii(radNatural);
        // Color.argb takes alpha first; an alpha of 0xFF makes the natural, fail and success fills
        // fully opaque.
        drwNatural.setColor(Color.argb(0xFF, 0xE0, 0xE0, 0xE0));
        AppConstants.drwStatusNatural = drwNatural;

        GradientDrawable drwFail = new GradientDrawable();
        drwFail.setShape(GradientDrawable.RECTANGLE);
        float[] radFail = {2, 2, 2, 2, 0, 0, 0, 0};
        drwFail.setCornerRadii(radFail);
        drwFail.setColor(Color.argb(0xFF, 0xEF, 0x53, 0x50));
        AppConstants.drwStatusFail = drwFail;

        GradientDrawable drwSuccess = new GradientDrawable();
        drwSuccess.setShape(GradientDrawable.RECTANGLE);
        float[] radSuccess = {2, 2, 2, 2, 0, 0, 0, 0};
        drwSuccess.setCornerRadii(radSuccess);
        drwSuccess.setColor(Color.argb(0xFF, 0x66, 0xBB, 0x6A));
        AppConstants.drwStatusSuccess = drwSuccess;

        GradientDrawable drwWorking1 = new GradientDrawable();
        drwWorking1.setShape(GradientDrawable.RECTANGLE);
        float[] radWorking1 = {2, 2, 2, 2, 0, 0, 0, 0};
        drwWorking1.setCornerRadii(radWorking1);
        drwWorking1.setColor(Color.argb(0xFF, 0xFF, 0xEE, 0x58));

        GradientDrawable drwWorking2 = new GradientDrawable();
        drwWorking2.setShape(GradientDrawable.RECTANGLE);
        float[] radWorking2 = {2, 2, 2, 2, 0, 0, 0, 0};
        drwWorking2.setCornerRadii(radWorking2);
        // An alpha of 0x00 makes this frame fully transparent, so alternating it with the first
        // frame makes the indicator blink.
        drwWorking2.setColor(Color.argb(0x00, 0x00, 0x00, 0x00));

        // Two frames of 200 ms each give a 400 ms cycle; AnimationDrawable loops by default, and
        // the frames only advance once the animation is started.
        AppConstants.drwStatusWorking = new AnimationDrawable();
        AppConstants.drwStatusWorking.addFrame(drwWorking1, 200);
        AppConstants.drwStatusWorking.addFrame(drwWorking2, 200);
    }
}

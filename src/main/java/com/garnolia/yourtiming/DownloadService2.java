/*
 * Downloads one file over HTTP on the IntentService worker thread, saves it to a fixed path, and
 * reports each stage as a local broadcast carrying an action code under strAction and a percent
 * under strProgress. onHandleIntent makes up to three calls to download. Any exception ends that
 * attempt and sends either the retry code or FAILED. download first sends STARTED, follows at most
 * one redirect, and streams the body in 1 KB chunks, sending UPDATE_PROGRESS whenever the percent
 * changes. It ends by sending FINISHED at 100.
 */
package com.garnolia.yourtiming;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService2 extends IntentService {

    /**
     * Sent after a failed attempt while attempts remain; receivers of the shared action string
     * still get it, even though the constant is private.
     */
    private static final int FAILED_WILL_RETRY = 7322;

    public static final int FAILED = 7333;
    public static final int UPDATE_PROGRESS = 7344;
    public static final int FINISHED = 7361;
    public static final int STARTED = 7366;

    private int numberOfRetry = 0;

    public DownloadService2() {
        super(AppConstants.strBanned_service_constructor);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final int NUM_MAX_RETRIES = 3;
        // Reset per intent, because the IntentService handles queued intents one after another on
        // the same instance, so each intent gets three fresh attempts.
        numberOfRetry = 0;
        while (numberOfRetry < NUM_MAX_RETRIES) {
            try {
                download();
                break;
            } catch (Exception e) {
                numberOfRetry++;
                Intent in = new Intent(AppConstants.strProgressBanned);
                // After the first failure numberOfRetry is 1, which is below 3, so the retry code
                // is sent; after the third failure it is 3, so FAILED is sent and the loop ends.
                in.putExtra(AppConstants.strAction, numberOfRetry < NUM_MAX_RETRIES ? FAILED_WILL_RETRY : FAILED);
                in.putExtra(AppConstants.strProgress, 0);
                LocalBroadcastManager.getInstance(this).sendBroadcast(in);
                e.printStackTrace();
            }
        }
    }

    private void download() throws IOException {
        Intent in = new Intent(AppConstants.strProgressBanned);
        in.putExtra(AppConstants.strAction, STARTED);
        in.putExtra(AppConstants.strProgress, 0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);

        // A malformed result throws MalformedURLException, an IOException, which the retry loop
        // counts as a failed attempt.
        URL url = new URL(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.OkwjYFaDB)));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);

        boolean redirect = false;

        // 301, 302 and 303 are followed as redirects
        int status = connection.getResponseCode();
        // HttpURLConnection follows redirects itself only within one protocol by default, so a 3xx
        // seen here is handled manually for one hop; a second redirect is read as the final
        // response.
        if ((status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM
                || status == HttpURLConnection.HTTP_SEE_OTHER)) redirect = true;

        if (redirect) {
            // get redirect url from the location header field
            String newUrl = connection.getHeaderField(AppConstants.strLocation);

            // open the new connection again
            URL redirectUrl = new URL(newUrl);
            // With no Location header, new URL(null) throws MalformedURLException and the attempt
            // fails.
            connection = (HttpURLConnection) redirectUrl.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
        }

        connection.connect();
        // Returns -1 when the length is unknown or too large for an int, which keeps the computed
        // percent at 0.
        int fileLength = connection.getContentLength();

        InputStream input = new BufferedInputStream(connection.getInputStream());
        File file = new File(AppConstants.str_PathForDownloadYT3);
        // FileOutputStream truncates the file, so each retry rewrites it from the first byte.
        OutputStream output = new FileOutputStream(file);

        byte data[] = new byte[1024];
        long total = 0;
        int count;

        int progressTmp = -1;
        // This value never changes, so the threshold test below passes for every non-negative
        // percent and each percent change is broadcast.
        int progressBroadcastTmp = -50;
        while ((count = input.read(data)) != -1) {
            total += count;
            // total is a long, so total * 100 is computed in long before the division; for a
            // 2048-byte file, 1024 bytes read gives 1024 * 100 / 2048 = 50.
            int progress = fileLength > 0 ? (int) (total * 100 / fileLength) : 0;
            if (progressTmp != progress) {
                if (progressBroadcastTmp <= progress - 1) {
                    Intent i = new Intent(AppConstants.strProgressBanned);
                    i.putExtra(AppConstants.strAction, UPDATE_PROGRESS);
                    i.putExtra(AppConstants.strProgress, progress);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(i);
                }
                progressTmp = progress;
            }

            output.write(data, 0, count);
        }

        output.flush();
        output.close();
        input.close();

        // Reports 100 even when the length was unknown and progress stayed at 0.
        Intent i = new Intent(AppConstants.strProgressBanned);
        i.putExtra(AppConstants.strAction, FINISHED);
        i.putExtra(AppConstants.strProgress, 100);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }
}

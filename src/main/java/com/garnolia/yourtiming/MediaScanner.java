package com.garnolia.yourtiming;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Hands a finished file to the system media scanner, so music and video apps list it.
 */
class MediaScanner {
    MediaScanner(Context context, File file) {
        // With no mime type given, the scanner works out the type from the file, and no callback
        // is wanted.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}

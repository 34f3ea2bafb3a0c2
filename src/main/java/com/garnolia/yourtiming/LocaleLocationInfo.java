package com.garnolia.yourtiming;

import android.content.Context;

/**
 * The device's language, sent with feedback, and the tester flag that switches the search screen
 * to its tester mode; nothing in the app sets the flag.
 */
class LocaleLocationInfo {
    private static LocaleLocationInfo mInstance = null;

    final String language;
    boolean isTester = false;

    private LocaleLocationInfo(Context ctx) {
        language = ctx.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * The first caller's context fixes the language; later calls ignore their context, so a locale
     * change while running is not seen.
     */
    static synchronized LocaleLocationInfo getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new LocaleLocationInfo(ctx);
        }
        return mInstance;
    }
}

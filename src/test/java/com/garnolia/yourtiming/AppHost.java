package com.garnolia.yourtiming;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app with its strings loaded as MainActivity loads them, MainActivity
 * started by its launcher intent, waiting for background work, and recorded broadcasts.
 */
final class AppHost {
    private AppHost() {
    }

    static YourTimingApplication loadedApp() {
        YourTimingApplication app = (YourTimingApplication) RuntimeEnvironment.getApplication();
        // Must run before a test reads AppConstants, just as MainActivity does in onCreate.
        app.preloadAllVariables();
        return app;
    }

    /**
     * Created, started and resumed; the first layout, where the downloads page stops on its
     * hidden table SQL (README), is left out.
     */
    static MainActivity startMain() {
        // The launcher intent gives the activity the same start it gets from the home screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.garnolia.yourtiming");
        return Robolectric.buildActivity(MainActivity.class, launch).create().start().resume().get();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls for up to 30 s and runs queued main-thread work each round, since AsyncTask
        // results are posted to the main looper.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(10);
        }
    }

    static List<Intent> record(String action) {
        final List<Intent> got = new ArrayList<>();
        // The receiver is never unregistered; it records until the test ends.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }
}

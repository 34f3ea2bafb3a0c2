package com.garnolia.yourtiming;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn test -Dtest=StartApp): Robolectric, the app's host here, starts
 * MainActivity through its launcher intent, makes it visible and prints what it shows, or the
 * exception where the start stops.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // Printing the intent shows "null" when the manifest gives the package no launcher entry,
        // and the start then goes on with that null intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.garnolia.yourtiming");
        System.out.println("launch intent: " + launch);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            // Runs the work posted to the main looper during setup, so the tree printed below is
            // the one shown after it.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("shown: " + activity.getTitle());
            print(activity.getWindow().getDecorView(), "");
        } catch (Throwable e) {
            System.out.println("the start stopped:");
            e.printStackTrace(System.out);
        }
    }

    private static void print(View v, String indent) {
        // A hidden or gone view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE)
            return;
        System.out.println(indent + v.getClass().getSimpleName() + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}

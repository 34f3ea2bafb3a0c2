/*
 * Wraps AppBarLayout so that restoring saved view state cannot crash the hierarchy. A null state
 * skips the superclass restore entirely. Any Exception or Error thrown while restoring is printed
 * and swallowed, so the bar keeps whatever state it already had.
 */
package com.garnolia.yourtiming;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

public class SafeAppBarLayout extends AppBarLayout {
    public SafeAppBarLayout(Context context) {
        super(context);
    }

    public SafeAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state != null) {
            try {
                // a Bundle is read with this class's loader; any failure is only logged
                if (state instanceof Bundle)
                    ((Bundle) state).setClassLoader(getClass().getClassLoader());
                super.onRestoreInstanceState(state);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error er) {
                er.printStackTrace();
            }
        }
    }
}

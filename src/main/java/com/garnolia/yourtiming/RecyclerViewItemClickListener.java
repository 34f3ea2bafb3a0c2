/*
 * Callback for a list row's click and long click, given the row's position.
 */
package com.garnolia.yourtiming;

import android.view.View;

interface RecyclerViewItemClickListener {
    void recyclerViewItemClicked(View v, int position);

    boolean recyclerViewItemLongClicked(View v, int position);
}

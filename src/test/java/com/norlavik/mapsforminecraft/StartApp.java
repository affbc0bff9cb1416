/*
 * Starts MainActivity and waits, for at most 200 rounds of 50 ms (about ten seconds), until the
 * list adapter has items. It then prints the toolbar title and one line per adapter position,
 * built by binding a fresh view holder.
 */
package com.norlavik.mapsforminecraft;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example (stubs/start), kept out of the test suite: runs MainActivity against the feed
 * named by -Dfeed.url and prints what the list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle);
        // Sleeping gives work on other threads time, and idling then runs whatever was posted to
        // the main looper. If nothing arrives, only the title is printed.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row is created with view type 0 and bound by hand, without laying out the
            // RecyclerView, so rows off screen are printed too.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            System.out.println("  " + ((TextView) row.itemView.findViewById(R.id.artistName)).getText()
                    + " | " + ((TextView) row.itemView.findViewById(R.id.artistGenre)).getText()
                    + (row.itemView.findViewById(R.id.new_r).getVisibility() == View.VISIBLE ? " | new" : ""));
        }
    }
}

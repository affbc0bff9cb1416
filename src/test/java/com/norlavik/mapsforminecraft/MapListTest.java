/*
 * Robolectric tests of MainActivity's map list: loading the feed, falling back to cached data when
 * the server fails, pull-to-refresh, the category spinner, name search and the new-maps mode. The
 * App helpers set what the feed serves (serve, feed, status), start the activity and read the
 * visible rows. As the assertions show, a row is a map's name, followed by " new" for maps marked
 * new. Results that arrive later are awaited with App.waitFor.
 */
package com.norlavik.mapsforminecraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;

import com.mikepenz.materialdrawer.R.id;
import com.norlavik.mapsforminecraft.fragments.ArtistsFragment;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MapListTest {

    @Test
    public void launchShowsTheFeedLastEntryFirstAndSkipsAMalformedEntry() {
        // Three entries: Castle (id 1), a malformed one whose id is the string "two", and Temple
        // (id 3, new). The expected rows are the last entry first, with the malformed one dropped:
        // "Temple new", "Castle".
        App.serve("[" + App.map(1, "Castle", "Adventure", false) + ",{\"id\":\"two\",\"name\":\"Broken\"},"
                + App.map(3, "Temple", "Adventure", true) + "]");
        MainActivity activity = App.launch(null).get();

        assertEquals(Arrays.asList("Temple new", "Castle"), App.rows(activity));
        assertEquals("Maps", title(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.spinner_nav).getVisibility());
        assertTrue(activity.findViewById(R.id.fab).isShown());
        // The drawer layout's id comes from the material drawer library's R class.
        assertTrue(activity.findViewById(id.material_drawer_layout) instanceof DrawerLayout);
        // The progress bar is hidden once the load has finished.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void offlineLaunchRebuildsTheListFromVolleysCache() {
        // A first, successful launch lets the feed response be cached; status 500 then makes the
        // feed answer with an error.
        App.launch().get().finish();
        App.status = 500;
        MainActivity offline = App.launch(null).get();

        // All six maps come back although the server errors, and the progress bar still stops.
        assertEquals(6, App.rows(offline).size());
        assertEquals(View.GONE, offline.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void pullToRefreshReloadsTheFeedIntoTheChosenCategoryAndSearch() {
        MainActivity activity = App.launch().get();
        ((Spinner) activity.findViewById(R.id.spinner_nav)).setSelection(1); // Adventure
        App.waitFor(() -> App.rows(activity).size() == 2);
        // The new feed holds one Adventure map and one PvP map, and Adventure stays selected
        // across the refresh, so only Fresh should show.
        App.feed = "[" + App.map(9, "Fresh", "Adventure", false) + "," + App.map(10, "Frost", "PvP", false) + "]";

        App.pullToRefresh(activity);
        App.waitFor(() -> App.rows(activity).equals(Collections.singletonList("Fresh")));

        // With search open on "fr", refreshing to a PvP-only feed shows Frozen although Adventure
        // is selected, so the query rather than the category decides the rows.
        activity.findViewById(R.id.fab).performClick();
        searchView(activity).setQuery("fr", false);
        App.feed = "[" + App.map(11, "Frozen", "PvP", false) + "]";
        App.pullToRefresh(activity);
        App.waitFor(() -> App.rows(activity).equals(Collections.singletonList("Frozen")));
    }

    @Test
    public void aFailedLoadWithoutCacheOrAFailedRefreshStopsTheirIndicators() {
        App.serve(App.sixMaps());
        App.status = 500;
        // Nothing is cached and the feed errors, yet the progress bar must still hide and the
        // refresh indicator stop, leaving an empty list.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        SwipeRefreshLayout swipe = App.pullToRefresh(activity);
        App.waitFor(() -> !swipe.isRefreshing());
        assertTrue(App.rows(activity).isEmpty());
    }

    @Test
    public void categoryShowsOnlyItsMapsAndAllShowsAll() {
        MainActivity activity = App.launch().get();
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_nav);

        // Index 1 is Adventure and shows its two maps, last entry first; index 0 brings all six
        // back.
        spinner.setSelection(1); // Adventure
        App.waitFor(() -> App.rows(activity).size() == 2);
        assertEquals(Arrays.asList("Temple", "Castle"), App.rows(activity));

        spinner.setSelection(0);
        App.waitFor(() -> App.rows(activity).size() == 6);
    }

    @Test
    public void searchFiltersAllMapsByNameAndClosingRestoresTheCategory() {
        MainActivity activity = App.launch().get();
        ((Spinner) activity.findViewById(R.id.spinner_nav)).setSelection(1);
        App.waitFor(() -> App.rows(activity).size() == 2);

        // The search button expands the search view. Matching ignores case and spans every
        // category, not just Adventure: "LA" finds Island and Lava, and "zzz" leaves the list
        // empty.
        activity.findViewById(R.id.fab).performClick();
        SearchView search = searchView(activity);
        assertFalse(search.isIconified());
        search.setQuery("LA", false);
        assertEquals(Arrays.asList("Island new", "Lava new"), App.rows(activity));
        search.setQuery("zzz", false);
        assertEquals(Collections.emptyList(), App.rows(activity));

        // The first back press only closes search and restores the Adventure rows; the second one
        // finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(search.isIconified());
        assertEquals(Arrays.asList("Temple", "Castle"), App.rows(activity));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newMapsIntentOpensOnTheNewList() {
        App.serve(App.sixMaps());
        // The intent_new_skin extra starts the new-maps mode: only maps marked new are listed,
        // under the title "New maps".
        MainActivity activity = App.launch(new Intent().putExtra("intent_new_skin", true)).get();

        App.waitFor(() -> App.rows(activity).size() == 2);
        assertEquals(Arrays.asList("Island new", "Lava new"), App.rows(activity));
        assertEquals("New maps", title(activity));
    }

    @Test
    public void recreationKeepsTheListModeAndTheMapsWithoutReloading() {
        App.serve(App.sixMaps());
        ActivityController<MainActivity> controller = App.launch(new Intent().putExtra("intent_new_skin", true));
        App.waitFor(() -> App.rows(controller.get()).size() == 2);
        // With the feed failing from here on, the rows after recreate cannot come from a fresh
        // successful load. The mode, the two new maps and the full six-map data list must all
        // remain.
        App.status = 500;

        controller.recreate();

        assertEquals("New maps", title(controller.get()));
        assertEquals(Arrays.asList("Island new", "Lava new"), App.rows(controller.get()));
        assertEquals(6, App.list(controller.get()).getDataList().size());
    }

    private static String title(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * The search view is the action view of the toolbar's search menu item, so the menu must
     * already be inflated.
     */
    static SearchView searchView(MainActivity activity) {
        return (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
    }
}

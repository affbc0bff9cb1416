/*
 * Robolectric tests of the heart button on list rows and of the navigation drawer. Favourites land
 * in the SqlSkinFavorite table, which favourites reads back with an ActiveAndroid select. The
 * drawer switches between all maps, favourites and new maps, and shows count badges when it opens.
 * It can also open the about dialog or close the app. Drawer items are addressed by adapter
 * position, opened without animation, and clicked through their item views.
 */
package com.norlavik.mapsforminecraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.mikepenz.materialdrawer.R.id;
import com.norlavik.mapsforminecraft.ormmodels.SqlSkinFavorite;
import com.norlavik.mapsforminecraft.smallbang.SmallBang;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouritesAndDrawerTest {

    @Test
    public void heartSavesTheMapAsFavouriteAndASecondTapRemovesIt() {
        MainActivity activity = App.launch().get();
        // Row 1 is Island, id 5.
        View heart = App.row(activity, 1).findViewById(R.id.faroviteButton);

        heart.performClick();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The tap attaches a SmallBang overlay as the content frame's last child, and the overlay
        // leaves once its animation ends.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof SmallBang);
        App.waitFor(() -> !(content.getChildAt(content.getChildCount() - 1) instanceof SmallBang));
        assertEquals(Collections.singletonList(5), favourites());
        assertEquals("favorite_b", App.row(activity, 1).findViewById(R.id.faroviteButton).getTag());

        // The second tap goes to the same view, which now holds the favourite tag, and takes the
        // row out of the table.
        heart.performClick();
        assertEquals(Collections.emptyList(), favourites());
        assertEquals("notfavorite_b", heart.getTag());
    }

    @Test
    public void drawerSwitchesListsAndShowsCountsOnOpening() {
        MainActivity activity = App.launch().get();

        // Position 3 is the favourites list; with none saved it toasts, shows no rows and sets the
        // Favorites title.
        clickDrawerItem(activity, 3);
        assertEquals("doesn't have favorites maps", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), App.rows(activity));
        assertEquals("Favorites", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());

        clickDrawerItem(activity, 4);
        // Position 4 lists only maps whose new flag is true, Island then Lava in list order;
        // Temple has no flag and is left out.
        assertEquals(Arrays.asList("Island new", "Lava new"), App.rows(activity));

        clickDrawerItem(activity, 1);
        // Back on all maps, rows 0 and 1 are Redstone and Island, so both become favourites.
        App.row(activity, 0).findViewById(R.id.faroviteButton).performClick();
        App.row(activity, 1).findViewById(R.id.faroviteButton).performClick();
        // Badges at positions 1, 3 and 4: six maps in all, two favourites, two new.
        assertEquals(Arrays.asList("6", "2", "2"), badges(openDrawer(activity)));
        clickDrawerItem(activity, 3);
        assertEquals(Arrays.asList("Redstone", "Island new"), App.rows(activity));

        clickDrawerItem(activity, 5);
        // Position 5 opens the about dialog under the tag about.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("about"));

        // Position 7 finishes the activity.
        clickDrawerItem(activity, 7);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newAndFavouriteListsAtTheirEdges() {
        App.serve("[" + App.map(1, "Castle", "Adventure", false) + "]");
        MainActivity activity = App.launch(null).get();
        // A favourite whose id 42 matches no map in the feed.
        SqlSkinFavorite gone = new SqlSkinFavorite();
        gone.skin = 42;
        gone.save();

        clickDrawerItem(activity, 4);
        assertEquals("doesn't have new maps", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), App.rows(activity));

        ShadowToast.reset();
        clickDrawerItem(activity, 3);
        assertEquals(Collections.emptyList(), App.rows(activity));
        // With only that unmatched favourite the list is empty but, unlike an empty table, no
        // toast shows.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoFeedAndNoCacheEveryListStaysEmpty() {
        App.serve("[]");
        // With status 500 the feed request fails, so no map data arrives.
        App.status = 500;
        int before = App.feedRequests;
        // Built directly instead of through App.launch, whose wait for rows would time out; a rise
        // in the request count shows the app did ask for the feed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.waitFor(() -> App.feedRequests > before);

        ((Spinner) activity.findViewById(R.id.spinner_nav)).setSelection(1);
        App.idle();
        assertEquals(Collections.emptyList(), App.rows(activity));
        clickDrawerItem(activity, 4);
        assertEquals("doesn't have new maps", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), App.rows(activity));
    }

    static List<Integer> favourites() {
        List<Integer> ids = new ArrayList<>();
        for (Object row : new Select().from(SqlSkinFavorite.class).execute()) {
            ids.add(((SqlSkinFavorite) row).skin);
        }
        return ids;
    }

    private static RecyclerView openDrawer(MainActivity activity) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(id.material_drawer_layout);
        // Robolectric does not draw, so the drawer's slide never runs: it is moved without one.
        drawer.closeDrawer(GravityCompat.START, false);
        drawer.openDrawer(GravityCompat.START, false);
        App.idle();
        return (RecyclerView) activity.findViewById(id.material_drawer_recycler_view);
    }

    private static List<String> badges(RecyclerView items) {
        List<String> badges = new ArrayList<>();
        // Positions 1, 3 and 4 are the all-maps, favourites and new-maps entries, as the clicks
        // above use them.
        for (int position : new int[]{1, 3, 4}) {
            View item = items.findViewHolderForAdapterPosition(position).itemView;
            badges.add(((TextView) item.findViewById(id.material_drawer_badge)).getText().toString());
        }
        return badges;
    }

    static void clickDrawerItem(MainActivity activity, int position) {
        // Idling lets the click's work finish before the caller checks the list, toasts or
        // fragments.
        openDrawer(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        App.idle();
    }
}

/*
 * Robolectric tests of small rules. They cover how a feed entry becomes a ParseJsonModel, that an
 * empty feed keeps the current list, and a Parcel round trip. They also check Russian plural
 * endings, Randomer's range, and the screen, angle and network helpers. The feed tests go through
 * the running app; the others call the helpers directly.
 */
package com.norlavik.mapsforminecraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.util.DisplayMetrics;

import com.norlavik.mapsforminecraft.minecraftskinrender.Utils;
import com.norlavik.mapsforminecraft.models.ParseJsonModel;
import com.norlavik.mapsforminecraft.utils.ConvertNumbers;
import com.norlavik.mapsforminecraft.utils.NetworkStatusChecker;
import com.norlavik.mapsforminecraft.utils.Randomer;
import com.norlavik.mapsforminecraft.utils.getScreenXY;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void feedEntriesKeepImageUrlsInKeyOrderAndReadAMissingNewAsFalse() {
        // Image URLs come as objects keyed url0, url2, url9 and url10, split over two objects and
        // out of order. The test expects a, b, c by key number, and no x from url10. The entry has
        // no new and no desc field.
        App.serve("[{\"id\":7,\"name\":\"Gaps\",\"category\":\"PvP\",\"rating\":3.5,\"url\":\"z\",\"urls\":"
                + "[{\"url2\":\"b\",\"url10\":\"x\",\"url0\":\"a\"},{\"url9\":\"c\"}]}]");
        ParseJsonModel map = App.list(App.launch(null).get()).getDataList().get(0);

        assertEquals(Arrays.asList("a", "b", "c"), map.urlsImages);
        assertFalse(map.newskin);
        assertEquals(7, map.id);
        assertEquals(3.5, map.rating, 0);
        assertEquals("z", map.urlDownload);
        assertEquals(null, map.desc);
    }

    @Test
    public void anEmptyFeedLeavesTheListAsItWas() {
        MainActivity activity = App.launch().get();
        App.serve("[]");

        // Counting requests makes the first wait end only after the refresh has really asked for
        // the empty feed.
        int before = App.feedRequests;
        App.pullToRefresh(activity);
        App.waitFor(() -> App.feedRequests > before);
        // A one-element array lets the lambda change the counter. The condition turns true on its
        // 32nd check, when the old value is 31.
        int[] ticks = {0};
        App.waitFor(() -> ticks[0]++ > 30); // lets the response reach the list

        // Still six rows: the empty response did not clear the list.
        assertEquals(6, App.rows(activity).size());
    }

    @Test
    public void aMapSurvivesAParcel() {
        ParseJsonModel map = new ParseJsonModel();
        map.id = 3;
        map.name = "Temple";
        map.category = "Adventure";
        map.desc = "Deep";
        map.rating = 4.5;
        map.urlDownload = "u";
        map.urlsImages.add("a");
        map.newskin = true;
        // Writing leaves the position at the end, so it is rewound to 0 before createFromParcel
        // reads.
        Parcel parcel = Parcel.obtain();
        map.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        ParseJsonModel copy = ParseJsonModel.CREATOR.createFromParcel(parcel);

        assertEquals(Arrays.asList(3, "Temple", "Adventure", "Deep", 4.5, "u", Arrays.asList("a"), true),
                Arrays.asList(copy.id, copy.name, copy.category, copy.desc, copy.rating, copy.urlDownload,
                        copy.urlsImages, copy.newskin));
    }

    @Test
    public void russianEndingsFollowTheLastTwoDigits() {
        // The form follows the last two digits. 1 and 21 take the singular, 3 and 4 the few form,
        // and 5, 12, 14, 20 and 111 the many form, because endings 11 to 14 count as many.
        ConvertNumbers numbers = new ConvertNumbers();
        assertEquals("1 песня", numbers.convertSongs(1));
        assertEquals("21 песня", numbers.convertSongs(21));
        assertEquals("3 песни", numbers.convertSongs(3));
        assertEquals("5 песен", numbers.convertSongs(5));
        assertEquals("12 песен", numbers.convertSongs(12));
        assertEquals("111 песен", numbers.convertSongs(111));
        assertEquals("1 альбом", numbers.convertAlbums(1));
        assertEquals("4 альбома", numbers.convertAlbums(4));
        assertEquals("14 альбомов", numbers.convertAlbums(14));
        assertEquals("20 альбомов", numbers.convertAlbums(20));
    }

    @Test
    public void randomerCoversItsInclusiveRange() {
        // Both bounds are inclusive: 300 draws from 3..5 should hit all three values, and equal
        // bounds give that value.
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 300; i++) {
            seen.add(Randomer.getRandomFrom(3, 5));
        }
        assertEquals(new HashSet<>(Arrays.asList(3, 4, 5)), seen);
        assertEquals(7, Randomer.getRandomFrom(7, 7));
    }

    @Test
    public void screenSizeDegreesAndNetworkState() {
        Context context = RuntimeEnvironment.getApplication();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The screen size equals the display metrics, and d2r turns degrees into radians: 180
        // gives π and -90 gives -π/2.
        assertEquals(metrics.widthPixels, getScreenXY.getWidth(context));
        assertEquals(metrics.heightPixels, getScreenXY.getHeight(context));
        assertEquals(Math.PI, Utils.d2r(180f), 1e-6);
        assertEquals(-Math.PI / 2, Utils.d2r(-90f), 1e-6);

        // Robolectric starts with an active network; clearing the active network info makes the
        // check report none.
        assertTrue(NetworkStatusChecker.isNetworkAvailable(context));
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(NetworkStatusChecker.isNetworkAvailable(context));
    }
}

/*
 * Robolectric tests of the map card, the dialog opened from a list row under the fragment tag
 * preview. They cover its contents and see-also list, favouriting from it, following a see-also
 * tap, and downloading and unpacking a map into the game's worlds folder. They also check the
 * failure and precondition messages, and the banner and interstitial ad calls around the card.
 * Each test launches MainActivity against the feed from App, and openCard clicks a row's main area
 * and idles the looper before handing back the dialog.
 */
package com.norlavik.mapsforminecraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavik.mapsforminecraft.fragments.PreviewDetail;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardTest {

    @Test
    public void tappingARowOpensItsCardAndClosingItRebindsTheRow() {
        MainActivity activity = App.launch().get();
        // Row 0 is Redstone, the last map in sixMaps, since the list shows the feed last first.
        Dialog card = openCard(activity, 0);

        assertEquals("Redstone", text(card, R.id.previewTitle));
        assertEquals("Puzzle", text(card, R.id.previewCategory));
        assertEquals("About Redstone", text(card, R.id.previewDesc));
        // The two preview images come from url0 and url1 in the feed entry.
        assertEquals(2, ((LinearLayout) card.findViewById(R.id.imagesBlock)).getChildCount());
        Set<String> seeAlso = seeAlso(card);
        // Of the six maps the card offers four others, and never the map itself.
        assertEquals(4, seeAlso.size());
        assertFalse(seeAlso.contains("Redstone"));

        card.findViewById(R.id.faroviteButtonCard).performClick();
        // Redstone has id 6, so the favourites table holds just 6.
        assertEquals("[6]", FavouritesAndDrawerTest.favourites().toString());
        card.findViewById(R.id.previewClose).performClick();
        App.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("preview"));
        // Closing the card rebinds row 0, whose heart now carries the favorite_b tag.
        assertEquals("favorite_b", App.row(activity, 0).findViewById(R.id.faroviteButton).getTag());
    }

    @Test
    public void tappingASeeAlsoMapOpensItsCard() {
        MainActivity activity = App.launch().get();
        RecyclerView seeAlso = (RecyclerView) openCard(activity, 0).findViewById(R.id.alsoItems);
        View first = seeAlso.getChildAt(0);
        String name = ((TextView) first.findViewById(R.id.nameAlso)).getText().toString();

        // A point 5 px inside the first item's top-left corner.
        float x = first.getLeft() + 5, y = first.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a single tap on the see-also list.
        seeAlso.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        seeAlso.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        App.idle();

        assertEquals(name, text(card(activity), R.id.previewTitle));
    }

    @Test
    public void downloadUnzipsTheMapIntoMinecraftsWorldsAndThenOpensMinecraft() {
        ActivityController<MainActivity> controller = App.launch();
        MainActivity activity = controller.get();
        // installMinecraft registers the game's launcher activity and creates its worlds folder;
        // the storage permission is granted so the download is not held up by a request.
        File worlds = installMinecraft(activity);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Dialog card = openCard(activity, 0);
        Set<String> seeAlso = seeAlso(card);
        Button button = (Button) card.findViewById(R.id.button);

        button.performClick();
        // waitFor pumps the looper until the button's label has changed to the open text.
        App.waitFor(() -> "Open Minecraft".contentEquals(button.getText()));

        assertEquals("Test World", text(new File(worlds, "Test World/levelname.txt")));
        // The downloaded archive, named after the map, must not be left in the worlds folder.
        assertFalse(new File(worlds, "Redstone.zip").exists());
        button.performClick();
        // A second tap on the same button starts an activity in the game's package.
        assertEquals("com.mojang.minecraftpe", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // After recreation the restored card must still show the open label and the same see-also
        // maps.
        controller.recreate();
        App.idle();
        assertEquals("Open Minecraft", text(card(controller.get()), R.id.button));
        assertEquals(seeAlso, seeAlso(card(controller.get())));
    }

    @Test
    public void aCardFromAShortListShowsTheOtherMapsThatThereAre() {
        App.serve("[" + App.map(1, "Castle", "Adventure", false) + "," + App.map(2, "Lava", "Parkour", true) + "]");
        MainActivity activity = App.launch(null).get();

        // With only two maps, row 0 is Lava, so its card lists only Castle.
        assertEquals(Collections.singleton("Castle"), seeAlso(openCard(activity, 0)));
    }

    @Test
    public void aFailedDownloadOrABadArchiveSaysSoAndKeepsTheDownloadButton() {
        String sixMaps = App.sixMaps();
        // Appends Broken, which gets an empty 200 body under corrupt.zip, and Gone, which gets a
        // 404 under missing.zip; last first, Gone is row 0 and Broken row 1.
        App.serve(sixMaps.substring(0, sixMaps.length() - 1) + "," + App.map(7, "Broken", "PvP", false)
                .replace("map.zip", "corrupt.zip") + "," + App.map(8, "Gone", "PvP", false).replace("map.zip", "missing.zip") + "]");
        MainActivity activity = App.launch(null).get();
        installMinecraft(activity);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        for (int row = 0; row < 2; row++) {
            // The reset lets waitFor see only the toast from this card.
            ShadowToast.reset();
            Dialog card = openCard(activity, row);
            card.findViewById(R.id.button).performClick();
            App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("The map could not be installed", ShadowToast.getTextOfLatestToast());
            assertEquals("Download", text(card, R.id.button));
            card.findViewById(R.id.previewClose).performClick();
            App.idle();
        }
    }

    @Test
    public void downloadNeedsNetworkMinecraftAndTheStoragePermission() {
        MainActivity activity = App.launch().get();
        View button = openCard(activity, 0).findViewById(R.id.button);

        // The game is not registered yet, so the first tap toasts that it is missing.
        button.performClick();
        assertEquals("Minecraft is not installed", ShadowToast.getTextOfLatestToast());

        installMinecraft(activity);
        // With the game present but the permission not granted, the tap asks for write access.
        button.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Clearing the active network makes the next tap report no connection.
        shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        button.performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerLoadsAboveTheListAndACardAsksForAnInterstitial() {
        MainActivity activity = App.launch().get();
        View banner = activity.findViewById(R.id.native_ad_view_app_wall);

        assertEquals(View.VISIBLE, banner.getVisibility());
        View list = activity.findViewById(R.id.swipeRefreshLayout);
        assertTrue(banner.getMeasuredHeight() > 0);
        // The list is pushed down by exactly the banner's measured height.
        assertEquals(banner.getMeasuredHeight(), ((CoordinatorLayout.LayoutParams) list.getLayoutParams()).topMargin);

        ShadowLog.clear();
        openCard(activity, 0);
        // The card's interstitial request is logged under the Appodeal tag, and the first entry
        // must be the show call.
        App.waitFor(() -> !ShadowLog.getLogsForTag("Appodeal").isEmpty());
        assertEquals("show 1", ShadowLog.getLogsForTag("Appodeal").get(0).msg);
    }

    static Dialog openCard(MainActivity activity, int row) {
        // The row's mainContent view takes the click that opens the card.
        App.row(activity, row).findViewById(R.id.mainContent).performClick();
        App.idle();
        return card(activity);
    }

    private static Dialog card(MainActivity activity) {
        return ((PreviewDetail) activity.getSupportFragmentManager().findFragmentByTag("preview")).getDialog();
    }

    /**
     * Binds every see-also item into a fresh holder, so items off screen count too; returning a
     * set makes order irrelevant.
     */
    static Set<String> seeAlso(Dialog card) {
        RecyclerView list = (RecyclerView) card.findViewById(R.id.alsoItems);
        Set<String> names = new HashSet<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder item = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(item, i);
            names.add(((TextView) item.itemView.findViewById(R.id.nameAlso)).getText().toString());
        }
        return names;
    }

    private static File installMinecraft(MainActivity activity) {
        ComponentName game = new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, launcher);
        // The worlds folder under the shadow external storage, where the download test expects the
        // unpacked world.
        File worlds = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");
        worlds.mkdirs();
        return worlds;
    }

    private static String text(Dialog card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static String text(File file) {
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}

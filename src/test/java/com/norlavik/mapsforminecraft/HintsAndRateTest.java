/*
 * Robolectric tests of the first-run hint bubbles and the rate-us dialog. Each test checks what is
 * on screen and the default SharedPreferences flags: helper1 and helper2 for the two hints, and
 * count_launch for the launch counter. bubbles() gathers the shown LeBubbleView hints from every
 * window root, and rateUs() returns the decor view of the dialog tagged "rateus" so its buttons
 * can be clicked.
 */
package com.norlavik.mapsforminecraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.norlavik.mapsforminecraft.widget.LeBubbleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HintsAndRateTest {

    @Test
    public void firstRunHintsGoForGoodOnceTappedOrOnceTheFabIsUsed() {
        // A first launch shows both hints, in the order their windows were added: the search hint
        // first, then the category hint.
        MainActivity activity = App.launch().get();
        List<LeBubbleView> bubbles = bubbles();
        assertEquals(Arrays.asList("Tap here to search maps by name", "Choose a category here"), texts(bubbles));

        // Tapping the category hint (index 1) records helper2 alone, and helper1 stays false until
        // the search button is used, so each hint has its own flag.
        bubbles.get(1).performClick();
        assertTrue(prefs().getBoolean("helper2", false));
        assertFalse(prefs().getBoolean("helper1", false));
        // Pressing the search button sets helper1, and after that no bubble is shown at all.
        activity.findViewById(R.id.fab).performClick();
        assertTrue(prefs().getBoolean("helper1", false));
        assertEquals(Collections.emptyList(), bubbles());

        App.launch();
        assertEquals(Collections.emptyList(), bubbles());
    }

    @Test
    public void theThirdCountedLaunchAsksForARatingAndRateOpensTheMarket() {
        // With a stored count of 2, this launch raises it to 3 but shows no dialog; the next
        // launch, starting from 3, shows it and leaves 4.
        prefs().edit().putInt("count_launch", 2).commit();
        assertNull(App.launch().get().getSupportFragmentManager().findFragmentByTag("rateus"));
        assertEquals(3, prefs().getInt("count_launch", 0));

        MainActivity activity = App.launch().get();
        rateUs(activity).findViewById(R.id.yesrate).performClick();

        // The rate button starts an activity whose data is the market URI for this app's package
        // id.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.norlavik.mapsforminecraft", market.getDataString());
        assertEquals(4, prefs().getInt("count_launch", 0));
        // The fragment stays attached under its tag after the click, but its dialog no longer
        // shows.
        assertFalse(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rateus")).getDialog().isShowing());
    }

    @Test
    public void rateWithoutAMarketAppToastsAndNoJustCloses() {
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that nothing resolves, so the market link fails and a toast is expected instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        prefs().edit().putInt("count_launch", 3).commit();
        rateUs(App.launch().get()).findViewById(R.id.yesrate).performClick();
        assertEquals("Couldn't launch the Google Play market", ShadowToast.getTextOfLatestToast());
        assertEquals(4, prefs().getInt("count_launch", 0));

        // Reset to 3 so that the next launch shows the dialog again, this time for the No button.
        prefs().edit().putInt("count_launch", 3).commit();
        MainActivity activity = App.launch().get();
        rateUs(activity).findViewById(R.id.norate).performClick();
        assertEquals(4, prefs().getInt("count_launch", 0));
        assertFalse(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rateus")).getDialog().isShowing());
    }

    /**
     * Fails the test when no rate-us dialog was added; the decor view is the root of the dialog's
     * window, where yesrate and norate are found.
     */
    private static View rateUs(MainActivity activity) {
        DialogFragment rateUs = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rateus");
        assertNotNull(rateUs);
        return rateUs.getDialog().getWindow().getDecorView();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The hint bubbles on screen, in the order their windows were added. */
    private static List<LeBubbleView> bubbles() {
        App.idle();
        List<LeBubbleView> bubbles = new ArrayList<>();
        // There is one root name per window added through the window manager, so dialogs and
        // popups are searched as well as the activity.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            collect(WindowManagerGlobal.getInstance().getRootView(name), bubbles);
        }
        return bubbles;
    }

    private static void collect(View view, List<LeBubbleView> bubbles) {
        // A bubble is taken without searching inside it. isShown is false when the view or any
        // ancestor is hidden, so dismissed hints drop out. Groups are searched depth first, which
        // keeps child order within a window.
        if (view instanceof LeBubbleView && view.isShown()) {
            bubbles.add((LeBubbleView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), bubbles);
            }
        }
    }

    private static List<String> texts(List<LeBubbleView> bubbles) {
        List<String> texts = new ArrayList<>();
        for (LeBubbleView bubble : bubbles) {
            texts.add(bubble.getText().toString());
        }
        return texts;
    }
}

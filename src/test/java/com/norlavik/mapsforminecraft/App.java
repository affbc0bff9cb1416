/*
 * Shared fixtures for the Robolectric tests. The static initialiser starts one local HTTP server
 * per test JVM. The server serves the map feed from mutable static fields and a small world
 * archive, and its feed address is published as the feed.url system property. The helpers launch
 * MainActivity, pump the main looper until a condition holds, and read the list's rows by binding
 * them through the adapter.
 */
package com.norlavik.mapsforminecraft;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norlavik.mapsforminecraft.fragments.ArtistsFragment;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helpers: the feed host on this machine, launching MainActivity, and reading the list. */
final class App {
    /**
     * The server's own thread reads these on every request, hence volatile; serve sets feed and
     * status together.
     */
    static volatile String feed;
    static volatile int status = 200;
    /**
     * Counts only .json requests, so a test can wait for the app to ask for the feed.
     */
    static volatile int feedRequests;
    static final String BASE;

    static {
        try {
            // Port 0 lets the system choose a free port, which is read back into BASE.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            BASE = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("feed.url", BASE + "/data-full.json");
            byte[] zip = worldZip();
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                feedRequests += path.endsWith(".json") ? 1 : 0;
                // Routes by path suffix. map.zip gets the world archive. A .json path gets the
                // feed with the status code held in the status field. missing.zip gets a 404 with
                // no body. Any other path, such as corrupt.zip or the image URLs, gets a 200 with
                // an empty body.
                byte[] body = path.endsWith("map.zip") ? zip : path.endsWith(".json") ? feed.getBytes("UTF-8") : new byte[0];
                exchange.sendResponseHeaders(path.endsWith(".json") ? status : path.endsWith("missing.zip") ? 404 : 200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
        } catch (IOException e) {
            // A failure here fails class loading, so every test that touches App errors out.
            throw new ExceptionInInitializerError(e);
        }
    }

    private App() {
    }

    /** A zip of a world folder, as a map download holds it. */
    private static byte[] worldZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The folder entry comes first, then levelname.txt inside it, which holds the world's
            // name.
            zip.putNextEntry(new ZipEntry("Test World/"));
            zip.putNextEntry(new ZipEntry("Test World/levelname.txt"));
            zip.write("Test World".getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    static String map(int id, String name, String category, Boolean isNew) {
        // Builds one feed entry by string concatenation, so names must not contain quotes. A null
        // isNew leaves the new key out entirely, giving a map with no flag.
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"category\":\"" + category + "\",\"desc\":\"About "
                + name + "\",\"rating\":4.5,\"url\":\"" + BASE + "/map.zip\",\"urls\":[{\"url0\":\"" + BASE
                + "/a.png\",\"url1\":\"" + BASE + "/b.png\"}]" + (isNew == null ? "" : ",\"new\":" + isNew) + "}";
    }

    /** Six maps; the list shows them last first: Redstone, Island, Arena, Temple, Lava, Castle. */
    static String sixMaps() {
        return "[" + map(1, "Castle", "Adventure", false) + "," + map(2, "Lava", "Parkour", true) + ","
                + map(3, "Temple", "Adventure", null) + "," + map(4, "Arena", "PvP", false) + ","
                + map(5, "Island", "Survival", true) + "," + map(6, "Redstone", "Puzzle", false) + "]";
    }

    static void serve(String json) {
        feed = json;
        // Resetting status to 200 keeps an error code set by an earlier test from leaking in.
        status = 200;
    }

    static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The rows only appear after the feed request completes, so launch waits for them instead
        // of returning straight after setup.
        waitFor(() -> !rows(controller.get()).isEmpty());
        return controller;
    }

    static ActivityController<MainActivity> launch() {
        serve(sixMaps());
        return launch(null);
    }

    static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds of 10 ms real sleep plus 10 ms of looper time, about five seconds
        // before the timeout assertion. The sleep gives the server and background threads real
        // time, and the looper step runs posted and delayed tasks.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a completed pull on the list does: shows the indicator and calls the refresh listener. */
    static SwipeRefreshLayout pullToRefresh(MainActivity activity) {
        try {
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout);
            // The refresh listener is a private field, so it is fetched by reflection and called
            // directly after setRefreshing(true), as a finished pull would.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            return swipe;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static ArtistsFragment list(MainActivity activity) {
        return (ArtistsFragment) activity.getSupportFragmentManager().findFragmentByTag("artists");
    }

    /** Each row's name, with " new" where the badge shows. */
    static List<String> rows(MainActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Each position is bound into a fresh holder of view type 0, so rows off screen are
            // read too and the list's own children are left alone.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            boolean isNew = row.itemView.findViewById(R.id.new_r).getVisibility() == View.VISIBLE;
            names.add(((TextView) row.itemView.findViewById(R.id.artistName)).getText() + (isNew ? " new" : ""));
        }
        return names;
    }

    /** The row view that the list shows at the position, laid out. */
    static View row(MainActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle);
        // Idling first lets pending layout run so that the holder for the position exists; a
        // position that is not laid out gives null and a NullPointerException.
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}

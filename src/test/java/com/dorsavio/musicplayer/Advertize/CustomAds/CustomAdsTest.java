/*
 * Starts the photo-set server once per class on a free loopback port and points the app's fetches
 * at it through the photoset.host property, which must be set before each test's TimberApp starts
 * fetching. Tests poll with await, idling the main looper so results posted from worker threads
 * run. They then check the stored JSON, the DataLoaded broadcasts, the count of Banner log entries
 * and the cached icons.
 */
package com.dorsavio.musicplayer.Advertize.CustomAds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.dorsavio.musicplayer.TimberApp;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import photoset.PhotosetApi;

/** Fetches through the real CustomAds and TimberApp from the photo-set API stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CustomAdsTest {
    /**
     * A relative path, so the tests must run with the project root as working directory.
     */
    private static final Path PHOTOS = Paths.get("stubs/server/photoset/photos.tsv");
    private static HttpServer sample;
    private static String sampleHost;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startStandIn() throws Exception {
        sample = PhotosetApi.start(0, PHOTOS);
        sampleHost = "http://127.0.0.1:" + sample.getAddress().getPort();
        System.setProperty("photoset.host", sampleHost);
    }

    @After
    public void pointAtSample() {
        // failedOrMalformedAnswerKeepsTheStoredList points the property at short-lived servers;
        // without this reset the next test's start-up fetches would go to a stopped one.
        System.setProperty("photoset.host", sampleHost);
    }

    @AfterClass
    public static void stopStandIn() {
        System.clearProperty("photoset.host");
        sample.stop(0);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms give the ten seconds; idling after each sleep runs callbacks that
        // other threads posted in the meantime.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void awaitStart() throws InterruptedException {
        // Both slots stop reading "" only once TimberApp's two start-up fetches have stored their
        // lists.
        await(() -> !TimberApp.getAds1Data().isEmpty() && !TimberApp.getAds2Data().isEmpty());
    }

    private long dataLoaded() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "DataLoaded".equals(i.getAction())).count();
    }

    @Test
    public void startStoresBothSlotsAndOnlyAd2Broadcasts() throws Exception {
        awaitStart();
        JSONArray ads = new JSONArray(TimberApp.getAds1Data());
        List<String> apps = new ArrayList<>();
        for (int i = 0; i < ads.length(); i++)
            apps.add(ads.getJSONObject(i).getString("packageName") + " " + ads.getJSONObject(i).getString("appName"));
        // With titles of the form <package>_<app name>, com.example.chess_game shows that the
        // split falls at the last underscore, and Weather Now that a name may hold spaces.
        assertEquals(Arrays.asList("com.example.notes Notes", "com.example.weather Weather Now",
                "com.example.chess_game Chess"), apps);
        JSONObject chess = ads.getJSONObject(2);
        assertEquals("Play chess against the phone", chess.getString("appDescription"));
        assertEquals(sampleHost + "/icons/chess.png", chess.getString("appIcon"));
        assertEquals(TimberApp.getAds1Data(), TimberApp.getAds2Data());
        // Two fetches ran but only one DataLoaded broadcast was sent, the one the test name ties
        // to ad2.
        assertEquals(1, dataLoaded());

        new CustomAds(app).getAdsData("ad1");
        // Start-up logged two Banner entries, one per fetch, so a third marks this fetch as done,
        // and it must add no broadcast.
        await(() -> ShadowLog.getLogsForTag("Banner").size() == 3);
        assertEquals(1, dataLoaded());
    }

    @Test
    public void failedOrMalformedAnswerKeepsTheStoredList() throws Exception {
        awaitStart();
        String stored = TimberApp.getAds1Data();
        // Lines must begin with the photoset id the app requests, or the server would skip them
        // and answer fail in both cases.
        String set = "72157699903545254\t";
        // Starts at the two Banner entries of start-up; each pass expects one more, first 3 and
        // then 4.
        int answers = 2;
        // The empty file makes the server answer Photoset not found; the second gives one good
        // title and one, Beta, with no underscore to split at.
        for (String photos : new String[] {"", set + "com.example.alpha_Alpha\tA\tnotes.png\n" + set + "Beta\tB\tnotes.png\n"}) {
            HttpServer server = PhotosetApi.start(0, Files.write(Files.createTempFile("photos", ".tsv"), photos.getBytes()));
            System.setProperty("photoset.host", "http://127.0.0.1:" + server.getAddress().getPort());
            new CustomAds(app).getAdsData("ad1");
            int expected = ++answers;
            await(() -> ShadowLog.getLogsForTag("Banner").size() == expected);
            server.stop(0);
            assertEquals(stored, TimberApp.getAds1Data());
        }
    }

    @Test
    public void iconsAreCachedOnceInsideTheAppFolder() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "." + app.getPackageName());
        File notes = new File(dir, "com.example.notes.jpg");
        // Icons are named <package>.jpg, yet the next check shows the served PNG bytes are stored
        // unchanged.
        await(() -> notes.exists() && new File(dir, "com.example.weather.jpg").exists()
                && new File(dir, "com.example.chess_game.jpg").exists());
        assertArrayEquals(Files.readAllBytes(PHOTOS.resolveSibling("icons/notes.png")), Files.readAllBytes(notes.toPath()));
        assertFalse(new File(dir, "com.example.player.jpg").exists());
        assertFalse(new File(dir, "com.dorsavio.musicplayer.jpg").exists());

        // Filled with other bytes first, to show that downloadImage leaves an existing icon alone.
        File kept = new File(dir, "com.example.kept.jpg");
        Files.write(kept.toPath(), "old".getBytes());
        CustomAds ads = new CustomAds(app);
        String icon = sampleHost + "/icons/notes.png";
        ads.downloadImage(icon, "com.example.kept");
        // A package name with a path step must not write outside the folder, which the x.jpg check
        // in the parent directory confirms.
        ads.downloadImage(icon, "../x");
        ads.downloadImage(icon, "com.example.new");
        await(() -> new File(dir, "com.example.new.jpg").exists());
        assertEquals("old", new String(Files.readAllBytes(kept.toPath())));
        assertFalse(new File(dir.getParentFile(), "x.jpg").exists());
    }
}

/*
 * Robolectric tests that launch HGMainPlayer on a movie or an episode, point its API preference at
 * an in-process HTTP server, and check which subtitle track is picked and how a zipped track is
 * downloaded and extracted. A separate test checks that Tools.convertToUTF re-encodes text. Each
 * test puts response bodies in routes, keyed by request path, before launching. zipGate lets a
 * test hold every .zip response on the server, so the player can be checked both before and after
 * the archive arrives.
 */
package com.peltedor.ui.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.peltedor.R;
import com.peltedor.data.model.media.MediaModel;
import com.peltedor.util.Tools;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts HGMainPlayer by its Intent against an API served by the test on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HGMainPlayerTest {
    /**
     * Response bodies keyed by request path, such as "/media/7"; any path not put here gets a 404
     * with no body.
     */
    private final Map<String, byte[]> routes = new HashMap<>();
    /**
     * A count of zero lets zip requests through at once; tests that set a count of one hold them
     * until countDown. It is volatile because server threads read a field that the test thread
     * replaces.
     */
    private volatile CountDownLatch zipGate = new CountDownLatch(0);
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // The fetch runs inside onCreate, so its result is on the main looper once it has been idled.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // Only archive requests wait, so the JSON track lists are answered at once.
                if (exchange.getRequestURI().getPath().endsWith(".zip")) {
                    zipGate.await();
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = routes.get(exchange.getRequestURI().getPath());
            // A length of -1 tells HttpServer there is no body to send.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        // Ends in a slash, so base + "en.srt" is requested as path "/en.srt".
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // Releases any handler still blocked on the gate before the server stops.
        zipGate.countDown();
        server.stop(0);
        // Restores the normal io scheduler for the tests that run after this one.
        RxJavaPlugins.reset();
    }

    @Test
    public void appcompatStringIdsResolveToTheirTexts() {
        assertEquals("Navigate up", RuntimeEnvironment.getApplication()
                .getString(androidx.appcompat.R.string.abc_action_bar_up_description));
        assertEquals("Search", RuntimeEnvironment.getApplication()
                .getString(androidx.appcompat.R.string.search_menu_title));
    }

    @Test
    public void movieLoadsThePlainTrackOfTheDefaultLanguage() {
        // English is listed second yet expected, so the pick goes by language rather than by
        // position.
        routes.put("/media/7", json("substitles", track("French", "fr.srt", "srt", 0), track("English", "en.srt", "srt", 0)));
        HGMainPlayer player = launch(movie());
        assertSubtitle(player, base + "en.srt", "srt", "English");
        assertEquals("English", HGMainPlayer.getMediaModel(player).getSubtitleName());
    }

    @Test
    public void episodeLoadsThePlainTrackOfTheDefaultLanguageAndKeepsItsPlace() {
        // Episodes are fetched by episode id, and their list is under "streamepisode" instead of
        // "substitles".
        routes.put("/episodes/42", json("streamepisode", track("French", "fr.srt", "srt", 0), track("English", "en.srt", "srt", 0)));
        HGMainPlayer player = launch(episode());
        assertSubtitle(player, base + "en.srt", "srt", "English");
        MediaModel model = HGMainPlayer.getMediaModel(player);
        // The episode fields from the intent survive the subtitle update.
        assertEquals(Integer.valueOf(42), model.getEpisodeId());
        assertEquals("s1", model.getSeasonId());
        assertEquals("Serie", model.getSerieName());
    }

    @Test
    public void withoutTheDefaultLanguageTheFirstTrackIsLoaded() {
        routes.put("/media/7", json("substitles", track("French", "fr.vtt", "vtt", 0), track("German", "de.srt", "srt", 0)));
        // With no English track, the first one is taken, and its own type, here vtt, goes with it.
        assertSubtitle(launch(movie()), base + "fr.vtt", "vtt", "French");
        routes.put("/episodes/42", json("streamepisode", track("German", "de.srt", "srt", 0)));
        assertSubtitle(launch(episode()), base + "de.srt", "srt", "German");
    }

    @Test
    public void anEmptyTrackListLeavesThePlayerAsItWas() {
        routes.put("/media/7", json("substitles"));
        HGMainPlayer player = launch(movie());
        // "old.srt" is the subtitle url given in movie(), so nothing was replaced.
        assertEquals("old.srt", HGMainPlayer.getMediaModel(player).getSubtitleUrl());
        assertNull(player.getPlayerController().getSubtitleCurrentLang());
        assertFalse(player.getPlayerController().isSubtitleEnabled());
    }

    @Test
    public void zippedMovieTrackIsLoadedOnceUnzipped() throws IOException {
        routes.put("/en.zip", zip("en.vtt", "WEBVTT\n\n00:01.000 --> 00:02.000\nHello\n"));
        routes.put("/media/7", json("substitles", track("English", "en.zip", "vtt", 1), track("French", "fr.srt", "srt", 0)));
        // Holds the archive on the server until assertLoadedOnceUnzipped releases it.
        zipGate = new CountDownLatch(1);
        HGMainPlayer player = launch(movie());
        // The toast is already shown while the archive is held, before any download completes.
        assertEquals("The English subtitle will be ready in 5 seconds", ShadowToast.getTextOfLatestToast());
        // Subtitles are switched on before the extracted track exists.
        assertTrue(player.getPlayerController().isSubtitleEnabled());
        // The extracted copy is expected under "1." plus the track type, here 1.vtt, and not under
        // the entry name en.vtt.
        assertLoadedOnceUnzipped(player, "1.vtt", "WEBVTT\n\n00:01.000 --> 00:02.000\nHello\n", "vtt", "English");
    }

    @Test
    public void zippedFirstTrackIsLoadedOnceUnzippedWithoutTheDefaultLanguage() throws IOException {
        routes.put("/fr.zip", zip("fr.ass", "[Script Info]\nTitle: Bonjour\n"));
        routes.put("/media/7", json("substitles", track("French", "fr.zip", "ass", 1), track("German", "de.srt", "srt", 0)));
        zipGate = new CountDownLatch(1);
        // The same path as above, taken by the first track when no English one is listed.
        assertLoadedOnceUnzipped(launch(movie()), "1.ass", "[Script Info]\nTitle: Bonjour\n", "ass", "French");
    }

    @Test
    public void zippedEpisodeTrackIsLoadedOnceUnzipped() throws IOException {
        routes.put("/en.zip", zip("en.srt", "1\n00:00:01,000 --> 00:00:02,000\nHello\n"));
        routes.put("/episodes/42", json("streamepisode", track("English", "en.zip", "srt", 1)));
        zipGate = new CountDownLatch(1);
        assertLoadedOnceUnzipped(launch(episode()), "1.srt", "1\n00:00:01,000 --> 00:00:02,000\nHello\n", "srt", "English");
    }

    @Test
    public void zippedTrackOfAnUnknownTypeIsNotExtracted() throws IOException {
        // No gate is set, so the archive is served at once.
        routes.put("/fr.zip", zip("fr.sub", "{1}{25}Bonjour\n"));
        routes.put("/media/7", json("substitles", track("French", "fr.zip", "sub", 1)));
        HGMainPlayer player = launch(movie());
        String cannotLoad = player.getString(R.string.cannot_load_subs);
        // The download runs on real threads, so the toast is polled for.
        waitFor(() -> cannotLoad.equals(ShadowToast.getTextOfLatestToast()));
        // No file starting with "1." may appear in the data dir.
        assertEquals(0, dataDir(player).list((dir, name) -> name.startsWith("1.")).length);
    }

    @Test
    public void convertToUTFCopiesWindows1252TextAsUtf8AndKeepsUtf8() throws IOException {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File latin = new File(dir, "latin.srt");
        // Encoded as windows-1252, these characters are not valid UTF-8, so convertToUTF has to
        // make a copy.
        Files.write(latin.toPath(), "Caf\u00e9 \u00e0 No\u00ebl \u2013 \u201cfin\u201d".getBytes(Charset.forName("windows-1252")));
        Uri converted = Tools.convertToUTF(RuntimeEnvironment.getApplication(), Uri.fromFile(latin));
        assertNotEquals(Uri.fromFile(latin), converted);
        assertEquals("Caf\u00e9 \u00e0 No\u00ebl \u2013 \u201cfin\u201d", Files.readString(new File(converted.getPath()).toPath()));
        // Converting the UTF-8 copy again returns the same uri, so no second copy is made.
        assertEquals(converted, Tools.convertToUTF(RuntimeEnvironment.getApplication(), converted));
    }

    private HGMainPlayer launch(MediaModel media) {
        // The API base has to be stored before create; commit writes it synchronously.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(HGMainPlayer.PREF_API_URL, base).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HGMainPlayer.class)
                .putExtra(HGMainPlayer.EXTRA_MEDIA, media);
        // Only create is run; the activity is not started or resumed.
        HGMainPlayer player = Robolectric.buildActivity(HGMainPlayer.class, intent).create().get();
        // Runs what the fetch posted to the main looper, so the track is chosen before this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds of about 10 ms each, roughly 5 s in all; each round first runs the main
        // looper's due tasks.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Holds the archive back past 4 s of player time, then lets it through. */
    private void assertLoadedOnceUnzipped(HGMainPlayer player, String name, String text, String type, String lang) throws IOException {
        // Advances main-looper time by 5 s while the archive is still held on the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // There is no language yet, so the player has not set a track before the archive arrives.
        assertNull(player.getPlayerController().getSubtitleCurrentLang());
        zipGate.countDown();
        // Download and extraction run on real threads, so this polls until the player has set a
        // language.
        waitFor(() -> player.getPlayerController().getSubtitleCurrentLang() != null);
        File file = new File(dataDir(player), name);
        assertEquals(text, Files.readString(file.toPath()));
        assertSubtitle(player, "file://" + file.getPath(), type, lang);
    }

    private static void assertSubtitle(HGMainPlayer player, String link, String type, String lang) {
        assertEquals(link, HGMainPlayer.getMediaModel(player).getSubtitleUrl());
        assertEquals(type, HGMainPlayer.getMediaModel(player).getSubtitleType());
        assertEquals(lang, player.getPlayerController().getSubtitleCurrentLang());
        assertTrue(player.getPlayerController().isSubtitleEnabled());
    }

    private static File dataDir(HGMainPlayer player) {
        // Extracted tracks are looked for in the external files dir whose type is the system data
        // directory path.
        return player.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath());
    }

    private static MediaModel movie() {
        // Video id "7" is fetched as "/media/7"; the episode fields are null and the subtitle url
        // is "old.srt".
        return MediaModel.media("7", "none", "720p", "movie", "Movie", "http://v/7.m3u8", "art.jpg", "old.srt",
                null, null, null, null, null, null, null, null, false, 0, "srt", "tt7", "cover.jpg",
                0, 0, "Drama", null, 7.5f, null, null, 0);
    }

    private static MediaModel episode() {
        // Episode id 42 is fetched as "/episodes/42"; season "s1" and serie "Serie" are checked
        // after loading.
        return MediaModel.media("9", "none", "720p", "serie", "Episode", "http://v/9.m3u8", "art.jpg", "old.srt",
                42, "s1", "101", "s2", "Pilot", "1", 0, "555", false, 0, "srt", "tt9", "cover.jpg",
                0, 0, "Drama", "Serie", 7.5f, null, null, 0);
    }

    private String track(String lang, String file, String type, int zip) {
        // The link is base followed by the file name, as in base + "en.srt"; a zip of 1 marks the
        // link as an archive.
        return String.format("{\"lang\":\"%s\",\"link\":\"%s%s\",\"type\":\"%s\",\"zip\":%d}", lang, base, file, type, zip);
    }

    private static byte[] json(String listName, String... tracks) {
        // With no tracks, json("substitles") gives {"substitles":[]}.
        return ("{\"" + listName + "\":[" + String.join(",", tracks) + "]}").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] zip(String entry, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before toByteArray because closing writes the archive's central
        // directory; the bytes before that would be incomplete.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }
}

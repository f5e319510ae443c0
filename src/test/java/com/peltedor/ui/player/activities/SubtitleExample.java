package com.peltedor.ui.player.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.peltedor.data.model.media.MediaModel;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, run only by name (see README): starts HGMainPlayer on the media that the system
 * properties describe, against the API at api.url, and prints the toasts and the subtitle it ends with.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitleExample {

    @Test
    public void play() throws InterruptedException {
        String episodeId = System.getProperty("episode.id");
        MediaModel media = MediaModel.media(System.getProperty("video.id", "7"), null, null,
                System.getProperty("media.type", "movie"), System.getProperty("video.name", "Movie"), null, null,
                null, episodeId == null ? null : Integer.valueOf(episodeId), null, null, null, null, null, null,
                null, false, 0, null, null, null, 0, 0, null, null, 0f, null, null, 0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(HGMainPlayer.PREF_API_URL, System.getProperty("api.url", "http://127.0.0.1:8787/")).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HGMainPlayer.class)
                .putExtra(HGMainPlayer.EXTRA_MEDIA, media);
        HGMainPlayer player = Robolectric.buildActivity(HGMainPlayer.class, intent).create().get();
        // Main-looper time runs with real time while the download and unzip finish.
        for (int i = 0, toasts = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
        MediaModel played = HGMainPlayer.getMediaModel(player);
        System.out.println("subtitle: link=" + played.getSubtitleUrl() + " type=" + played.getSubtitleType()
                + " language=" + player.getPlayerController().getSubtitleCurrentLang());
    }
}

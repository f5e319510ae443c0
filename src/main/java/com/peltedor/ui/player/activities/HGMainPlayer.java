package com.peltedor.ui.player.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.peltedor.data.local.entity.Media;
import com.peltedor.data.model.episode.EpisodeStream;
import com.peltedor.data.model.media.MediaModel;
import com.peltedor.ui.player.adapters.ClickDetectListner;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The player. It plays the MediaModel that its Intent carries under EXTRA_MEDIA and loads that
 * media's subtitle track from the API. It holds no anonymous class: javac would name one
 * HGMainPlayer$7, which is the movie subtitle observer's name.
 */
public class HGMainPlayer extends Activity {
    public static final String EXTRA_MEDIA = "media";
    /** Settings: the language whose subtitle track is chosen, and the API's base url. */
    public static final String PREF_SUBTITLE_LANG = "default_subtitle_lang";
    public static final String PREF_API_URL = "api_base_url";

    public ClickDetectListner clickDetectListner;
    private PlayerController playerController;
    private MediaModel mediaModel;
    private String subtitleUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaModel = (MediaModel) getIntent().getSerializableExtra(EXTRA_MEDIA);
        playerController = new PlayerController();
        update(mediaModel);
        clickDetectListner = playerController;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String lang = settings.getString(PREF_SUBTITLE_LANG, "English");
        String baseUrl = settings.getString(PREF_API_URL, "http://localhost:8787/");
        if ("movie".equals(mediaModel.getMediaType())) {
            fetch(baseUrl + "media/" + mediaModel.getVideoId(), Media.class)
                    .subscribe(new HGMainPlayer$7(this, lang));
        } else {
            fetch(baseUrl + "episodes/" + mediaModel.getEpisodeId(), EpisodeStream.class)
                    .subscribe(new SubtitleStreamObserver(this, lang));
        }
    }

    // Reads the url's JSON as the given type off the main thread; observers get it on the main thread
    private static <T> Observable<T> fetch(String url, Class<T> type) {
        return Observable.fromCallable(() -> {
            try (Reader reader = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, type);
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.from(new Handler(Looper.getMainLooper())::post));
    }

    public PlayerController getPlayerController() {
        return playerController;
    }

    public void update(MediaModel mediaModel) {
        playerController.setMedia(mediaModel);
    }

    public static void setMediaModel(HGMainPlayer player, MediaModel mediaModel) {
        player.mediaModel = mediaModel;
    }

    public static MediaModel getMediaModel(HGMainPlayer player) {
        return player.mediaModel;
    }

    public static void setSubtitleUri(HGMainPlayer player, String subtitleUri) {
        player.subtitleUri = subtitleUri;
    }

    public static String getSubtitleUri(HGMainPlayer player) {
        return player.subtitleUri;
    }
}

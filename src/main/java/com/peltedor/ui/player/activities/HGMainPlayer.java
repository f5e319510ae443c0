package com.peltedor.ui.player.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.exoplayer2.util.Log;
import com.google.gson.Gson;
import com.peltedor.R;
import com.peltedor.data.local.entity.Media;
import com.peltedor.data.model.episode.EpisodeStream;
import com.peltedor.data.model.media.MediaModel;
import com.peltedor.data.model.substitles.MediaSubstitle;
import com.peltedor.ui.animeContent.AnimeContentUtils;
import com.peltedor.ui.player.adapters.ClickDetectListner;
import com.peltedor.util.DownloadFileAsync;
import com.peltedor.util.Tools;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

/**
 * The player. It plays the MediaModel that its Intent carries under EXTRA_MEDIA and loads that
 * media's subtitle track from the API.
 */
public class HGMainPlayer extends Activity {
    /**
     * Intent extra key; onCreate casts the extra to MediaModel and dereferences it without a null
     * check, so the launching Intent must always carry one.
     */
    public static final String EXTRA_MEDIA = "media";
    /** Settings: the language whose subtitle track is chosen, and the API's base url. */
    public static final String PREF_SUBTITLE_LANG = "default_subtitle_lang";
    /**
     * The stored value is joined directly with "media/" or "episodes/", so it must end with a
     * slash: a base ending in "/api/" and video id 42 give ".../api/media/42", while a base ending
     * in "/api" would give ".../apimedia/42".
     */
    public static final String PREF_API_URL = "api_base_url";

    /**
     * Set to the PlayerController in onCreate, which the assignment shows implements
     * ClickDetectListner; each apply path null-checks it before calling onSubstitleClicked(true),
     * so code that runs before that assignment sees null and skips the callback.
     */
    public ClickDetectListner clickDetectListner;
    /**
     * Created in onCreate before update is first called, because update forwards to this
     * controller and would fail on null.
     */
    private PlayerController playerController;
    /**
     * First the Intent's model, then replaced by a rebuilt model each time a subtitle is applied;
     * AnimeContentUtils reads its video url and artwork while the replacement is being built, so
     * those two values carry over from the previous model.
     */
    private MediaModel mediaModel;
    private String subtitleUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaModel = (MediaModel) getIntent().getSerializableExtra(EXTRA_MEDIA);
        // Order matters: the controller must exist before update(mediaModel), and
        // clickDetectListner is assigned only after that first update.
        playerController = new PlayerController();
        update(mediaModel);
        clickDetectListner = playerController;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Compared with each track's lang using exact String.equals, so case and spelling must
        // match: a stored "english" matches no "English" track and the first track is used
        // instead.
        String lang = settings.getString(PREF_SUBTITLE_LANG, "English");
        String baseUrl = settings.getString(PREF_API_URL, "http://localhost:8787/");
        // Written as "movie".equals so a null media type is safe; any other type, including null,
        // goes to the episodes endpoint with the episode id.
        if ("movie".equals(mediaModel.getMediaType())) {
            // Nothing runs until subscribe; a failed request or parse reaches the observer's empty
            // onError, so no subtitle is loaded and nothing is shown.
            fetch(baseUrl + "media/" + mediaModel.getVideoId(), Media.class)
                    .subscribe(new MovieSubtitleObserver(this, lang));
        } else {
            // Same base url and same fetch helper; only the path segment, the id and the parsed
            // type differ from the movie branch.
            fetch(baseUrl + "episodes/" + mediaModel.getEpisodeId(), EpisodeStream.class)
                    .subscribe(new SubtitleStreamObserver(this, lang));
        }
    }

    // Reads the url's JSON as the given type off the main thread; observers get it on the main thread
    private static <T> Observable<T> fetch(String url, Class<T> type) {
        // fromCallable defers the request until subscription; subscribeOn moves it to the io pool,
        // and observeOn with the main Handler's post as an executor delivers onNext on the main
        // thread, which the Toasts and player updates downstream need. If Gson returns null for an
        // empty body, RxJava 3 turns that null into an error instead of emitting it.
        return Observable.fromCallable(() -> {
            // try-with-resources closes the reader and its stream even if parsing throws; the body
            // is always decoded as UTF-8 whatever the response declares.
            try (Reader reader = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
                // Gson fills fields by their declared names, so the JSON keys must be exactly
                // substitles, streamepisode, lang, link, type and zip.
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

    /**
     * Static accessors let the nested observers read and replace the private fields; each apply
     * step calls this before update so update receives the new model.
     */
    public static void setMediaModel(HGMainPlayer player, MediaModel mediaModel) {
        player.mediaModel = mediaModel;
    }

    public static MediaModel getMediaModel(HGMainPlayer player) {
        return player.mediaModel;
    }

    /**
     * Must be called before getSubtitleUri in the apply methods, which convert the stored URI
     * while rebuilding the model.
     */
    public static void setSubtitleUri(HGMainPlayer player, String subtitleUri) {
        player.subtitleUri = subtitleUri;
    }

    public static String getSubtitleUri(HGMainPlayer player) {
        return player.subtitleUri;
    }

    /**
     * Receives the parsed Media on the main thread and applies one subtitle track to the player it
     * holds; the player and preferred language are fixed at construction.
     */
    static class MovieSubtitleObserver implements Observer<Media> {
        final String defaultLang;
        final HGMainPlayer player;

        public MovieSubtitleObserver(HGMainPlayer player, String defaultLang) {
            this.player = player;
            this.defaultLang = defaultLang;
        }

        @Override
        public void onSubscribe(Disposable disposable) {
        }

        @Override
        public void onNext(Media media) {
            // Media without subtitle tracks, null or empty, leaves the player untouched and shows
            // nothing.
            if (media.getSubstitles() != null && !media.getSubstitles().isEmpty()) {
                final List substitles = media.getSubstitles();
                if (substitles != null && !substitles.isEmpty()) {
                    // Takes the first track whose lang equals the preferred language; with tracks
                    // French, English, English and "English" it picks the second. getLang is
                    // called on each track, so a track with a null lang throws before a later
                    // match is reached. No match gives null and falls to the first-track branch.
                    final MediaSubstitle subLang = (MediaSubstitle) substitles.stream().filter(mediaSubstitle -> ((MediaSubstitle) mediaSubstitle).getLang().equals(defaultLang)).findFirst().orElse(null);
                    if (subLang != null) {
                        // Only the value 1 marks an archive; 0 or any other number is treated as a
                        // directly usable subtitle link.
                        if (subLang.getZip() == 1) {
                            // Downloads the track's link to subs.zip in the external files dir
                            // built by buildPath; the callback receives the downloaded File, and
                            // its IOException is rethrown unchecked through sneakyThrow because
                            // the lambda cannot declare it.
                            DownloadFileAsync aSync = new DownloadFileAsync(AnimeContentUtils.buildPath(this.player,
                                    new StringBuilder(), "/subs.zip"),
                                    file -> {
                                        try {
                                            downloadSubsForSubtitle(subLang, file);
                                        } catch (IOException e) {
                                            throw sneakyThrow(e);
                                        }
                                    });
                            // The download's callback extracts the archive and then applies the subtitle.
                            aSync.execute(subLang.getLink());
                            // Shown right after the download is started, not when it finishes; the
                            // text is "The ", the track's language and a string resource joined
                            // with no added space.
                            Toast.makeText(this.player, "The " + subLang.getLang() + this.player.getString(R.string.ready_5sec), Toast.LENGTH_LONG).show();
                            ClickDetectListner clickDetectListner = this.player.clickDetectListner;
                            if (clickDetectListner != null) {
                                // Notified before the subtitle is actually applied; applySubtitle
                                // notifies again once extraction is done.
                                clickDetectListner.onSubstitleClicked(true);
                            }
                        } else {
                            // Rebuilds the model from the controller's current values,
                            // substituting the track's language, its converted link and its type;
                            // arguments are positional, so a shifted argument silently lands in
                            // the wrong slot.
                            HGMainPlayer.setMediaModel(this.player, MediaModel.media(
                                    this.player.getPlayerController().getVideoID(),
                                    subLang.getLang(),
                                    this.player.getPlayerController().getVideoCurrentQuality(),
                                    this.player.getPlayerController().getMediaType(),
                                    this.player.getPlayerController().getCurrentVideoName(),
                                    AnimeContentUtils.getMediaUrl(this.player),
                                    AnimeContentUtils.getMediaArtwork(this.player),
                                    String.valueOf(Tools.convertToUTF(this.player, Uri.parse(subLang.getLink()))),
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    this.player.getPlayerController().isMediaPremuim(),

                                    this.player.getPlayerController().getCurrentHlsFormat(),
                                    subLang.getType(),//subtitle type
                                    this.player.getPlayerController().getCurrentExternalId(),
                                    this.player.getPlayerController().getMediaCoverHistory(),
                                    this.player.getPlayerController().getCurrentHasRecap(),
                                    this.player.getPlayerController().getCurrentStartRecapIn(),
                                    this.player.getPlayerController().getMediaGenre(),
                                    null,
                                    this.player.getPlayerController().getVoteAverage(),
                                    this.player.getPlayerController().getDrmuuid(),
                                    this.player.getPlayerController().getDrmlicenceuri(),
                                    this.player.getPlayerController().getDrm()));
                            // This must follow setMediaModel, because it is passed the model just
                            // stored.
                            this.player.update(HGMainPlayer.getMediaModel(this.player));
                            // Every apply path runs the same order: store the model, update,
                            // isSubtitleEnabled(true), notify the listener, then set the current
                            // language.
                            this.player.getPlayerController().isSubtitleEnabled(true);
                            ClickDetectListner clickDetectListner = this.player.clickDetectListner;
                            if (clickDetectListner != null) {
                                clickDetectListner.onSubstitleClicked(true);
                            }
                            // Records the chosen track's language string exactly as the API gave
                            // it.
                            this.player.getPlayerController().subtitleCurrentLang(subLang.getLang());
                        }
                    } else if (((MediaSubstitle) substitles.get(0)).getZip() == 1) {
                        // Writes to the same subs.zip path as the matched-language branch, so any
                        // download replaces an earlier file at that path.
                        DownloadFileAsync aSync = new DownloadFileAsync(AnimeContentUtils.buildPath(this.player,
                                new StringBuilder(), "/subs.zip"),
                                file -> {
                                    try {
                                        // The whole list is passed, but only its first element
                                        // decides the type, language and subtitle URI.
                                        downloadSubsForList(substitles, file);
                                    } catch (IOException e) {
                                        throw sneakyThrow(e);
                                    }
                                });
                        aSync.execute(((MediaSubstitle) substitles.get(0)).getLink());
                        // Names the first track's language, since that is the track being loaded.
                        Toast.makeText(this.player, "The " + ((MediaSubstitle) substitles.get(0)).getLang() + this.player.getString(R.string.ready_5sec), Toast.LENGTH_LONG).show();
                        ClickDetectListner clickDetectListner = this.player.clickDetectListner;
                        if (clickDetectListner != null) {
                            clickDetectListner.onSubstitleClicked(true);
                        }
                    } else {
                        // Same rebuild as the matched-language branch, with the first track's
                        // language, link and type.
                        HGMainPlayer.setMediaModel(this.player, MediaModel.media(
                                this.player.getPlayerController().getVideoID(),
                                ((MediaSubstitle) substitles.get(0)).getLang(),
                                this.player.getPlayerController().getVideoCurrentQuality(),
                                this.player.getPlayerController().getMediaType(),
                                this.player.getPlayerController().getCurrentVideoName(),
                                AnimeContentUtils.getMediaUrl(this.player),
                                AnimeContentUtils.getMediaArtwork(this.player),
                                String.valueOf(Tools.convertToUTF(this.player, Uri.parse(((MediaSubstitle) substitles.get(0)).getLink()))),
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                this.player.getPlayerController().isMediaPremuim(),
                                this.player.getPlayerController().getCurrentHlsFormat(),
                                ((MediaSubstitle) substitles.get(0)).getType(),//subtitle type
                                this.player.getPlayerController().getCurrentExternalId(),
                                this.player.getPlayerController().getMediaCoverHistory(),
                                this.player.getPlayerController().getCurrentHasRecap(),
                                this.player.getPlayerController().getCurrentStartRecapIn(),
                                this.player.getPlayerController().getMediaGenre(),
                                null,
                                this.player.getPlayerController().getVoteAverage(),
                                this.player.getPlayerController().getDrmuuid(),
                                this.player.getPlayerController().getDrmlicenceuri(),
                                this.player.getPlayerController().getDrm()));
                        // Passes the model just stored by setMediaModel, so this must stay after
                        // that call.
                        this.player.update(HGMainPlayer.getMediaModel(this.player));
                        this.player.getPlayerController().isSubtitleEnabled(true);
                        ClickDetectListner clickDetectListner = this.player.clickDetectListner;
                        if (clickDetectListner != null) {
                            clickDetectListner.onSubstitleClicked(true);
                        }
                        this.player.getPlayerController().subtitleCurrentLang(((MediaSubstitle) substitles.get(0)).getLang());

                    }
                }
            }
        }

        /**
         * Opens the downloaded file with no password and extracts the entry named by the header
         * into the external files dir as 1.vtt; the header comes from the archive at the buildPath
         * location, and the entry is found in the downloaded file by that name. Every entry gets
         * the same output name 1.vtt.
         */
        private void unzipVttSubtitle(File file, FileHeader fileHeader) {
            try {
                new ZipFile(file, null).extractFile(fileHeader.getFileName(), String.valueOf(this.player.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath())), "1.vtt");
            } catch (ZipException e) {
                // A failed extraction is rethrown, so the completion log and the apply step are skipped.
                throw sneakyThrow(e);
            }
            // Logged only after a successful extraction, once per archive entry.
            Log.i("TAG", "file unzip completed");
        }

        /**
         * Only the first list entry decides the file type and the language. This runs on the main
         * looper once the downloaded archive is extracted.
         */
        private void applySubtitleList(List list) {
            if (((MediaSubstitle) list.get(0)).getType() != null && !((MediaSubstitle) list.get(0)).getType().isEmpty() && ((MediaSubstitle) list.get(0)).getType().equals("ass")) {
                // These URIs name the folder the unzip helpers write to (the external files dir under
                // data) and the same fixed 1.ass, 1.vtt or 1.srt names.
                HGMainPlayer.setSubtitleUri(this.player, "file://" + this.player.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()) + "/1.ass");
            } else if (((MediaSubstitle) list.get(0)).getType() != null && !((MediaSubstitle) list.get(0)).getType().isEmpty() && ((MediaSubstitle) list.get(0)).getType().equals("vtt")) {
                HGMainPlayer.setSubtitleUri(this.player, "file://" + this.player.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()) + "/1.vtt");
            } else {
                // Null, empty and unrecognised types all fall back to 1.srt. The download step shows
                // cannot_load_subs for types other than vtt, ass and srt, and never gets here.
                HGMainPlayer.setSubtitleUri(this.player, "file://" + this.player.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()) + "/1.srt");
            }
            // Reads subtitleUri back from the field set just above, so the URI choice must come
            // first; language and type are taken from the first list entry.
            HGMainPlayer.setMediaModel(this.player, MediaModel.media(
                    this.player.getPlayerController().getVideoID(),
                    ((MediaSubstitle) list.get(0)).getLang(),
                    this.player.getPlayerController().getVideoCurrentQuality(),
                    this.player.getPlayerController().getMediaType(),
                    this.player.getPlayerController().getCurrentVideoName(),
                    AnimeContentUtils.getMediaUrl(this.player),
                    AnimeContentUtils.getMediaArtwork(this.player),
                    String.valueOf(Tools.convertToUTF(this.player, Uri.parse(HGMainPlayer.getSubtitleUri(this.player)))),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    this.player.getPlayerController().isMediaPremuim(),
                    this.player.getPlayerController().getCurrentHlsFormat(),
                    ((MediaSubstitle) list.get(0)).getType(),//subtitle type
                    this.player.getPlayerController().getCurrentExternalId(),
                    this.player.getPlayerController().getMediaCoverHistory(),
                    this.player.getPlayerController().getCurrentHasRecap(),
                    this.player.getPlayerController().getCurrentStartRecapIn(),
                    this.player.getPlayerController().getMediaGenre(),
                    null,
                    this.player.getPlayerController().getVoteAverage(),
                    this.player.getPlayerController().getDrmuuid(),
                    this.player.getPlayerController().getDrmlicenceuri(),
                    this.player.getPlayerController().getDrm()));
            // Same sequence as the other apply paths: update with the stored model, enable,
            // notify, then record the language.
            this.player.update(HGMainPlayer.getMediaModel(this.player));
            this.player.getPlayerController().isSubtitleEnabled(true);
            ClickDetectListner clickDetectListner = this.player.clickDetectListner;
            if (clickDetectListner != null) {
                clickDetectListner.onSubstitleClicked(true);
            }
            this.player.getPlayerController().subtitleCurrentLang(((MediaSubstitle) list.get(0)).getLang());
        }

        /**
         * Same extraction as the vtt helper, with every entry written under the fixed name 1.ass.
         */
        private void unzipAssSubtitle(File file, FileHeader fileHeader) {
            try {
                new ZipFile(file, null).extractFile(fileHeader.getFileName(), String.valueOf(this.player.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath())), "1.ass");
            } catch (ZipException e) {
                throw sneakyThrow(e);
            }
            Log.i("TAG", "file unzip completed");
        }

        /**
         * Same extraction as the vtt helper, with every entry written under the fixed name 1.srt.
         */
        private void unzipSrtSubtitle(File file, FileHeader fileHeader) {
            try {
                new ZipFile(file, null).extractFile(fileHeader.getFileName(), String.valueOf(this.player.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath())), "1.srt");
            } catch (ZipException e) {
                throw sneakyThrow(e);
            }
            Log.i("TAG", "file unzip completed");
        }

        /**
         * Runs from the download callback with the downloaded File; after a type branch extracts
         * all entries, applySubtitle loads the result, and both early returns skip loading.
         */
        private void downloadSubsForSubtitle(MediaSubstitle mediaSubstitle, File file) throws IOException {
            Log.i("TAG", "file download completed");
            ZipFile zipFile = new ZipFile("subs.zip");
            // The lookup uses the archive at the relative path subs.zip, not the downloaded file.
            // Extraction runs only when that archive has no entry under the full subs.zip path; a
            // found entry is removed and nothing is extracted or loaded.
            FileHeader fileHeader = zipFile.getFileHeader(this.player.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()) + "/subs.zip");
            if (fileHeader != null) {
                zipFile.removeFile(fileHeader);
                return;
            } else if (mediaSubstitle.getType() != null && !mediaSubstitle.getType().isEmpty() && mediaSubstitle.getType().equals("vtt")) {
                // Iterates every header of the archive at the buildPath location and extracts each
                // one; a ZipException rethrown by the helper escapes forEach, skipping later
                // entries and the applySubtitle call.
                new ZipFile(AnimeContentUtils.buildPath(this.player,
                        new StringBuilder(), "/subs.zip")).getFileHeaders().forEach(fileHeader2 -> unzipVttSubtitle(file, fileHeader2));
            } else if (mediaSubstitle.getType() != null && !mediaSubstitle.getType().isEmpty() && mediaSubstitle.getType().equals("ass")) {
                new ZipFile(AnimeContentUtils.buildPath(this.player,
                        new StringBuilder(), "/subs.zip")).getFileHeaders().forEach(fileHeader2 -> unzipAssSubtitle(file, fileHeader2));
            } else if (mediaSubstitle.getType() != null && !mediaSubstitle.getType().isEmpty() && mediaSubstitle.getType().equals("srt")) {
                new ZipFile(AnimeContentUtils.buildPath(this.player,
                        new StringBuilder(), "/subs.zip")).getFileHeaders().forEach(fileHeader2 -> unzipSrtSubtitle(file, fileHeader2));
            } else {
                // Types other than vtt, ass and srt, including null and empty, extract nothing and
                // load nothing.
                Toast.makeText(this.player, R.string.cannot_load_subs, Toast.LENGTH_SHORT).show();
                return;
            }
            // Reached only after one of the vtt, ass or srt branches finished extracting without
            // an exception.
            applySubtitle(mediaSubstitle);
        }

        /**
         * Chooses the local subtitle URI from the selected track's type and rebuilds the current media
         * around it. This runs on the main looper once the downloaded archive is extracted.
         */
        private void applySubtitle(MediaSubstitle mediaSubstitle) {
            // Only "ass" and "vtt" are tested; everything else maps to 1.srt, and since the
            // download step filters types, "srt" is the only other type that reaches here.
            if (mediaSubstitle.getType() != null && !mediaSubstitle.getType().isEmpty() && mediaSubstitle.getType().equals("ass")) {
                HGMainPlayer.setSubtitleUri(this.player, "file://" + this.player.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()) + "/1.ass");
            } else if (mediaSubstitle.getType() != null && !mediaSubstitle.getType().isEmpty() && mediaSubstitle.getType().equals("vtt")) {
                HGMainPlayer.setSubtitleUri(this.player, "file://" + this.player.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()) + "/1.vtt");
            } else {
                HGMainPlayer.setSubtitleUri(this.player, "file://" + this.player.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()) + "/1.srt");
            }
            // Depends on setSubtitleUri above having run, because getSubtitleUri supplies the
            // converted subtitle link for the rebuilt model.
            HGMainPlayer.setMediaModel(this.player, MediaModel.media(
                    this.player.getPlayerController().getVideoID(),
                    mediaSubstitle.getLang(),
                    this.player.getPlayerController().getVideoCurrentQuality(),
                    this.player.getPlayerController().getMediaType(),
                    this.player.getPlayerController().getCurrentVideoName(),
                    AnimeContentUtils.getMediaUrl(this.player),
                    AnimeContentUtils.getMediaArtwork(this.player),
                    String.valueOf(Tools.convertToUTF(this.player, Uri.parse(HGMainPlayer.getSubtitleUri(this.player)))),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    this.player.getPlayerController().isMediaPremuim(),
                    this.player.getPlayerController().getCurrentHlsFormat(),
                    mediaSubstitle.getType(),//subtitle type
                    this.player.getPlayerController().getCurrentExternalId(),
                    this.player.getPlayerController().getMediaCoverHistory(),
                    this.player.getPlayerController().getCurrentHasRecap(),
                    this.player.getPlayerController().getCurrentStartRecapIn(),
                    this.player.getPlayerController().getMediaGenre(),
                    null,
                    this.player.getPlayerController().getVoteAverage(),
                    this.player.getPlayerController().getDrmuuid(),
                    this.player.getPlayerController().getDrmlicenceuri(),
                    this.player.getPlayerController().getDrm()));
            // update receives the model stored two lines up; calling it first would reapply the
            // old model.
            this.player.update(HGMainPlayer.getMediaModel(this.player));
            this.player.getPlayerController().isSubtitleEnabled(true);
            ClickDetectListner clickDetectListner = this.player.clickDetectListner;
            if (clickDetectListner != null) {
                clickDetectListner.onSubstitleClicked(true);
            }
            this.player.getPlayerController().subtitleCurrentLang(mediaSubstitle.getLang());
        }

        /**
         * This is the same extraction as unzipVttSubtitle, used by the list path. Both write 1.vtt.
         */
        private void unzipVttEntry(File file, FileHeader fileHeader) {
            try {
                new ZipFile(file, null).extractFile(fileHeader.getFileName(), String.valueOf(this.player.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath())), "1.vtt");
            } catch (ZipException e) {
                throw sneakyThrow(e);
            }
            Log.i("TAG", "file unzip completed");
        }

        /**
         * List-path twin of unzipAssSubtitle; output name 1.ass.
         */
        private void unzipAssEntry(File file, FileHeader fileHeader) {
            try {
                new ZipFile(file, null).extractFile(fileHeader.getFileName(), String.valueOf(this.player.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath())), "1.ass");
            } catch (ZipException e) {
                throw sneakyThrow(e);
            }
            Log.i("TAG", "file unzip completed");
        }

        /**
         * List-path twin of unzipSrtSubtitle; output name 1.srt.
         */
        private void unzipSrtEntry(File file, FileHeader fileHeader) {
            try {
                new ZipFile(file, null).extractFile(fileHeader.getFileName(), String.valueOf(this.player.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath())), "1.srt");
            } catch (ZipException e) {
                throw sneakyThrow(e);
            }
            Log.i("TAG", "file unzip completed");
        }

        /**
         * Same flow as downloadSubsForSubtitle, but the type comes from list.get(0); onNext only
         * calls this with a non-empty list, so that index is always present.
         */
        private void downloadSubsForList(List list, File file) throws IOException {
            Log.i("TAG", "file download completed");
            ZipFile zipFile = new ZipFile("subs.zip");
            FileHeader fileHeader = zipFile.getFileHeader(this.player.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()) + "/subs.zip");
            if (fileHeader != null) {
                zipFile.removeFile(fileHeader);
                return;
            } else if (((MediaSubstitle) list.get(0)).getType() != null && !((MediaSubstitle) list.get(0)).getType().isEmpty() && ((MediaSubstitle) list.get(0)).getType().equals("vtt")) {
                new ZipFile(AnimeContentUtils.buildPath(this.player,
                        new StringBuilder(), "/subs.zip")).getFileHeaders().forEach(fileHeader2 -> unzipVttEntry(file, fileHeader2));
            } else if (((MediaSubstitle) list.get(0)).getType() != null && !((MediaSubstitle) list.get(0)).getType().isEmpty() && ((MediaSubstitle) list.get(0)).getType().equals("ass")) {
                new ZipFile(AnimeContentUtils.buildPath(this.player,
                        new StringBuilder(), "/subs.zip")).getFileHeaders().forEach(fileHeader2 -> unzipAssEntry(file, fileHeader2));
            } else if (((MediaSubstitle) list.get(0)).getType() != null && !((MediaSubstitle) list.get(0)).getType().isEmpty() && ((MediaSubstitle) list.get(0)).getType().equals("srt")) {
                new ZipFile(AnimeContentUtils.buildPath(this.player,
                        new StringBuilder(), "/subs.zip")).getFileHeaders().forEach(fileHeader2 -> unzipSrtEntry(file, fileHeader2));
            } else {
                Toast.makeText(this.player, R.string.cannot_load_subs, Toast.LENGTH_SHORT).show();
                return;
            }
            // Applies using the first entry's type, which the branch above has already checked to
            // be vtt, ass or srt.
            applySubtitleList(list);
        }

        /**
         * Errors from the fetch, from Gson or from a null result end here and are dropped, so the
         * player simply has no subtitle.
         */
        @Override
        public void onError(Throwable th) {
        }

        @Override
        public void onComplete() {
        }

        // Rethrows a checked exception from a callback that cannot declare it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // At each call site T is inferred as RuntimeException, so the erased cast never fails
            // and the original checked exception is thrown unchanged; the RuntimeException return
            // type only lets callers write throw sneakyThrow(e), and the method never returns.
            throw (T) thrown;
        }
    }
}

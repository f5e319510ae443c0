/*
 * Reacts to each emitted episode stream by choosing a subtitle track and attaching it to the
 * player activity. onNext picks the entry whose language equals defaultLang, or the first entry
 * when none matches. A plain entry is loaded at once by rebuilding the activity's media model
 * around its link. A zipped entry is first downloaded to subs.zip; the download callback
 * downloadSubtitle then extracts the archive's entries to a fixed file named 1.vtt, 1.ass or
 * 1.srt, and loadSubtitle points the player at that file. Each route that reaches a load ends the
 * same way: update the player, enable subtitles, notify the click listener and record the
 * language.
 */
package com.peltedor.ui.player.activities;

import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.peltedor.R;
import com.peltedor.data.model.episode.EpisodeStream;
import com.peltedor.data.model.media.MediaModel;
import com.peltedor.data.model.substitles.MediaSubstitle;
import com.peltedor.ui.animeContent.AnimeContentUtils;
import com.peltedor.ui.player.adapters.ClickDetectListner;
import com.peltedor.util.DownloadFileAsync;
import com.peltedor.util.Tools;
import com.google.android.exoplayer2.util.Log;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

/**
 * Holds no state beyond its two constructor arguments, so each onNext works only from the emitted
 * value and the player's current state.
 */
class SubtitleStreamObserver implements Observer<EpisodeStream> {
    /**
     * Activity used as the Context for toasts, strings and file paths; its controller supplies
     * nearly every field of each rebuilt media model.
     */
    private final HGMainPlayer player;
    /**
     * Compared with String.equals, so the match is exact and case-sensitive: "EN" does not select
     * an entry tagged "en".
     */
    private final String defaultLang;

    public SubtitleStreamObserver(HGMainPlayer player, String defaultLang) {
        this.player = player;
        this.defaultLang = defaultLang;
    }

    /**
     * The Disposable is not kept, so this observer cannot cancel its own subscription.
     */
    @Override
    public void onSubscribe(Disposable d) {}

    @Override
    public void onNext(EpisodeStream episodeStream) {
        List<MediaSubstitle> streamepisode = episodeStream.getStreamepisode();
        // A null or empty list leaves the player untouched; nothing is shown or loaded.
        if (streamepisode != null && !streamepisode.isEmpty()) {
            // findFirst keeps list order, so with duplicate languages the earliest entry wins.
            // Example: with entries [en srt unzipped, fr vtt zipped] and defaultLang "fr", the fr
            // entry is selected and takes the zip branch; with "de" nothing matches and the else
            // branch uses en.
            MediaSubstitle substitle = streamepisode.stream()
                    .filter(substitle1 -> substitle1.getLang().equals(defaultLang))
                    .findFirst()
                    .orElse(null);
            if (substitle != null) {
                // Only the value 1 means zipped; any other value loads the link directly.
                if (substitle.getZip() == 1) {
                    String subsPath = AnimeContentUtils.buildPath(player, new StringBuilder(), "/subs.zip");
                    // The download runs asynchronously and downloadSubtitle runs only in its
                    // callback, so the toast and listener call below happen before the file
                    // arrives.
                    new DownloadFileAsync(subsPath, file -> downloadSubtitle(substitle, file)).execute(substitle.getLink());
                    // Shown as soon as the download starts, not when it finishes; the text joins
                    // "The ", the language code and the resource string.
                    Toast.makeText(player, "The " + substitle.getLang() + player.getString(R.string.ready_5sec), Toast.LENGTH_LONG).show();
                    // The listener is notified now, while isSubtitleEnabled and
                    // subtitleCurrentLang wait for loadSubtitle after extraction.
                    if (player.clickDetectListner != null) {
                        player.clickDetectListner.onSubstitleClicked(true);
                    }
                } else {
                    // The model is rebuilt from the controller's current values so the episode
                    // details carry over; only the subtitle link and type come from the chosen
                    // entry. getEpID must hold a decimal integer, or parseInt throws
                    // NumberFormatException.
                    HGMainPlayer.setMediaModel(player, MediaModel.media(
                            player.getPlayerController().getVideoID(),
                            player.getPlayerController().getMediaSubstitleName(),
                            player.getPlayerController().getVideoCurrentQuality(),
                            player.getPlayerController().getMediaType(),
                            player.getPlayerController().getCurrentVideoName(),
                            AnimeContentUtils.getMediaUrl(player),
                            AnimeContentUtils.getMediaArtwork(player),
                            String.valueOf(Tools.convertToUTF(player, Uri.parse(substitle.getLink()))),
                            Integer.parseInt(player.getPlayerController().getEpID()),
                            player.getPlayerController().getCurrentSeasonId(),
                            player.getPlayerController().getCurrentEpTmdbNumber(),
                            player.getPlayerController().nextSeaonsID(),
                            player.getPlayerController().getEpName(),
                            player.getPlayerController().getSeaonNumber(),
                            player.getPlayerController().getCurrentEpisodePosition(),
                            player.getPlayerController().getCurrentEpTmdbNumber(),
                            player.getPlayerController().isMediaPremuim(),
                            player.getPlayerController().getCurrentHlsFormat(),
                            substitle.getType(),
                            player.getPlayerController().getCurrentExternalId(),
                            player.getPlayerController().getMediaCoverHistory(),
                            player.getPlayerController().getCurrentHasRecap(),
                            player.getPlayerController().getCurrentStartRecapIn(),
                            player.getPlayerController().getMediaGenre(),
                            player.getPlayerController().getSerieName(),
                            player.getPlayerController().getVoteAverage(),
                            player.getPlayerController().getDrmuuid(),
                            player.getPlayerController().getDrmlicenceuri(),
                            player.getPlayerController().getDrm()
                    ));
                    // The new model is stored before update reads it back through getMediaModel,
                    // so these two steps must keep this order.
                    player.update(HGMainPlayer.getMediaModel(player));
                    player.getPlayerController().isSubtitleEnabled(true);
                    if (player.clickDetectListner != null) {
                        player.clickDetectListner.onSubstitleClicked(true);
                    }
                    player.getPlayerController().subtitleCurrentLang(substitle.getLang());
                }
            } else {
                // No entry matched defaultLang, so the first entry is used. Its zip flag is not
                // checked on this path, so it is loaded straight from its link whatever that flag
                // holds.
                HGMainPlayer.setMediaModel(player, MediaModel.media(
                        player.getPlayerController().getVideoID(),
                        player.getPlayerController().getMediaSubstitleName(),
                        player.getPlayerController().getVideoCurrentQuality(),
                        player.getPlayerController().getMediaType(),
                        player.getPlayerController().getCurrentVideoName(),
                        AnimeContentUtils.getMediaUrl(player),
                        AnimeContentUtils.getMediaArtwork(player),
                        String.valueOf(Tools.convertToUTF(player, Uri.parse(streamepisode.get(0).getLink()))),
                        Integer.parseInt(player.getPlayerController().getEpID()),
                        player.getPlayerController().getCurrentSeasonId(),
                        player.getPlayerController().getCurrentEpTmdbNumber(),
                        player.getPlayerController().nextSeaonsID(),
                        player.getPlayerController().getEpName(),
                        player.getPlayerController().getSeaonNumber(),
                        player.getPlayerController().getCurrentEpisodePosition(),
                        player.getPlayerController().getCurrentEpTmdbNumber(),
                        player.getPlayerController().isMediaPremuim(),
                        player.getPlayerController().getCurrentHlsFormat(),
                        streamepisode.get(0).getType(),
                        player.getPlayerController().getCurrentExternalId(),
                        player.getPlayerController().getMediaCoverHistory(),
                        player.getPlayerController().getCurrentHasRecap(),
                        player.getPlayerController().getCurrentStartRecapIn(),
                        player.getPlayerController().getMediaGenre(),
                        player.getPlayerController().getSerieName(),
                        player.getPlayerController().getVoteAverage(),
                        player.getPlayerController().getDrmuuid(),
                        player.getPlayerController().getDrmlicenceuri(),
                        player.getPlayerController().getDrm()
                ));
                player.update(HGMainPlayer.getMediaModel(player));
                player.getPlayerController().isSubtitleEnabled(true);
                if (player.clickDetectListner != null) {
                    player.clickDetectListner.onSubstitleClicked(true);
                }
                // Records the fallback entry's language, which differs from defaultLang.
                player.getPlayerController().subtitleCurrentLang(streamepisode.get(0).getLang());
            }
        }
    }

    /**
     * Upstream errors are ignored: no message is shown, and the current subtitle state is left as
     * it was.
     */
    @Override
    public void onError(Throwable e) {}

    /**
     * Nothing to do on completion because each emission is handled fully in onNext.
     */
    @Override
    public void onComplete() {}

    // Called once the zipped subtitles are downloaded; extracts the entries for the subtitle's type,
    // then loads the extracted file
    private void downloadSubtitle(final MediaSubstitle mediaSubstitle, final File file) throws IOException {
        // Assigned in one of the three type branches below; unsupported types return before it is
        // used.
        ZipFile zipFile;
        Log.i("TAG", "file download completed");
        ZipFile zipFile2 = new ZipFile("subs.zip");
        FileHeader fileHeader = zipFile2.getFileHeader(player.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()) + "/subs.zip");
        if (fileHeader != null) {
            zipFile2.removeFile(fileHeader);
            return;
        }
        // Only the exact lowercase types vtt, ass and srt continue; null, empty or other values
        // such as "VTT" show the cannot-load toast and stop without touching the player. Each
        // branch opens the archive at the buildPath location that onNext passed to the download.
        if (mediaSubstitle.getType() != null && !mediaSubstitle.getType().isEmpty() && mediaSubstitle.getType().equals("vtt")) {
            zipFile = new ZipFile(AnimeContentUtils.buildPath(player, new StringBuilder(), "/subs.zip"));
        } else if (mediaSubstitle.getType() != null && !mediaSubstitle.getType().isEmpty() && mediaSubstitle.getType().equals("ass")) {
            zipFile = new ZipFile(AnimeContentUtils.buildPath(player, new StringBuilder(), "/subs.zip"));
        } else if (mediaSubstitle.getType() != null && !mediaSubstitle.getType().isEmpty() && mediaSubstitle.getType().equals("srt")) {
            zipFile = new ZipFile(AnimeContentUtils.buildPath(player, new StringBuilder(), "/subs.zip"));
        } else {
            Toast.makeText(player, R.string.cannot_load_subs, Toast.LENGTH_SHORT).show();
            return;
        }
        // Entry names come from the archive at that path, while extraction reads from the file
        // handed to the callback. Every entry is written under the same fixed target name for the
        // type. A ZipException on any entry ends the loop early, so later entries are not
        // extracted.
        zipFile.getFileHeaders().forEach(fileHeader2 -> {
            if (mediaSubstitle.getType() != null && !mediaSubstitle.getType().isEmpty() && mediaSubstitle.getType().equals("vtt")) {
                extractVtt(file, fileHeader2);
            } else if (mediaSubstitle.getType() != null && !mediaSubstitle.getType().isEmpty() && mediaSubstitle.getType().equals("ass")) {
                extractAss(file, fileHeader2);
            } else if (mediaSubstitle.getType() != null && !mediaSubstitle.getType().isEmpty() && mediaSubstitle.getType().equals("srt")) {
                extractSrt(file, fileHeader2);
            }
        });
        // Reached only when every entry was extracted without an exception.
        loadSubtitle(mediaSubstitle);
    }

    /**
     * Extracts one entry to the fixed name 1.vtt in the app's external files folder, opening a new
     * ZipFile on each call.
     */
    private void extractVtt(File file, FileHeader fileHeader) {
        try {
            ZipFile zipFile = new ZipFile(file);
            // getDataDirectory() gives "/data", so this writes to <external files dir>/data/1.vtt.
            // loadSubtitle points the player at that same folder.
            zipFile.extractFile(fileHeader.getFileName(), String.valueOf(player.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath())), "1.vtt");
        } catch (ZipException e) {
            // A failed extraction is rethrown, so the completion log and the load are skipped.
            throw new UncheckedIOException(e);
        }
        Log.i("TAG", "file unzip completed");
    }

    /**
     * Same steps as extractVtt, but the target is 1.ass, the path loadSubtitle uses for type ass.
     */
    private void extractAss(File file, FileHeader fileHeader) {
        try {
            ZipFile zipFile = new ZipFile(file);
            zipFile.extractFile(fileHeader.getFileName(), String.valueOf(player.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath())), "1.ass");
        } catch (ZipException e) {
            // Wrapped as unchecked because the lambda in downloadSubtitle's forEach cannot throw a
            // checked exception.
            throw new UncheckedIOException(e);
        }
        Log.i("TAG", "file unzip completed");
    }

    /**
     * Same steps with target 1.srt; loadSubtitle falls back to this name for any type other than
     * ass or vtt.
     */
    private void extractSrt(File file, FileHeader fileHeader) {
        try {
            ZipFile zipFile = new ZipFile(file);
            zipFile.extractFile(fileHeader.getFileName(), String.valueOf(player.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath())), "1.srt");
        } catch (ZipException e) {
            throw new UncheckedIOException(e);
        }
        Log.i("TAG", "file unzip completed");
    }

    // Points the player at the extracted subtitle file and enables subtitles
    private void loadSubtitle(MediaSubstitle mediaSubstitle) {
        // The chosen name must match what the extractor wrote. downloadSubtitle calls this only
        // for vtt, ass or srt, so the final else is reached only for srt.
        if (mediaSubstitle.getType() != null && !mediaSubstitle.getType().isEmpty() && mediaSubstitle.getType().equals("ass")) {
            HGMainPlayer.setSubtitleUri(player, "file://" + player.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()) + "/1.ass");
        } else if (mediaSubstitle.getType() != null && !mediaSubstitle.getType().isEmpty() && mediaSubstitle.getType().equals("vtt")) {
            HGMainPlayer.setSubtitleUri(player, "file://" + player.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()) + "/1.vtt");
        } else {
            HGMainPlayer.setSubtitleUri(player, "file://" + player.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()) + "/1.srt");
        }
        // The subtitle link here is the local URI just stored, read back through getSubtitleUri,
        // so setSubtitleUri must run before this model is built.
        HGMainPlayer.setMediaModel(player, MediaModel.media(
                player.getPlayerController().getVideoID(),
                player.getPlayerController().getMediaSubstitleName(),
                player.getPlayerController().getVideoCurrentQuality(),
                player.getPlayerController().getMediaType(),
                player.getPlayerController().getCurrentVideoName(),
                AnimeContentUtils.getMediaUrl(player),
                AnimeContentUtils.getMediaArtwork(player),
                String.valueOf(Tools.convertToUTF(player, Uri.parse(HGMainPlayer.getSubtitleUri(player)))),
                Integer.parseInt(player.getPlayerController().getEpID()),
                player.getPlayerController().getCurrentSeasonId(),
                player.getPlayerController().getCurrentEpTmdbNumber(),
                player.getPlayerController().nextSeaonsID(),
                player.getPlayerController().getEpName(),
                player.getPlayerController().getSeaonNumber(),
                player.getPlayerController().getCurrentEpisodePosition(),
                player.getPlayerController().getCurrentEpTmdbNumber(),
                player.getPlayerController().isMediaPremuim(),
                player.getPlayerController().getCurrentHlsFormat(),
                mediaSubstitle.getType(),
                player.getPlayerController().getCurrentExternalId(),
                player.getPlayerController().getMediaCoverHistory(),
                player.getPlayerController().getCurrentHasRecap(),
                player.getPlayerController().getCurrentStartRecapIn(),
                player.getPlayerController().getMediaGenre(),
                player.getPlayerController().getSerieName(),
                player.getPlayerController().getVoteAverage(),
                player.getPlayerController().getDrmuuid(),
                player.getPlayerController().getDrmlicenceuri(),
                player.getPlayerController().getDrm()
        ));
        // Same finishing order as the direct branches in onNext: store the model, update the
        // player, enable subtitles, notify the listener, then record the language.
        player.update(HGMainPlayer.getMediaModel(player));
        player.getPlayerController().isSubtitleEnabled(true);
        if (player.clickDetectListner != null) {
            player.clickDetectListner.onSubstitleClicked(true);
        }
        player.getPlayerController().subtitleCurrentLang(mediaSubstitle.getLang());
    }
}

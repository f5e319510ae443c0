/*
 * Keeps the player's subtitle switch and language next to one MediaModel, and exposes the media's
 * fields through one-line getters. The subtitle state is stored apart from the media, so replacing
 * the media through setMedia leaves it as it was. Every media getter dereferences the field with
 * no check, so setMedia has to run before any of them.
 */
package com.peltedor.ui.player.activities;

import com.peltedor.data.model.media.MediaModel;
import com.peltedor.ui.player.adapters.ClickDetectListner;

/**
 * The player's state: the media it was last updated with, and whether and in which language
 * subtitles show.
 */
public class PlayerController implements ClickDetectListner {
    /**
     * Null until setMedia is called, and replaced whole each time after that.
     */
    private MediaModel media;
    /**
     * Starts false; set by the boolean overload of isSubtitleEnabled and by subtitle clicks.
     */
    private boolean subtitleEnabled;
    /**
     * Starts null and stays null until subtitleCurrentLang is called.
     */
    private String subtitleLang;

    /**
     * Package-private, so only classes in this package can swap the media.
     */
    void setMedia(MediaModel media) {
        this.media = media;
    }

    /**
     * Setter overload of the getter below; it overwrites the flag.
     */
    public void isSubtitleEnabled(boolean enabled) {
        subtitleEnabled = enabled;
    }

    public boolean isSubtitleEnabled() {
        return subtitleEnabled;
    }

    public void subtitleCurrentLang(String lang) {
        subtitleLang = lang;
    }

    public String getSubtitleCurrentLang() {
        return subtitleLang;
    }

    @Override
    public void onSubstitleClicked(boolean clicked) {
        // Only the enabled flag follows the click; the language is left unchanged.
        isSubtitleEnabled(clicked);
    }

    public String getVideoID() { return media.getVideoId(); }
    public String getMediaSubstitleName() { return media.getSubtitleName(); }
    public String getVideoCurrentQuality() { return media.getQuality(); }
    public String getMediaType() { return media.getMediaType(); }
    public String getCurrentVideoName() { return media.getVideoName(); }
    /**
     * Returns the id as text, so 42 becomes "42".
     */
    public String getEpID() { return String.valueOf(media.getEpisodeId()); }
    public String getCurrentSeasonId() { return media.getSeasonId(); }
    public String getCurrentEpTmdbNumber() { return media.getEpisodeTmdbNumber(); }
    public String nextSeaonsID() { return media.getNextSeasonId(); }
    public String getEpName() { return media.getEpisodeName(); }
    public String getSeaonNumber() { return media.getSeasonNumber(); }
    public Integer getCurrentEpisodePosition() { return media.getEpisodePosition(); }
    public boolean isMediaPremuim() { return media.isPremium(); }
    public int getCurrentHlsFormat() { return media.getHlsFormat(); }
    public String getCurrentExternalId() { return media.getExternalId(); }
    public String getMediaCoverHistory() { return media.getCover(); }
    public int getCurrentHasRecap() { return media.getHasRecap(); }
    public int getCurrentStartRecapIn() { return media.getStartRecapIn(); }
    public String getMediaGenre() { return media.getGenre(); }
    public String getSerieName() { return media.getSerieName(); }
    public float getVoteAverage() { return media.getVoteAverage(); }
    public String getDrmuuid() { return media.getDrmUuid(); }
    public String getDrmlicenceuri() { return media.getDrmLicenceUri(); }
    public int getDrm() { return media.getDrm(); }
}

/*
 * Holds one playable title as 29 private fields that only the static factory media writes and the
 * getters read back, so a built model never changes and a new track means building a new model.
 * The player's subtitle paths do that: they copy most values from the current playback and fill in
 * the chosen language, subtitle URL and type. Being Serializable lets the whole object ride in an
 * Intent extra and be read back with getSerializableExtra.
 */
package com.peltedor.data.model.media;

import java.io.Serializable;

/**
 * The media the player plays: the video, its current subtitle track and, for an episode, where it
 * stands in its serie. It travels to the player in the Intent that starts it.
 */
public class MediaModel implements Serializable {
    private String videoId;
    private String subtitleName;
    private String quality;
    private String mediaType;
    private String videoName;
    private String videoUrl;
    private String artwork;
    private String subtitleUrl;
    /**
     * Boxed Integer so it can hold null; the subtitle paths pass null for every field from
     * episodeId through tmdbNumber. A null episodeId still builds a URL, because string
     * concatenation turns it into the text "null".
     */
    private Integer episodeId;
    private String seasonId;
    private String episodeTmdbNumber;
    private String nextSeasonId;
    private String episodeName;
    private String seasonNumber;
    private Integer episodePosition;
    private String tmdbNumber;
    /**
     * Primitive fields are always set by media, so their defaults of false, 0 and 0.0 appear only
     * when a caller passes them.
     */
    private boolean premium;
    private int hlsFormat;
    private String subtitleType;
    private String externalId;
    private String cover;
    private int hasRecap;
    private int startRecapIn;
    private String genre;
    private String serieName;
    private float voteAverage;
    private String drmUuid;
    private String drmLicenceUri;
    private int drm;

    /**
     * Arguments are matched by position only. Many neighbours are Strings, so swapping two of them
     * still compiles and fills the wrong fields; for example, the language goes second and the
     * subtitle URL eighth.
     */
    public static MediaModel media(String videoId, String subtitleName, String quality, String mediaType,
                                   String videoName, String videoUrl, String artwork, String subtitleUrl,
                                   Integer episodeId, String seasonId, String episodeTmdbNumber,
                                   String nextSeasonId, String episodeName, String seasonNumber,
                                   Integer episodePosition, String tmdbNumber, boolean premium, int hlsFormat,
                                   String subtitleType, String externalId, String cover, int hasRecap,
                                   int startRecapIn, String genre, String serieName, float voteAverage,
                                   String drmUuid, String drmLicenceUri, int drm) {
        // The class declares no constructor, so this uses Java's implicit no-argument one, leaving
        // every field at its default until the assignments below.
        MediaModel model = new MediaModel();
        model.videoId = videoId;
        model.subtitleName = subtitleName;
        model.quality = quality;
        model.mediaType = mediaType;
        model.videoName = videoName;
        model.videoUrl = videoUrl;
        model.artwork = artwork;
        model.subtitleUrl = subtitleUrl;
        model.episodeId = episodeId;
        model.seasonId = seasonId;
        model.episodeTmdbNumber = episodeTmdbNumber;
        model.nextSeasonId = nextSeasonId;
        model.episodeName = episodeName;
        model.seasonNumber = seasonNumber;
        model.episodePosition = episodePosition;
        model.tmdbNumber = tmdbNumber;
        model.premium = premium;
        model.hlsFormat = hlsFormat;
        model.subtitleType = subtitleType;
        model.externalId = externalId;
        model.cover = cover;
        model.hasRecap = hasRecap;
        model.startRecapIn = startRecapIn;
        model.genre = genre;
        model.serieName = serieName;
        model.voteAverage = voteAverage;
        model.drmUuid = drmUuid;
        model.drmLicenceUri = drmLicenceUri;
        model.drm = drm;
        // Each call returns a new object, so models built for different tracks never share it.
        return model;
    }

    public String getVideoId() { return videoId; }
    public String getSubtitleName() { return subtitleName; }
    public String getQuality() { return quality; }
    /**
     * onCreate compares this with "movie" using a case-sensitive equals; any other value,
     * including null, takes the episode request.
     */
    public String getMediaType() { return mediaType; }
    public String getVideoName() { return videoName; }
    public String getVideoUrl() { return videoUrl; }
    public String getArtwork() { return artwork; }
    public String getSubtitleUrl() { return subtitleUrl; }
    /**
     * Returns the boxed value as stored, so callers that unbox it must handle null.
     */
    public Integer getEpisodeId() { return episodeId; }
    public String getSeasonId() { return seasonId; }
    public String getEpisodeTmdbNumber() { return episodeTmdbNumber; }
    public String getNextSeasonId() { return nextSeasonId; }
    public String getEpisodeName() { return episodeName; }
    public String getSeasonNumber() { return seasonNumber; }
    public Integer getEpisodePosition() { return episodePosition; }
    public boolean isPremium() { return premium; }
    public int getHlsFormat() { return hlsFormat; }
    public String getSubtitleType() { return subtitleType; }
    public String getExternalId() { return externalId; }
    public String getCover() { return cover; }
    public int getHasRecap() { return hasRecap; }
    public int getStartRecapIn() { return startRecapIn; }
    public String getGenre() { return genre; }
    public String getSerieName() { return serieName; }
    public float getVoteAverage() { return voteAverage; }
    public String getDrmUuid() { return drmUuid; }
    public String getDrmLicenceUri() { return drmLicenceUri; }
    public int getDrm() { return drm; }
}

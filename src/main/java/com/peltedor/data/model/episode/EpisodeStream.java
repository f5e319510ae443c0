package com.peltedor.data.model.episode;

import com.peltedor.data.model.substitles.MediaSubstitle;

import java.util.List;

/**
 * An episode's stream as the API returns it; only its subtitle tracks are read.
 */
public class EpisodeStream {
    private List<MediaSubstitle> streamepisode;

    public List<MediaSubstitle> getStreamepisode() {
        return streamepisode;
    }
}

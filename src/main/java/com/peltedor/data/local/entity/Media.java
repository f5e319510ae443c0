package com.peltedor.data.local.entity;

import com.peltedor.data.model.substitles.MediaSubstitle;

import java.util.List;

/**
 * A movie as the API returns it; only its subtitle tracks are read.
 */
public class Media {
    private List<MediaSubstitle> substitles;

    public List<MediaSubstitle> getSubstitles() {
        return substitles;
    }
}

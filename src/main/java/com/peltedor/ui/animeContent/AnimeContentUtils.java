package com.peltedor.ui.animeContent;

import android.content.Context;
import android.os.Environment;

import com.peltedor.ui.player.activities.HGMainPlayer;

public final class AnimeContentUtils {

    private AnimeContentUtils() {
    }

    /**
     * Appends the external files dir for "/data" and the suffix: where zipped subtitles are
     * downloaded and where they are unzipped from.
     */
    public static String buildPath(Context context, StringBuilder builder, String suffix) {
        return builder.append(context.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()))
                .append(suffix).toString();
    }

    public static String getMediaUrl(HGMainPlayer player) {
        return HGMainPlayer.getMediaModel(player).getVideoUrl();
    }

    public static String getMediaArtwork(HGMainPlayer player) {
        return HGMainPlayer.getMediaModel(player).getArtwork();
    }
}

package com.peltedor.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class Tools {

    private Tools() {
    }

    /**
     * Gives a uri whose subtitle text is UTF-8: the same uri when its bytes already are, else a copy
     * in the cache dir read as windows-1252. A uri that can't be opened is returned as it is, for
     * the player to stream.
     */
    public static Uri convertToUTF(Context context, Uri uri) {
        byte[] bytes;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bytes = in.readAllBytes();
        } catch (IOException | RuntimeException e) {
            return uri;
        }
        try {
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes));
            return uri;
        } catch (CharacterCodingException notUtf8) {
            File copy = new File(context.getCacheDir(), "utf8_" + uri.getLastPathSegment());
            try {
                Files.write(copy.toPath(), new String(bytes, Charset.forName("windows-1252")).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                return uri;
            }
            return Uri.fromFile(copy);
        }
    }
}

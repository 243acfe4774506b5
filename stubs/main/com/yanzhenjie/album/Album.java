/*
 * Stand-in for the album picker library (com.yanzhenjie.album), whose served release is built on
 * the old support library: the entry point: the configuration and the image picker.
 */
package com.yanzhenjie.album;

import android.content.Context;

import com.yanzhenjie.album.api.ImageChoice;

public final class Album {
    private static AlbumConfig albumConfig;

    private Album() {
    }

    public static void initialize(AlbumConfig config) {
        albumConfig = config;
    }

    public static AlbumConfig getAlbumConfig() {
        return albumConfig;
    }

    public static ImageChoice image(Context context) {
        return new ImageChoice(context);
    }
}

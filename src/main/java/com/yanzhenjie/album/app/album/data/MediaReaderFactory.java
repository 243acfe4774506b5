/*
 * Chooses the media reader for the running device: on API level Q and above it builds
 * MediaReaderQ, otherwise MediaReader, passing the same filters and visibility flag to either.
 */
package com.yanzhenjie.album.app.album.data;

import android.content.Context;
import android.os.Build;

import com.yanzhenjie.album.Filter;

/**
 * <p>Image model reader factory.</p>
 *
 */
public class MediaReaderFactory
{
    public static IMediaReader create(Context context, Filter<Long> sizeFilter, Filter<String> mimeFilter,
                                      Filter<Long> durationFilter, boolean filterVisibility)
    {
        // Callers only see the IMediaReader interface, so the branch taken stays hidden from them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return new MediaReaderQ(context, sizeFilter, mimeFilter, durationFilter, filterVisibility);
        else
            return new MediaReader(context, sizeFilter, mimeFilter, durationFilter, filterVisibility);
    }
}

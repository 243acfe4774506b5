package com.yanzhenjie.album.app.album.data;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.yanzhenjie.album.AlbumFolder;
import com.yanzhenjie.album.Filter;

import java.util.Map;

/**
 * <p>Image model reader base class</p>
 *
 */
public abstract class MediaReaderBase implements IMediaReader {

    /**
     * Used by subclasses to reach the content resolver and string resources.
     */
    public Context mContext;

    public Filter<Long> mSizeFilter;
    public Filter<String> mMimeFilter;
    public Filter<Long> mDurationFilter;
    /**
     * In MediaReaderQ, a file rejected by a filter is kept but disabled when this is true, and
     * dropped when false.
     */
    public boolean mFilterVisibility;

    public MediaReaderBase(Context context, Filter<Long> sizeFilter,
                           Filter<String> mimeFilter, Filter<Long> durationFilter, boolean filterVisibility) {
        mContext = context;
        mSizeFilter = sizeFilter;
        mMimeFilter = mimeFilter;
        mDurationFilter = durationFilter;
        mFilterVisibility = filterVisibility;
    }

    /**
     * Scans media files, adding each one to the all-files folder and to its bucket's folder in the map.
     */
    @WorkerThread
    public abstract void scanImageFile(Map<String, AlbumFolder> allAlbumFolderMap, AlbumFolder allAlbumFolder);

}

package com.yanzhenjie.album.app.album.data;

import androidx.annotation.WorkerThread;

import com.yanzhenjie.album.AlbumFolder;

import java.util.ArrayList;

/**
 * <p>Interface for image model reader.</p>
 */
public interface IMediaReader
{
    /**
     * Retrieve all media info.
     *
     * @return want scanning and filtering after the data collection.
     */
    @WorkerThread
    ArrayList<AlbumFolder> getAllImage();


    /**
     * Defines column names to query the media provider
     */
    String[] getImagesProjection();

}

/*
 * Reads images from the MediaStore external images collection and groups them into album folders.
 * getAllImage creates a combined "all images" folder and an empty map of per-bucket folders keyed
 * by bucket name. It has scanImageFile fill both, then sorts the files in each folder and returns
 * the combined folder first, followed by the bucket folders. The filters given to the constructor
 * decide whether a matching image is dropped or kept but disabled.
 */
package com.yanzhenjie.album.app.album.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;
import androidx.annotation.WorkerThread;

import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumFolder;
import com.yanzhenjie.album.Filter;
import com.yanzhenjie.album.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Get image model by android system api.</p>
 *

 */
@RequiresApi(api = Build.VERSION_CODES.Q)
public class MediaReaderQ extends MediaReaderBase
{


    /**
     * Selected columns to query the media provider
     */
    public static final String[] IMAGES = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.SIZE};

    public MediaReaderQ(Context context, Filter<Long> sizeFilter, Filter<String> mimeFilter, Filter<Long> durationFilter, boolean filterVisibility) {
        super(context, sizeFilter, mimeFilter, durationFilter, filterVisibility);
    }

    /**
     * Retrieve all media info.
     *
     * @return want scanning and filtering after the data collection.
     */
    @Override
    @WorkerThread
    public ArrayList<AlbumFolder> getAllImage(){
        // A HashMap, so the bucket folders are returned in no fixed order after the combined
        // folder.
        Map<String, AlbumFolder> allAlbumFolderMap = new HashMap<>();

        AlbumFolder allAlbumFolder = new AlbumFolder();
        // Only the combined folder is marked checked; bucket folders keep the AlbumFolder default.
        allAlbumFolder.setChecked(true);
        allAlbumFolder.setName(mContext.getString(R.string.album_all_images));

        scanImageFile(allAlbumFolderMap, allAlbumFolder);

        ArrayList<AlbumFolder> albumFolders = new ArrayList<>();
        // Collections.sort uses AlbumFile's own Comparable ordering.
        Collections.sort(allAlbumFolder.getAlbumFiles());
        // Added first, so index 0 of the result is always the combined folder.
        albumFolders.add(allAlbumFolder);
        for (Map.Entry<String, AlbumFolder> entry : allAlbumFolderMap.entrySet()) {
            AlbumFolder albumFolder = entry.getValue();
            Collections.sort(albumFolder.getAlbumFiles());
            albumFolders.add(albumFolder);
        }
        return albumFolders;
    }

    /**
     * Queries the image store and adds each image to the all-images folder and to its bucket's folder.
     */
    @Override
    @WorkerThread
    public void scanImageFile(Map<String, AlbumFolder> allAlbumFolderMap, AlbumFolder allAlbumFolder) {

        ContentResolver resolver = mContext.getContentResolver();
        // With no selection and no sort order, every row is returned in the provider's default
        // order. The indexes 0 to 4 read below follow the order of the IMAGES columns.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGES, null, null, null);
        // A null cursor adds nothing, so getAllImage returns just the empty combined folder.
        if (cursor != null) {

            while (cursor.moveToNext()) {
                // The path field holds a content URI built from the _ID column, not a filesystem
                // path.
                Uri contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
                String bucketName = cursor.getString(1);
                String mimeType = cursor.getString(2);
                long addDate = cursor.getLong(3);
                long size = cursor.getLong(4);
                AlbumFile albumFile = new AlbumFile();
                albumFile.setPath(contentUri.toString());
                albumFile.setBucketName(bucketName);
                albumFile.setMimeType(mimeType);
                albumFile.setAddDate(addDate);
                albumFile.setSize(size);

                // When the filter returns true, the image is kept but disabled if
                // mFilterVisibility is set, and skipped otherwise.
                if (mSizeFilter != null && mSizeFilter.filter(size))
                {
                    if (mFilterVisibility)
                        albumFile.setDisable(true);
                    else
                        continue;
                }

                // Same rule for MIME type. A file already disabled by size still reaches this
                // check, with the same outcome.
                if (mMimeFilter != null && mMimeFilter.filter(mimeType))
                {
                    if (mFilterVisibility)
                        albumFile.setDisable(true);
                    else
                        continue;
                }

                // The same AlbumFile instance goes into both the combined folder and its bucket
                // folder.
                allAlbumFolder.addAlbumFile(albumFile);

                // HashMap accepts a null key, so images without a bucket name share one folder
                // whose name is null.
                AlbumFolder albumFolder = allAlbumFolderMap.get(bucketName);
                if (albumFolder == null) {
                    albumFolder = new AlbumFolder();
                    albumFolder.setName(bucketName);
                    albumFolder.addAlbumFile(albumFile);
                    allAlbumFolderMap.put(bucketName, albumFolder);
                } else {
                    albumFolder.addAlbumFile(albumFile);
                }
            }
            cursor.close();
        }
    }

    @Override
    public String[] getImagesProjection() {
        // Returns an empty array; scanImageFile uses IMAGES directly and does not call this.
        return new String[0];
    }
}

/*
 * Stand-in for the album picker library (com.yanzhenjie.album), whose served release is built on
 * the old support library: the image reader before Q, which reads file paths (the DATA column)
 * with the same filter and folder rules as MediaReaderQ.
 */
package com.yanzhenjie.album.app.album.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumFolder;
import com.yanzhenjie.album.Filter;
import com.yanzhenjie.album.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The IMAGES projection here holds no latitude or longitude columns, unlike the album library's
 * reader, so no AlbumFile built by this stub carries a location.
 */
public class MediaReader extends MediaReaderBase {
    public static final String[] IMAGES = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.SIZE};

    public MediaReader(Context context, Filter<Long> sizeFilter, Filter<String> mimeFilter, Filter<Long> durationFilter, boolean filterVisibility) {
        super(context, sizeFilter, mimeFilter, durationFilter, filterVisibility);
    }

    @Override
    public ArrayList<AlbumFolder> getAllImage() {
        Map<String, AlbumFolder> folders = new HashMap<>();
        AlbumFolder allFolder = new AlbumFolder();
        allFolder.setChecked(true);
        allFolder.setName(mContext.getString(R.string.album_all_images));
        scanImageFile(folders, allFolder);
        ArrayList<AlbumFolder> result = new ArrayList<>();
        Collections.sort(allFolder.getAlbumFiles());
        result.add(allFolder);
        for (AlbumFolder folder : folders.values()) {
            Collections.sort(folder.getAlbumFiles());
            result.add(folder);
        }
        return result;
    }

    @Override
    public void scanImageFile(Map<String, AlbumFolder> folders, AlbumFolder allFolder) {
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGES, null, null, null);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            AlbumFile albumFile = new AlbumFile();
            albumFile.setPath(cursor.getString(0));
            albumFile.setBucketName(cursor.getString(1));
            albumFile.setMimeType(cursor.getString(2));
            albumFile.setAddDate(cursor.getLong(3));
            albumFile.setSize(cursor.getLong(4));
            boolean rejected = (mSizeFilter != null && mSizeFilter.filter(albumFile.getSize()))
                    || (mMimeFilter != null && mMimeFilter.filter(albumFile.getMimeType()));
            if (rejected && !mFilterVisibility) {
                continue;
            }
            albumFile.setDisable(rejected);
            allFolder.addAlbumFile(albumFile);
            AlbumFolder folder = folders.get(albumFile.getBucketName());
            if (folder == null) {
                folder = new AlbumFolder();
                folder.setName(albumFile.getBucketName());
                folders.put(albumFile.getBucketName(), folder);
            }
            folder.addAlbumFile(albumFile);
        }
        cursor.close();
    }

    @Override
    public String[] getImagesProjection() {
        return IMAGES;
    }
}

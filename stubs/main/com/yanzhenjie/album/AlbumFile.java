/*
 * Stand-in for the album picker library (com.yanzhenjie.album), whose served release is built on
 * the old support library: one image of the media store; newer images sort first.
 */
package com.yanzhenjie.album;

import androidx.annotation.NonNull;

public class AlbumFile implements Comparable<AlbumFile> {
    private String path;
    private String bucketName;
    private String mimeType;
    private long addDate;
    private long size;
    private boolean disable;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getAddDate() {
        return addDate;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    @Override
    public int compareTo(@NonNull AlbumFile other) {
        return Long.compare(other.addDate, addDate);
    }
}

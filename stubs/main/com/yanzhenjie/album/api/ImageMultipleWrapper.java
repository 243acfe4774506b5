/*
 * Stand-in for the album picker library (com.yanzhenjie.album), whose served release is built on
 * the old support library: multiple choice, up to selectCount images.
 */
package com.yanzhenjie.album.api;

import android.content.Context;

public class ImageMultipleWrapper extends BasicChoiceWrapper<ImageMultipleWrapper> {
    public ImageMultipleWrapper(Context context) {
        super(context, true);
    }

    public ImageMultipleWrapper selectCount(int count) {
        selectCount = count;
        return this;
    }
}

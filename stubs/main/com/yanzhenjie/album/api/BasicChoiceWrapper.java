/*
 * Stand-in for the album picker library (com.yanzhenjie.album), whose served release is built on
 * the old support library: the picker settings shared by both choice modes; start opens the picker screen.
 */
package com.yanzhenjie.album.api;

import android.content.Context;
import android.content.Intent;

import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.AlbumActivity;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.Filter;

import java.util.ArrayList;

/**
 * Unlike the album library, where start is abstract and each wrapper passes its settings to
 * AlbumActivity as intent extras, this stub gives one concrete start that hands the whole wrapper
 * over through the static AlbumActivity.request field.
 */
@SuppressWarnings("unchecked")
public abstract class BasicChoiceWrapper<Returner extends BasicChoiceWrapper<Returner>> {
    public final Context context;
    public int columnCount = 2;
    public int selectCount = 1;
    public boolean multiple;
    public Filter<String> mimeFilter;
    public boolean filterVisibility = true;
    public Action<ArrayList<AlbumFile>> resultAction;

    BasicChoiceWrapper(Context context, boolean multiple) {
        this.context = context;
        this.multiple = multiple;
    }

    public Returner columnCount(int count) {
        columnCount = count;
        return (Returner) this;
    }

    public Returner filterMimeType(Filter<String> filter) {
        mimeFilter = filter;
        return (Returner) this;
    }

    public Returner afterFilterVisibility(boolean visibility) {
        filterVisibility = visibility;
        return (Returner) this;
    }

    public Returner onResult(Action<ArrayList<AlbumFile>> action) {
        resultAction = action;
        return (Returner) this;
    }

    public void start() {
        AlbumActivity.request = this;
        Intent intent = new Intent(context, AlbumActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

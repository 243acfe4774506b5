/*
 * Stand-in for the album picker library (com.yanzhenjie.album), whose served release is built on
 * the old support library: what the picker hands its result to.
 */
package com.yanzhenjie.album;

import androidx.annotation.NonNull;

public interface Action<T> {
    void onAction(@NonNull T result);
}

/*
 * Stand-in for the album picker library (com.yanzhenjie.album), whose served release is built on
 * the old support library: a test for the mime type or size of a file; true means the file is filtered out.
 */
package com.yanzhenjie.album;

public interface Filter<T> {
    boolean filter(T attributes);
}

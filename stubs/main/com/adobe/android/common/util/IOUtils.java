/*
 * Stand-in for the Adobe common stream helpers (outside code that can't be had).
 */
package com.adobe.android.common.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import unnamed.StreamUtils;

public final class IOUtils {
    private IOUtils() {
    }

    /**
     * Extracts every entry of the zip stream under the folder.
     */
    public static void unzip(InputStream inputStream, File folder) throws IOException {
        ZipInputStream zip = new ZipInputStream(inputStream);
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            File file = new File(folder, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            file.getParentFile().mkdirs();
            try (OutputStream outputStream = new FileOutputStream(file)) {
                StreamUtils.copy(zip, outputStream);
            }
        }
    }

    public static void closeSilently(Closeable closeable) {
        StreamUtils.closeQuietly(closeable);
    }
}

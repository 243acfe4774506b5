/*
 * Reads whole streams through a fixed 8 KB buffer: copy moves bytes until the end of the stream,
 * and readToString decodes the collected bytes as UTF-8. Neither method closes the streams it is
 * given.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class StreamUtils {
    public static String readToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        copy(inputStream, outputStream);
        // Decoding only after the full copy keeps a multi-byte character intact when a buffer read
        // splits it.
        return outputStream.toString(StandardCharsets.UTF_8.name());
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do with a stream that won't close
            }
        }
    }

    public static long copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int count;
        while ((count = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
            total += count;
        }
        // Returns the number of bytes moved, 0 for an empty stream.
        return total;
    }
}

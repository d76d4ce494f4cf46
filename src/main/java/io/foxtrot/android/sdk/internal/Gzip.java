/*
 * Compresses a string to gzip bytes, returning an empty array for null or blank input or an I/O
 * failure.
 */
package io.foxtrot.android.sdk.internal;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class Gzip {

    public static byte[] compress(String input) {
        if (StringUtils.isNullOrBlank(input)) {
            return new byte[0];
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // Closing gout at the end of this block writes the gzip trailer and flushes the buffer
        // into out, so toByteArray afterwards sees the complete stream.
        try (BufferedOutputStream b = new BufferedOutputStream(out);
             GZIPOutputStream gout = new GZIPOutputStream(b)) {
            gout.write(input.getBytes());
        } catch (IOException e) {
            return new byte[0];
        }

        return out.toByteArray();
    }
}

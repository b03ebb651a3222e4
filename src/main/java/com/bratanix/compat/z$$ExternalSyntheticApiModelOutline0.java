/*
 * Static factory methods that each wrap a single constructor of a platform or JDK type and return
 * the new object, plus two empty methods; there are no fields, so calls share no state.
 */
package com.bratanix.compat;

import android.app.NotificationChannel;
import android.media.ExifInterface;
import android.media.MediaCodec;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.ZipFile;

public final class z$$ExternalSyntheticApiModelOutline0 {
    public static NotificationChannel m(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static ExifInterface m(FileDescriptor fileDescriptor) throws IOException {
        return new ExifInterface(fileDescriptor);
    }

    /**
     * The two counts are passed through unchanged, as blocks to encrypt and then skip in each
     * repeating pattern.
     */
    public static MediaCodec.CryptoInfo.Pattern m(int encryptBlocks, int skipBlocks) {
        return new MediaCodec.CryptoInfo.Pattern(encryptBlocks, skipBlocks);
    }

    /**
     * The charset decodes entry names and comments, and an IOException from opening reaches the
     * caller.
     */
    public static ZipFile m(File file, Charset charset) throws IOException {
        return new ZipFile(file, charset);
    }

    public static ZipFile m(String str, Charset charset) throws IOException {
        return new ZipFile(str, charset);
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public static void m() {
    }

    public static void m$1() {
    }
}

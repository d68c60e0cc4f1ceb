// Stand-in for the FileUtils of the com.lma.module.android.library helper library, written from
// the app's callers.
package com.lma.module.android.library.core.util;

import android.content.Context;

import com.lma.module.android.library.core.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files by name in the app's files directory. Failures are logged, not thrown.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    public static void write(Context context, String name, byte[] data) {
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            out.write(data);
        } catch (IOException e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Null when the file is missing or cannot be read.
     */
    public static byte[] readByte(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return in.readAllBytes();
        } catch (IOException e) {
            Logger.e(TAG, e.getMessage());
            return null;
        }
    }
}

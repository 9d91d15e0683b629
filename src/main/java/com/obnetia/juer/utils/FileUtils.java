/*
 * Saves a bitmap as a JPEG file and copies files. Both report success as a boolean and log any
 * IOException through LogUtils instead of throwing it.
 */
package com.obnetia.juer.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static boolean saveBitmap(File file, Bitmap bitmap) {
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 is JPEG's highest. compress gives false if it cannot write, and the try
            // block closes the stream in either case.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            LogUtils.e("saveBitmap " + e);
            return false;
        }
    }

    /**
     * Copies src to dst, creating dst's folder and replacing dst. Copying a file onto itself
     * leaves it as it is.
     */
    public static boolean copyFile(String src, String dst) {
        File in = new File(src);
        File out = new File(dst);
        try {
            // Canonical paths resolve "." and ".." parts and symbolic links, so two spellings of
            // one file compare equal. Without this check, opening the output would empty the
            // source before it was read.
            if (in.getCanonicalPath().equals(out.getCanonicalPath())) {
                // Here the result is true only if that single path is an existing regular file.
                return in.isFile();
            }
            // The result of mkdirs is not checked. If the folder cannot be made, opening the
            // output throws FileNotFoundException, an IOException, and the method returns false.
            out.getParentFile().mkdirs();
            try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = is.read(buf)) != -1) {
                    os.write(buf, 0, n);
                }
            }
            return true;
        } catch (IOException e) {
            LogUtils.e("copyFile " + e);
            return false;
        }
    }
}

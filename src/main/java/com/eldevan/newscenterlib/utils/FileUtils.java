/*
 * Helpers for the cache files: isExist resolves a path only when a regular file is there, and
 * readFile returns a file's text, swallowing read errors.
 */
package com.eldevan.newscenterlib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /** The path of dir/name when that file exists, else null. */
    public static String isExist(String dir, String name) {
        File file = new File(dir, name);
        // isFile is false both for a missing path and for a directory, so either gives null.
        return file.isFile() ? file.getPath() : null;
    }

    /** The file's text (UTF-8), or "" when it cannot be read. */
    public static String readFile(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                // The buffer is sized from the file length at open time. The loop keeps reading
                // until it is full or read returns -1. If the file shrinks meanwhile, only the n
                // bytes read are decoded.
                byte[] data = new byte[(int) new File(path).length()];
                int n = 0;
                while (n < data.length) {
                    int r = in.read(data, n, data.length - n);
                    if (r < 0) break;
                    n += r;
                }
                return new String(data, 0, n, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}

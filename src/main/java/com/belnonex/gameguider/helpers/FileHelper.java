/*
 * Works on paths given as a folder plus a file name. Text files are read and written whole as
 * UTF-8, and folders are measured and emptied recursively. Nothing here throws: readers return
 * null, writers return false, and creating or deleting reports nothing. Callers therefore learn
 * about failures only from return values or from checkFileExists.
 */
package com.belnonex.gameguider.helpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;

/** Folder and text-file chores for the cache and offline folders. */
public class FileHelper {

    /** Creates the folder and its missing parents. */
    public static void creatDir(String path) {
        File dir = new File(path);
        // mkdirs also creates missing parents, but its result is ignored. A folder that cannot be
        // made only shows up later, when a file inside it fails to open.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * True only for an existing regular file; a folder with that name gives false.
     */
    public static boolean checkFileExists(String dir, String fileName) {
        return new File(dir, fileName).isFile();
    }

    /** The file's text (UTF-8), or null when it is missing or unreadable. */
    public static String getStringFromFile(String dir, String fileName) {
        File file = new File(dir, fileName);
        // A missing file, or a folder with that name, gives null before any stream is opened.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the text (UTF-8), replacing the file, and creates the folder if needed. */
    public static boolean writeStringToFile(String dir, String fileName, String content) {
        creatDir(dir);
        // FileOutputStream truncates an existing file, so the old text is fully replaced.
        try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Total size in bytes of the files under the folder (0 when it does not exist). */
    public static long getFolderSize(File folder) {
        long size = 0;
        // listFiles returns null when the path does not exist, is a plain file or cannot be
        // listed. A plain file passed here therefore counts as 0, not its length.
        File[] files = folder.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            size += file.isDirectory() ? getFolderSize(file) : file.length();
        }
        return size;
    }

    /** A byte count as text: "0KB", "12.5KB", "3.2MB", "1.1GB". */
    public static String getFormatSize(long size) {
        // The result is always at least KB, with at most one decimal: 500 bytes give "0.5KB",
        // 12800 give "12.5KB", and 1048576 give 1024 KB and so "1MB".
        DecimalFormat format = new DecimalFormat("0.#");
        double kb = size / 1024.0;
        if (kb < 1024) {
            return format.format(kb) + "KB";
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return format.format(mb) + "MB";
        }
        return format.format(mb / 1024) + "GB";
    }

    /** Deletes everything under the path; the path itself too when deleteThisPath is true. */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        deleteFile(new File(path), deleteThisPath);
    }

    private static void deleteFile(File file, boolean deleteThis) {
        // Children are deleted first because a folder can only be removed once it is empty. The
        // top call uses deleteThisPath, so the root can be kept while its contents go.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteFile(child, true);
            }
        }
        if (deleteThis) {
            // A failed delete is ignored and the entry stays.
            file.delete();
        }
    }
}

package com.altaren.base.utils;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * 复制单个文件
     *
     * @param oldfile 原文件
     * @param newfile 复制后的文件
     * @return false when oldfile is missing or the copy failed; a partly written newfile is deleted
     */
    public static boolean copyFile(File oldfile, File newfile) {
        // A missing source returns false before newfile is opened, so an existing destination is
        // left untouched in that case.
        if (!oldfile.exists()) return false;

        boolean copied = false;
        FileInputStream is = null;
        FileOutputStream fs = null;
        try {
            int byteread;
            is = new FileInputStream(oldfile); // 读入原文件
            // Opening the output creates or truncates newfile, so an existing destination is
            // overwritten.
            fs = new FileOutputStream(newfile);
            byte[] buffer = new byte[1024];
            while ((byteread = is.read(buffer)) != -1) {
                fs.write(buffer, 0, byteread);
            }
            copied = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // fs is non-null only once the output was opened, so a file is deleted only when this call
        // created or truncated it; by this point the finally block has already closed both
        // streams.
        if (!copied && fs != null) {
            newfile.delete();
        }
        return copied;
    }

    public static boolean copyFile(String oldpath, String newpath) {
        return copyFile(new File(oldpath), new File(newpath));
    }

    /**
     * Loads the full path of an asset, i.e adds file:///android_asset/ to the
     * front.
     *
     * @param asset the (relative) path of an asset.
     * @return the full path.
     */
    public static String fullAssetPath(String asset) {
        return "file:///android_asset/" + asset;
    }

    /**
     * Get asset existence by opening it on AssetManager; open() also reads an asset stored compressed,
     * which openFd() cannot.
     *
     * @param asset the (relative) path of an asset.
     * @return true if an asset exists.
     */
    public static boolean isAssetExists(AssetManager mgr, String asset) {
        boolean assetExists;
        InputStream is = null;
        try {
            is = mgr.open(asset);
            assetExists = true;
        } catch (IOException e) {
            // A missing asset surfaces as an IOException, so this branch also logs a stack trace
            // for the ordinary false result.
            e.printStackTrace();
            assetExists = false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return assetExists;
    }

    /**
     * read asset.
     */
    public static String loadAssetString(AssetManager mgr, String filename) throws IOException {
        InputStream is = null;
        BufferedReader br = null;
        StringBuilder returnString = new StringBuilder();

        try {
            is = mgr.open(filename);
            br = new BufferedReader(new InputStreamReader(is));

            String line = null;
            while (true) {
                line = br.readLine();
                if (line == null) break;

                // readLine drops each line's terminator, so in the result every line, the last one
                // included, ends with a single newline character; bytes are decoded with the
                // platform default charset.
                returnString.append(line).append('\n');
            }
        } finally {
            if (br != null) {
                // Closing the reader also closes is, so the second close has no further effect; an
                // IOException from opening, reading or closing reaches the caller.
                br.close();
            }

            if (is != null) {
                is.close();
            }
        }

        return returnString.toString();
    }
}

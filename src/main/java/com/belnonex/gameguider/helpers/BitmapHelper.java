/*
 * Produces upload-sized JPEG copies of pictures. getThumbUploadPath first decodes at a
 * power-of-two reduction, then scales exactly to the limit, and hands the result to saveBitmap,
 * which writes under Constants.CameraTempFilePath. Files with the same name overwrite each other.
 * Every failure falls back to the source path, so the caller can still upload the original.
 */
package com.belnonex.gameguider.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belnonex.gameguider.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes bitmaps to files and makes scaled copies for upload. */
public class BitmapHelper {

    /** Saves the bitmap as a JPEG file dir/fileName, creating the folder if needed. */
    public static boolean saveBitmap(Bitmap bitmap, String dir, String fileName) {
        // If the folder still does not exist after this, the FileOutputStream constructor throws
        // and the method returns false.
        FileHelper.creatDir(dir);
        try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            // Quality 90 of 100; compress reports false when encoding fails.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes a copy of the picture at srcPath whose longer side is at most maxSide pixels to
     * Constants.CameraTempFilePath + name + ".jpg" and returns that path. A picture that cannot be
     * decoded or written gives srcPath back.
     */
    public static String getThumbUploadPath(String srcPath, String name, int maxSide) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the width and height, without allocating pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, bounds);
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the halved side would still reach maxSide. Example: longer
        // 3000 and maxSide 1000 give 1500 ≥ 1000, so the size becomes 2; then 750 < 1000 stops,
        // and the picture decodes about 1500 pixels long.
        while (longer / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        // BitmapFactory returns null for a file it cannot decode.
        if (bitmap == null) {
            return srcPath;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = Math.max(width, height);
        // Scales the longer side to exactly maxSide, keeping the ratio with integer division:
        // 1500×1000 with maxSide 1000 becomes 1000×666.
        if (side > maxSide) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width * maxSide / side, height * maxSide / side, true);
        }
        String fileName = name + ".jpg";
        if (!saveBitmap(bitmap, Constants.CameraTempFilePath, fileName)) {
            return srcPath;
        }
        return new File(Constants.CameraTempFilePath, fileName).getPath();
    }
}

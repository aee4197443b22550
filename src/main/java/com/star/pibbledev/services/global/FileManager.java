package com.star.pibbledev.services.global;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import com.star.pibbledev.services.network.ScalingUtilities;
import com.star.pibbledev.utils.MLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File and bitmap helpers for uploads and the image viewer. Sizes are packed into one int as
 * width * 100000 + height (e.g. 1080 x 1350 -> 108001350).
 */
public class FileManager {
    private final static String TAG = "pbbFileManager";

    /** Uploaded images are scaled down to at most this width. */
    public static final int MAX_IMAGE_WIDTH = 1080;
    /** Uploaded videos are cut to a square of at most this side. */
    public static final int MAX_VIDEO_SIZE = 720;
    /** JPEG quality of re-encoded uploads. */
    public static final int JPEG_QUALITY = 90;

    private static int pack(int width, int height) {
        return width * 100000 + height;
    }

    /**
     * The whole file as bytes, or null when it cannot be read.
     */
    public static byte[] getFileDataFromPath(String path) {
        if (path == null) return null;
        File file = new File(path);
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(0, Math.min(file.length(), Integer.MAX_VALUE)));
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (IOException e) {
            MLog.e(TAG + ", getFileDataFromPath : " + e.getMessage());
            return null;
        }
    }

    /**
     * The bitmap encoded as JPEG.
     */
    public static byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }

    /**
     * Decodes the image file and scales it to width x height with the given logic. When
     * applyExifRotation is true the picture is first turned upright as its EXIF orientation says,
     * and width x height refers to the upright picture. Returns null when the file cannot be
     * decoded or the size is not positive.
     */
    public static Bitmap getResizeImage(int width, int height, ScalingUtilities.ScalingLogic scalingLogic,
                                        boolean applyExifRotation, String path) {
        if (path == null || width <= 0 || height <= 0) return null;

        int degrees = applyExifRotation ? getExifRotation(path) : 0;
        boolean swapped = (degrees == 90 || degrees == 270);

        try {
            Bitmap decoded = ScalingUtilities.decodeFile(path,
                    swapped ? height : width, swapped ? width : height, scalingLogic);
            if (decoded == null) return null;

            Bitmap upright = decoded;
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                upright = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                if (upright != decoded) decoded.recycle();
            }

            if (upright.getWidth() == width && upright.getHeight() == height) {
                return upright;
            }
            Bitmap scaled = ScalingUtilities.createScaledBitmap(upright, width, height, scalingLogic);
            if (scaled != upright) upright.recycle();
            return scaled;
        } catch (OutOfMemoryError | RuntimeException e) {
            MLog.e(TAG + ", getResizeImage : " + e);
            return null;
        }
    }

    /**
     * Stored pixel size of the image file, packed; 0 when it cannot be read.
     */
    public static int getSizeBitmap(String path) {
        BitmapFactory.Options options = decodeBounds(path);
        if (options == null) return 0;
        return pack(options.outWidth, options.outHeight);
    }

    /**
     * Upload size of the image file, packed: the upright picture (EXIF orientation applied)
     * scaled down to at most MAX_IMAGE_WIDTH wide, aspect ratio kept. 0 when it cannot be read.
     */
    public static int getTargetImageSize(String path) {
        BitmapFactory.Options options = decodeBounds(path);
        if (options == null) return 0;

        int width = options.outWidth;
        int height = options.outHeight;
        int degrees = getExifRotation(path);
        if (degrees == 90 || degrees == 270) {
            int tmp = width;
            width = height;
            height = tmp;
        }

        if (width > MAX_IMAGE_WIDTH) {
            height = Math.max(1, (int) ((long) height * MAX_IMAGE_WIDTH / width));
            width = MAX_IMAGE_WIDTH;
        }
        // The packed form only holds heights below 100000.
        height = Math.min(height, 99999);
        return pack(width, height);
    }

    /**
     * Side of the square a video is cut to, packed as side x side: the shorter side of the
     * video, at most MAX_VIDEO_SIZE.
     */
    public static int getTargetVideoSize(int width, int height) {
        int side = Math.min(Math.min(width, height), MAX_VIDEO_SIZE);
        if (side < 0) side = 0;
        return pack(side, side);
    }

    private static BitmapFactory.Options decodeBounds(String path) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        return options;
    }

    private static int getExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            return exif.getRotationDegrees();
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}

/*
 * Loads an image from a content Uri as a Bitmap, shrunk toward a requested size and turned upright
 * by its EXIF orientation. handleSamplingAndRotationBitmap reads the image bounds, picks a
 * power-of-two sample factor with the single-size calculateInSampleSize, decodes, then passes the
 * bitmap to rotateImageIfRequired, which rotates it through rotateImage. The Uri is opened three
 * times in turn, because each stream is used up by one read.
 */
package fenmetor.apps.mapcel.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class ImageHelper {

    /**
     * A maxSize of 0 skips sampling and decodes at full resolution.
     */
    public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri selectedImage, int maxSize)
            throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        InputStream inputStream = context.getContentResolver().openInputStream(selectedImage);
        BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();

        Log.d("IMAGE", "SOURCE DIM: " + options.outWidth + "x" + options.outHeight);

        if (maxSize != 0) {
            options.inSampleSize = calculateInSampleSize(options, maxSize);
        } else {
            options.inSampleSize = 1;
        }

        Log.d("IMAGE", "MAX SIZE: " + maxSize);
        Log.d("IMAGE", "SAMPLE SIZE: " + options.inSampleSize);

        options.inJustDecodeBounds = false;
        inputStream = context.getContentResolver().openInputStream(selectedImage);

        Bitmap img = BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();
        img = rotateImageIfRequired(context, img, selectedImage);

        Log.d("IMAGE", "RESULT DIM: " + img.getWidth() + "x" + img.getHeight());

        return img;
    }

    /**
     * Rounds both side ratios and keeps the smaller, then raises the factor until the pixel count
     * fits under twice the requested area. For 4000x3000 into 1000x1000, min(3, 4) = 3, and
     * 12,000,000 / 9 ≈ 1,333,333 is under 2,000,000, so the result is 3.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;


        if (height > reqHeight || width > reqWidth) {
            inSampleSize = Math.min(Math.round((float)height / (float)reqHeight), Math.round((float)width / (float)reqWidth));

            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int resizeMax) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;


        if (height > resizeMax || width > resizeMax) {

            int val = Math.max(width, height);
            // The log ratio equals log2(val/resizeMax), so this is the smallest power of two that
            // brings the longer side within resizeMax. For 4000 and 1024, log2(3.9) ≈ 1.97 rounds
            // up to 2, giving 4, which is halved below to 2, leaving a longer side of about 2000
            // pixels.
            inSampleSize = (int) Math.pow(2, (int) Math.ceil(Math.log(resizeMax / (double) val) / Math.log(0.5)));
            // Step back one power of two from the smallest factor that fits within resizeMax
            if (inSampleSize > 1)
                inSampleSize /= 2;

        }
        return inSampleSize;
    }

    private static Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(selectedImage);
        ExifInterface ei;
        // Above API 23, EXIF is read from the stream; older versions read the Uri's path as a
        // file.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            ei = new ExifInterface(input);
        else
            ei = new ExifInterface(selectedImage.getPath());
        input.close();

        // A missing tag counts as normal orientation; mirrored or transposed values also fall to
        // the default and leave the bitmap as it is.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        Bitmap rotatedImage;

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotatedImage = rotateImage(img, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotatedImage = rotateImage(img, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotatedImage = rotateImage(img, 270);
                break;
            default:
                rotatedImage = img;
        }
        return rotatedImage;
    }

    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        // The source bitmap is recycled, so callers must use only the returned bitmap.
        img.recycle();
        return rotatedImg;
    }
}

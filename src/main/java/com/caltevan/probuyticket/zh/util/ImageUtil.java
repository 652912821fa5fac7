package com.caltevan.probuyticket.zh.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Saves images for the user (the pay QR code).
 */
public class ImageUtil {

    /**
     * Saves bitmap as a PNG where the gallery sees it and tells the user with a toast. From
     * Android 10 it goes through MediaStore into Pictures/; before that into the public Pictures
     * folder, then the media scanner is told. If neither works it falls back to the app's own
     * external Pictures folder. Returns the saved file's path or content uri, or null when
     * nothing could be written. Runs on the calling (UI) thread; a QR bitmap is small.
     */
    public static String saveBitmap(Activity activity, Bitmap bitmap) {
        if (activity == null || bitmap == null) {
            return null;
        }
        String fileName = "qrcode_" + System.currentTimeMillis() + ".png";
        String saved = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saved = saveToMediaStore(activity, bitmap, fileName);
        }
        if (saved == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            saved = saveToFile(activity, bitmap,
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
        }
        if (saved == null) {
            saved = saveToFile(activity, bitmap,
                    activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
        }
        Toast.makeText(activity, saved != null ? "二维码已保存到相册" : "二维码保存失败",
                Toast.LENGTH_SHORT).show();
        return saved;
    }

    private static String saveToMediaStore(Activity activity, Bitmap bitmap, String fileName) {
        ContentResolver resolver = activity.getContentResolver();
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            OutputStream os = resolver.openOutputStream(uri);
            if (os == null) {
                resolver.delete(uri, null, null);
                return null;
            }
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                    resolver.delete(uri, null, null);
                    return null;
                }
            } finally {
                os.close();
            }
            return uri.toString();
        } catch (Exception e) {
            e.printStackTrace();
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null);
                } catch (Exception ignored) {
                }
            }
            return null;
        }
    }

    private static String saveToFile(Activity activity, Bitmap bitmap, File dir, String fileName) {
        if (dir == null) {
            return null;
        }
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            File file = new File(dir, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            boolean ok;
            try {
                ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            if (!ok) {
                file.delete();
                return null;
            }
            MediaScannerConnection.scanFile(activity, new String[] { file.getAbsolutePath() },
                    new String[] { "image/png" }, null);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

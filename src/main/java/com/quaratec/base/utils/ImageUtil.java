/*
 * Image file helpers: a cache directory under external cache storage, writing a Bitmap as PNG to a
 * path after creating its parent folders, and inserting a Bitmap into the system media store,
 * where a null result is turned into an IOException.
 */
package com.quaratec.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Description: 图片工具类
 */
public class ImageUtil {
    private ImageUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 图片缓存目录（外部缓存目录下的 images，不带结尾的 "/"）；目录不存在时创建。需先确认外部存储可用
     */
    public static String getLocalCacheImagePath(Context context) {
        File dir = new File(context.getExternalCacheDir(), "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * 把图片以 PNG 保存到 path；失败只打印
     */
    public static void saveImage(Bitmap bitmap, String path) {
        File file = new File(path);
        // The parent folders must exist before FileOutputStream opens the file, or it throws
        // FileNotFoundException.
        FileUtil.createParentDirs(file);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the stream whether compress succeeded or the write threw.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 把图片存入系统相册，返回相册给出的地址（content:// URI）
     */
    public static String saveBitmapToMediaStore(Context context, Bitmap bitmap, String fileName) throws Exception {
        // The description argument is null; insertImage returns null when it cannot save.
        String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, fileName, null);
        if (uri == null) {
            throw new IOException("insertImage failed: " + fileName);
        }
        return uri;
    }
}

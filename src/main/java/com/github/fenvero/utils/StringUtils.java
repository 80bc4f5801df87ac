/*
 * Offers a blank-string test and a photo-to-Base64 encoder. The blank test treats null and
 * whitespace-only text alike. The encoder compresses a given or decoded bitmap to JPEG before
 * encoding.
 */
package com.github.fenvero.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 图片转Base64：优先用bitmap，否则读取imgPath，都没有时返回null
     */
    public static String imgToBase64(String imgPath, Bitmap bitmap) {
        if (bitmap == null && !isEmpty(imgPath)) {
            bitmap = BitmapFactory.decodeFile(imgPath);
        }
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 80 of 100 trades size for detail; Base64.DEFAULT also breaks the output into
        // lines.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}

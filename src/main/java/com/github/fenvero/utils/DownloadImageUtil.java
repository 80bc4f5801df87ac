package com.github.fenvero.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网络图片到本地图片目录
 */
public class DownloadImageUtil {

    /**
     * 在后台线程下载，完成后在主线程回调文件路径，失败时回调null
     */
    public static void downloadImage(Context context, final String url, final DownloadFinishListener listener) {
        final File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = download(url, dir);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.getDownloadPath(path);
                    }
                });
            }
        }).start();
    }

    private static String download(String url, File dir) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String name = Uri.parse(url).getLastPathSegment();
            if (name == null || !name.contains(".")) {
                name = System.currentTimeMillis() + ".jpg";
            }
            dir.mkdirs();
            File file = new File(dir, name);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                CommonUtils.copy(in, out);
            }
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public interface DownloadFinishListener {
        void getDownloadPath(String downloadPath);
    }
}

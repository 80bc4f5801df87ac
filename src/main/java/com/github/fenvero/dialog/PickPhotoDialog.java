package com.github.fenvero.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.fenvero.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从相册选择图片，可选裁剪
 */
public class PickPhotoDialog extends Dialog {
    private static final int REQUEST_CAMERA = 2001;
    private static final int REQUEST_ALBUM = 2002;
    private static final int REQUEST_CROP = 2003;
    private static final int REQUEST_CAMERA_PERMISSION = 2004;

    private final Activity mActivity;
    private boolean mCutImg;
    private int mRatio = 1;
    private Uri mCameraUri;
    private OnPhotoResultListener mListener;

    public PickPhotoDialog(Context context, Activity activity) {
        super(context);
        mActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(createItem("拍照", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        }));
        root.addView(createItem("从相册选择", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mActivity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
            }
        }));
        root.addView(createItem("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        setContentView(root);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView createItem(String text, View.OnClickListener listener) {
        int pad = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTextSize(18);
        item.setTextColor(Color.BLACK);
        item.setGravity(Gravity.CENTER);
        item.setPadding(pad, pad, pad, pad);
        item.setOnClickListener(listener);
        return item;
    }

    /**
     * @param cutImg 是否裁剪
     * @param ratio  裁剪宽高比（宽:高 = ratio:1）
     */
    public void setCutImg(boolean cutImg, int ratio) {
        mCutImg = cutImg;
        mRatio = ratio;
    }

    public void setOnPhotoResultListener(OnPhotoResultListener listener) {
        mListener = listener;
    }

    private void takePhoto() {
        dismiss();
        if (mActivity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            mActivity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        mCameraUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        mActivity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mListener == null || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM && requestCode != REQUEST_CROP)) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA && mCameraUri != null) {
                mActivity.getContentResolver().delete(mCameraUri, null, null);
            }
            return;
        }
        if (requestCode == REQUEST_CROP) {
            Bitmap bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");
            if (bitmap != null) {
                mListener.onCutPhotoResult(bitmap);
            }
            return;
        }
        Uri uri = requestCode == REQUEST_CAMERA ? mCameraUri : (data == null ? null : data.getData());
        if (uri == null) {
            return;
        }
        if (mCutImg) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", mRatio);
            intent.putExtra("aspectY", 1);
            intent.putExtra("return-data", true);
            mActivity.startActivityForResult(intent, REQUEST_CROP);
            return;
        }
        String path = saveToCache(uri);
        if (path == null) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            mListener.onCameraResult(path);
        } else {
            mListener.onPhotoResult(path);
        }
    }

    /**
     * 把图片复制到缓存目录，返回文件路径
     */
    private String saveToCache(Uri uri) {
        File file = new File(mActivity.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = mActivity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            CommonUtils.copy(in, out);
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public interface OnPhotoResultListener {
        void onCameraResult(String filePath);

        void onPhotoResult(String filePath);

        void onCutPhotoResult(Bitmap bitmap);
    }
}

package com.github.fenvero;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.github.fenvero.config.Constants;
import com.github.fenvero.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * Activity基类：运行时权限、设备标识、网页Cookie与推送别名
 */
public abstract class BaseActivity extends Activity {

    private static final int REQUEST_PERMISSION_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.init(getApplicationContext());
    }

    /**
     * 权限已全部授予时返回true，否则申请未授予的权限并返回false
     */
    protected boolean mayRequestPermission(String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_PERMISSION_CODE);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isAllGranted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
            }
        }
        requestPermissionResult(isAllGranted);
    }

    /**
     * 权限申请结果
     */
    public abstract void requestPermissionResult(boolean isAllGranted);

    /**
     * 设备标识
     */
    protected String getAndroidId() {
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
    }

    protected String getWebCookie() {
        return getPrefs().getString(Constants.PREF_COOKIE, "");
    }

    protected void setWebCookie(String cookie) {
        getPrefs().edit().putString(Constants.PREF_COOKIE, cookie).apply();
    }

    protected void removeWebCookie() {
        getPrefs().edit().remove(Constants.PREF_COOKIE).apply();
    }

    protected String getPushAlias() {
        return getPrefs().getString(Constants.PREF_PUSH_ALIAS, "");
    }

    protected void removePushAlias() {
        if (getPrefs().contains(Constants.PREF_PUSH_ALIAS)) {
            JPushInterface.deleteAlias(getApplicationContext(), 0);
            getPrefs().edit().remove(Constants.PREF_PUSH_ALIAS).apply();
        }
    }
}

package com.github.fenvero.config;

import android.Manifest;
import android.os.Build;

/**
 * 全局配置：运行时权限、支付与登录的密钥。YOUR_… 为占位值，发布前替换为正式值。
 */
public class Constants {

    public static final String[] cameraNeedPermissions = {Manifest.permission.CAMERA};
    public static final String[] locationNeedPermissions = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] callNeedPermissions = {Manifest.permission.CALL_PHONE};
    // Android 13 起读取图片改用 READ_MEDIA_IMAGES，存储读写权限不再授予
    public static final String[] sdcardNeedPermissions = Build.VERSION.SDK_INT >= 33
            ? new String[]{Manifest.permission.READ_MEDIA_IMAGES}
            : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    //微信开放平台
    public static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    //微信支付商户API密钥
    public static String WECHAT_API_KEY = "YOUR_WECHAT_API_KEY";
    //微信接口地址
    public static String WECHAT_API_URL = "https://api.weixin.qq.com";

    //支付宝
    public static String ALIPAY_APP_ID = "YOUR_ALIPAY_APP_ID";
    //支付宝RSA2私钥，PKCS8格式，Base64编码
    public static String ALIPAY_RSA2_PRIVATE = "YOUR_ALIPAY_RSA2_PRIVATE";

    //本地存储
    public static final String PREFS_NAME = "fenvero";
    public static final String PREF_COOKIE = "web_cookie";
    public static final String PREF_PUSH_ALIAS = "push_alias";
}

package com.github.fenvero.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;

/**
 * 注入网页的JsInterface对象：网页在后台线程调用，这里转到主线程交给JsCallAndroidListener
 */
public class WebClientClickListener {
    private static final int GO_BACK = 1;
    private static final int REFRESH = 2;
    private static final int WECHAT_PAY = 3;
    private static final int ALIPAY = 4;
    private static final int OPEN_SCAN = 5;
    private static final int START_LOCATION = 6;
    private static final int QQ_CHAT = 7;
    private static final int NATIVE_CALL = 8;
    private static final int PICK_PHOTO = 9;
    private static final int SET_COOKIE = 10;
    private static final int SHARE = 11;
    private static final int PUSH_ALIAS = 12;
    private static final int WECHAT_LOGIN = 13;
    private static final int DOWNLOAD_IMAGE = 14;
    private static final int BROWSER_CALL = 15;

    private JsCallAndroidListener mListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (mListener == null) {
                return;
            }
            String param = (String) msg.obj;
            switch (msg.what) {
                case GO_BACK:
                    mListener.OnGoBack();
                    break;
                case REFRESH:
                    mListener.OnRefresh();
                    break;
                case WECHAT_PAY:
                    mListener.OnWechatPay(param);
                    break;
                case ALIPAY:
                    mListener.OnOpenAlipay(param);
                    break;
                case OPEN_SCAN:
                    mListener.OpenScan(param);
                    break;
                case START_LOCATION:
                    mListener.StartLocation(param);
                    break;
                case QQ_CHAT:
                    mListener.CallQQChat(param);
                    break;
                case NATIVE_CALL:
                    mListener.NativeCall(param);
                    break;
                case PICK_PHOTO:
                    mListener.PickPhoto(param);
                    break;
                case SET_COOKIE:
                    mListener.SetCookie(param);
                    break;
                case SHARE:
                    mListener.OnShareFunction(param);
                    break;
                case PUSH_ALIAS:
                    mListener.SetPushAlias(param);
                    break;
                case WECHAT_LOGIN:
                    mListener.OnWechatLogin(param);
                    break;
                case DOWNLOAD_IMAGE:
                    mListener.DownloadImage(param);
                    break;
                case BROWSER_CALL:
                    mListener.BrowserCall(param);
                    break;
                default:
                    break;
            }
        }
    };

    public void setOnGoBackListener(JsCallAndroidListener listener) {
        mListener = listener;
    }

    private void send(int what, String param) {
        mHandler.obtainMessage(what, param).sendToTarget();
    }

    @JavascriptInterface
    public void JsGoBackFunction() {
        send(GO_BACK, null);
    }

    @JavascriptInterface
    public void JsOnRefreshFunction() {
        send(REFRESH, null);
    }

    @JavascriptInterface
    public void wxpay(String json) {
        send(WECHAT_PAY, json);
    }

    @JavascriptInterface
    public void alipay(String json) {
        send(ALIPAY, json);
    }

    @JavascriptInterface
    public void JsOpenScanFunction(String callbackFunction) {
        send(OPEN_SCAN, callbackFunction);
    }

    @JavascriptInterface
    public void JsStartLocationFunction(String callbackFunction) {
        send(START_LOCATION, callbackFunction);
    }

    @JavascriptInterface
    public void JsCallQQChatFunction(String qq) {
        send(QQ_CHAT, qq);
    }

    @JavascriptInterface
    public void JsNativeCallFunction(String phone) {
        send(NATIVE_CALL, phone);
    }

    @JavascriptInterface
    public void JsCallPickPhoto(String callbackFunction) {
        send(PICK_PHOTO, callbackFunction);
    }

    @JavascriptInterface
    public void JsSetCookie(String cookie) {
        send(SET_COOKIE, cookie);
    }

    @JavascriptInterface
    public void JsOpenShareFunction(String param) {
        send(SHARE, param);
    }

    @JavascriptInterface
    public void JsSetPushAlias(String alias) {
        send(PUSH_ALIAS, alias);
    }

    @JavascriptInterface
    public void JsWechatLoginFunction(String json) {
        send(WECHAT_LOGIN, json);
    }

    @JavascriptInterface
    public void JsDownloadImageFunction(String url) {
        send(DOWNLOAD_IMAGE, url);
    }

    @JavascriptInterface
    public void JsCallBrowserFunction(String url) {
        send(BROWSER_CALL, url);
    }

    /**
     * 网页调用原生功能的回调
     */
    public interface JsCallAndroidListener {
        void OnGoBack();

        void OnRefresh();

        void OnWechatPay(String json);

        void OnOpenAlipay(String json);

        void OpenScan(String callbackFunction);

        void StartLocation(String callbackFunction);

        void CallQQChat(String qq);

        void NativeCall(String phone);

        void BrowserCall(String url);

        void PickPhoto(String callbackFunction);

        void SetCookie(String cookie);

        void SetPushAlias(String alias);

        void OnShareFunction(String param);

        void OnWechatLogin(String json);

        void DownloadImage(String url);
    }
}

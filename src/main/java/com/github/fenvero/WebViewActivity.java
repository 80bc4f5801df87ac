/*
 * Hosts the mobile site in an X5 WebView and connects its JavaScript to native features: payment,
 * WeChat login, sharing, QR scanning, location, photo picking, phone calls and image saving. Every
 * page load goes through loadWebView and loadUrl, which tag the user agent and attach app headers.
 * After each page finishes, the main-thread handler injects JS wrapper functions that forward to
 * the JsInterface object registered in initWebViewConfig. Native results come back as Handler
 * messages or as broadcasts caught by loadReceiver. Most are delivered as javascript: URLs that
 * call a callback name the page passed in earlier and that is held in a shared field.
 */
package com.github.fenvero;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.flyco.animation.FlipEnter.FlipVerticalSwingEnter;
import com.flyco.animation.FlipExit.FlipVerticalExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.MaterialDialog;
import com.github.fenvero.alipay.AuthResult;
import com.github.fenvero.alipay.PayResult;
import com.github.fenvero.alipay.SignUtils;
import com.github.fenvero.alipay.util.OrderInfoUtil2_0;
import com.github.fenvero.config.Constants;
import com.github.fenvero.dialog.ActionSheetDialog;
import com.github.fenvero.dialog.PickPhotoDialog;
import com.github.fenvero.fragment.WebClientClickListener;
import com.github.fenvero.utils.CommonUtils;
import com.github.fenvero.utils.DownloadImageUtil;
import com.github.fenvero.utils.LocationProvider;
import com.github.fenvero.utils.StringUtils;
import com.github.fenvero.utils.TagAliasOperatorHelper;
import com.github.fenvero.widget.DialogUtil;
import com.github.fenvero.widget.PageStateLayout;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function: WebView
 */

public class WebViewActivity extends BaseActivity {

    /**
     * Request code for the scanner activity, checked in onActivityResult. It lives in a separate
     * space from the Handler message codes below, so sharing a number with them does not clash.
     */
    public final static int REQUEST_SCAN_CODE = 1;
    /**
     * Handler message codes. Each what value must stay distinct because handleMessage switches on
     * it; a code with no case is only logged.
     */
    private static final int SDK_PAY_FLAG = 1002;
    private static final int SDK_AUTH_FLAG = 1003;
    private static final int ACTION_UPDATE_ALBUM = 1004;
    private static final int ACTION_SHARE_SUCCESS = 1005;
    private static final int ACTION_SHARE_CANCEL = 1006;
    private static final int ACTION_SHARE_FAILED = 1007;
    private static final int ACTION_LOADJS = 1000;
    private static final int ACTION_LOC = 1001;
    /**
     * Appended to the WebView's default user agent by loadWebView. The endsWith guard there
     * compares against this exact string, so it is added only once.
     */
    private static final String USER_AGENT_SUFFIX = "; Mobile MQQBrowser/6.2 TBS/043802 Safari/537.36";
    private WebView mWebView;
    private FrameLayout mRoot;
    private ProgressBar mProgressBar;
    private PageStateLayout mPageStateLayout;
    private Context mContext;
    /**
     * The URL that refreshWebView reloads. It starts at the site root and is replaced by the
     * launch intent's link, by NOTIFY_LOAD broadcasts, and by each in-site navigation that
     * shouldOverrideUrlLoading takes over.
     */
    private String mLoadUrl = "https://m.shop.example/";
    /**
     * Created lazily by showLoadingDialog and reused afterwards. The ACTION_LOC case dismisses it
     * once a location result arrives.
     */
    private Dialog mLoadingDialog = null;
    /**
     * Reassigned by wechatPay and wechatLogin before isRegisterApp reads it. It is null until one
     * of those two has run.
     */
    private IWXAPI wxApi;
    private WebClientClickListener mWebClientClickListener;
    private PickPhotoDialog pickPhotoDialog;
    /**
     * Set on the first ACTION_LOADJS. The page's update check therefore runs once per activity
     * instance, not after every page load.
     */
    private boolean isAutoUpdate = false;//自动更新
    /**
     * Time of the last back press that showed the exit hint. goBack exits when the next press
     * comes within 2000 ms of it.
     */
    private long mKeyDownTime;
    /**
     * Callback names the page passes through the bridge. Each result is delivered by loading
     * javascript:name(...). The name stays empty until the page calls the matching bridge method.
     */
    private String mCallZxingFunction = "";
    /**
     * Time of the last OpenScan call, used for its 2000 ms debounce. It starts at 0, so the first
     * call always passes.
     */
    private long mScanTime = 0;
    private long mLocTime = 0;
    private String mCallLocFunction = "";
    private String mPickPhotoFunction = "";
    /**
     * Created on the first StartLocation call. It is stopped in onPause and destroyed in
     * onDestroy.
     */
    private LocationProvider locationProvider;
    /**
     * Read from manifest meta-data in initTint. SetPushAlias does nothing while this is null or
     * empty.
     */
    private String jpushAppkey;//极光推送AppKey

    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main looper. Messages from the Alipay thread, the share callbacks and the location listener
     * all run here, where touching the WebView and showing toasts is allowed.
     */
    private final Handler mHandler = new Handler() {
        @SuppressLint("WrongConstant")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Runs 1000 ms after every onPageFinished. Each loadUrl defines a global JS
                // function under the name the page calls and forwards it to a JsInterface method,
                // sometimes under another name: the page's callCustomerService(qq), for example,
                // reaches JsCallQQChatFunction(qq). Redefining them on every load keeps them
                // present after each navigation.
                case ACTION_LOADJS:
                    //在js中注册与原生交互的方法，方便js执行
                    mWebView.loadUrl("javascript:" + "function goBack() {\n" +
                            " window.JsInterface.JsGoBackFunction();\n" +
                            " }");
                    mWebView.loadUrl("javascript:" + "function onRefresh() {\n" +
                            " window.JsInterface.JsOnRefreshFunction();\n" +
                            " }");
                    mWebView.loadUrl("javascript:function wxpay(json) {\n" +
                            " window.JsInterface.wxpay(json); \n" +
                            "}");
                    mWebView.loadUrl("javascript:function alipay(json) {\n" +
                            " window.JsInterface.alipay(json); \n" +
                            "}");
                    mWebView.loadUrl("javascript:function JsOpenScanFunction(param) {\n" +
                            " window.JsInterface.JsOpenScanFunction(param);\n" +
                            "}");
                    mWebView.loadUrl("javascript:function JsStartLocationFunction(param) {\n" +
                            " window.JsInterface.JsStartLocationFunction(param);\n" +
                            "}");
                    mWebView.loadUrl("javascript:function callCustomerService(qq) {\n" +
                            " window.JsInterface.JsCallQQChatFunction(qq);\n" +
                            " }");
                    mWebView.loadUrl("javascript:function nativeCall(phone) {\n" +
                            " window.JsInterface.JsNativeCallFunction(phone);\n" +
                            " }");
                    mWebView.loadUrl("javascript:function appPickPhoto(method) {\n" +
                            " window.JsInterface.JsCallPickPhoto(method);\n" +
                            " }");
                    mWebView.loadUrl("javascript:function appSetCookie(cookie) {\n" +
                            " window.JsInterface.JsSetCookie(cookie);\n" +
                            " }");
                    mWebView.loadUrl("javascript:function appOpenShare(param) {\n" +
                            " window.JsInterface.JsOpenShareFunction(param); \n" +
                            "}");
                    mWebView.loadUrl("javascript:function appSetPushId(alias) {\n" +
                            " window.JsInterface.JsSetPushAlias(alias);\n" +
                            " }");
                    mWebView.loadUrl("javascript:function wechatLogin(json) {\n" +
                            " window.JsInterface.JsWechatLoginFunction(json); \n" +
                            "}");
                    //定义一个js方法供js端下载图片的时候使用
                    mWebView.loadUrl("javascript:function downloadImage(url) {\n" +
                            " window.JsInterface.JsDownloadImageFunction(url); \n" +
                            "}");
                    // Calls a function the page itself defines. Native code only triggers it and
                    // receives nothing back.
                    mWebView.loadUrl("javascript:initCurrentPosition();\n ");//初始化定位
                    //App自动更新
                    if(!isAutoUpdate){
                        isAutoUpdate = true;
                        // Passes the app version name and 'android' to the page's appAutoUpdate,
                        // then hands that function's return value to
                        // JsInterface.JsCallBrowserFunction.
                        mWebView.loadUrl("javascript:window.JsInterface.JsCallBrowserFunction(appAutoUpdate('" + CommonUtils.getAppVersionName(mContext)+"','android'));");
                    }
                    break;
                case ACTION_LOC:
                    dismissLoadingDialog();
                    AMapLocation aMapLocation = (AMapLocation) msg.obj;
                    // Only error code 0 counts as a fix. A null obj, which the listener sends when
                    // it gets no location, falls to the toast without detail text.
                    if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                        //直接返回到当前的页面
                        mWebView.loadUrl("javascript:" + mCallLocFunction + "('" + getLocJson(aMapLocation) + "')");
                    } else {
                        Toast.makeText(mContext, "定位失败" + (aMapLocation != null ? ("：" + aMapLocation.getErrorInfo()) : ""), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map that PayTask.payV2 returned on the pay thread started by
                    // aliPay.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        sendBroadcast(new Intent("com.github.ecs.PAY_SUCCESS"));
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        sendBroadcast(new Intent("com.github.ecs.PAY_CANCEL"));
                    } else {
                        Intent payintent = new Intent("com.github.ecs.PAY_FAILURE");
                        payintent.putExtra("pay_error",getString(R.string.pay_result_error));
                        sendBroadcast(payintent);
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    // Success requires both status 9000 and result code 200; every other
                    // combination shows the failure toast. Both toasts include the auth code,
                    // which may be null.
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(mContext,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(mContext,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                case ACTION_UPDATE_ALBUM:
                    // The path comes from the download listener. Its last '/'-separated segment
                    // becomes the gallery title, e.g. "/storage/Pictures/shop_1.jpg" gives
                    // "shop_1.jpg".
                    String picFile = (String) msg.obj;
                    String[] str = picFile.split("/");
                    String fileName = str[str.length - 1];
                    try {
                        // If the file cannot be read, insertImage throws FileNotFoundException.
                        // That is only logged, and the scanner broadcast and toast below still
                        // run.
                        MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(),
                                picFile, fileName, null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + picFile)));
                    Toast.makeText(mContext, "图片保存图库成功", Toast.LENGTH_LONG).show();
                    break;
                case ACTION_SHARE_SUCCESS:
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    // Holds the optional "callback" value from the share JSON. An empty string
                    // means the page wants no call after a successful share.
                    String callbackName = (String) msg.obj;
                    if (callbackName != null && !callbackName.equals("")) {
                        mWebView.loadUrl("javascript:" + callbackName + "()");
                    }
                    break;
                case ACTION_SHARE_CANCEL:
                    // Cancel and failure discard the callback name that showShare also put in
                    // msg.obj.
                    Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                    break;
                case ACTION_SHARE_FAILED:
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Log.i("WebViewActivity", "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * Handles the actions added in registerReceiver. It is registered in onCreate and unregistered
     * in onDestroy, so it lives as long as the activity.
     */
    private BroadcastReceiver loadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.github.ecs.NOTIFY_LOAD")) {
                String link = intent.getStringExtra("link");
                // A missing or empty link falls back to the site root. refreshWebView then reloads
                // that URL with the cache bypassed.
                mLoadUrl = TextUtils.isEmpty(link) ? "https://m.shop.example/" : link;
                refreshWebView();
            } else if (action.equals("com.github.ecs.PAY_CANCEL") || action.equals("com.github.ecs.PAY_FAILURE") ||
                    action.equals("com.github.ecs.PAY_SUCCESS")) {
                // 支付结果广播在此不做处理
            } else if(action.equals("com.github.ecs.AUTH_CANCEL")) {
                Toast.makeText(mContext,getResources().getString(R.string.auth_cancel),Toast.LENGTH_SHORT).show();
            } else if(action.equals("com.github.ecs.AUTH_FAILURE")){
                String error = intent.getStringExtra("auth_error");
                Toast.makeText(mContext,StringUtils.isEmpty(error) ? getResources().getString(R.string.auth_error) : error,Toast.LENGTH_SHORT).show();
            } else if(action.equals("com.github.ecs.AUTH_SUCCESS")){
                // auth_data must be a JSON object string. optString gives "" and optInt gives 0
                // for missing keys. A null or malformed payload throws, and the catch shows the
                // generic auth error toast.
                String authData = intent.getStringExtra("auth_data");
                try {
                    // JSONObject.quote turns each value into a double-quoted, escaped JS literal,
                    // e.g. nickname Tom"s becomes "Tom\"s". sex is numeric, so plain single quotes
                    // are enough for it, and the fourth argument is always an empty string.
                    JSONObject jsonObject = new JSONObject(authData);
                    String openID = jsonObject.optString("openid");
                    String nickName = jsonObject.optString("nickname");
                    int sex = jsonObject.optInt("sex");
                    String imageUrl = jsonObject.optString("headimgurl");
                    // 参数转义为JS字符串字面量，防止昵称等内容破坏脚本
                    mWebView.loadUrl("javascript:H5_APPLogin(" + JSONObject.quote(openID) + "," + JSONObject.quote(nickName) + ",'"
                            + sex + "',''," + JSONObject.quote(imageUrl) + ")");
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(mContext,getResources().getString(R.string.auth_error),Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    /**
     * 定位回调
     */
    private AMapLocationListener mapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Posts every callback, including a null location, as ACTION_LOC. The main-thread
            // handler therefore always dismisses the loading dialog.
            Message msg = new Message();
            if(null != aMapLocation){
                msg.obj = aMapLocation;
            }
            msg.what = ACTION_LOC;
            mHandler.sendMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mContext = this;
        // initViews has to run first, because the following init calls dereference mRoot and
        // mWebView.
        initViews();
        initPageStateLayout();
        initWebViewConfig();
        registerReceiver();
        initTint();
        // A non-empty link extra in the launch intent replaces the default URL; otherwise the site
        // root is loaded.
        String link = getIntent().getStringExtra("link");
        if (!TextUtils.isEmpty(link)) {
            mLoadUrl = link;
        }
        loadWebView(mWebView, mLoadUrl);
    }

    @SuppressLint("WrongConstant")
    private void initTint() {
        try {
            // A NameNotFoundException for the app's own package is only logged. jpushAppkey then
            // stays null, which disables SetPushAlias.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            jpushAppkey = appInfo.metaData.getString("JPUSH_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Colours the status bar with the tintColor resource through SystemBarTintManager.
        SystemBarTintManager mTintManager = new SystemBarTintManager(this);
        // 启用状态栏着色
        mTintManager.setStatusBarTintEnabled(true);
        // 设置状态栏颜色
        mTintManager.setStatusBarTintColor(getResources().getColor(R.color.tintColor));
    }

    private void initWebViewConfig() {
        WebSettings settings = mWebView.getSettings();
        // This app-private "database" directory is also where the WebView keeps its geolocation
        // permission data (see setGeolocationDatabasePath below).
        String appCachePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        // JavaScript must be on for the injected wrappers and the JsInterface bridge to work at
        // all.
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(appCachePath);
        settings.setSavePassword(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.requestFocus();
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE,null);//加载效率
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Injected again at every page start, before ACTION_LOADJS adds the full set. The
                // page can call appOpenShare early and detect the app through getECRAPP, which
                // returns 'android'.
                mWebView.loadUrl("javascript:function appOpenShare(param) {\n" +
                        " window.JsInterface.JsOpenShareFunction(param); \n" +
                        "}");
                mWebView.loadUrl("javascript:function getECRAPP() {\n" +
                        " return 'android';\n" +
                        " }");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //加载js
                mHandler.sendEmptyMessageDelayed(ACTION_LOADJS, 1000);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returns true for any non-empty URL, so the WebView never navigates on its own
                // for those. In-site links are reloaded through loadWebView so they carry the app
                // headers and cookie.
                boolean isIntercept = true;
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("tel:")) {
                        //电话
                        callPhone(url.substring(url.lastIndexOf("tel:") + 4));
                    } else if ((url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) && !(url.contains("qzone.qq.com") || url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("mailto://"))) {
                        // Only URLs under the site root stay in this WebView and become mLoadUrl,
                        // so a later refresh returns to them.
                        if (url.startsWith("https://m.shop.example/")) {
                            mLoadUrl = url;
                            loadWebView(webView, url);
                        } else {
                            // 站外链接交给浏览器打开，不在带 JsInterface 的页面里加载
                            CommonUtils.startBrowser(mContext, url);
                        }
                    } else {
                        // 交给外部应用处理
                        try {
                            // Custom schemes and qzone links go out as ACTION_VIEW intents. The
                            // BROWSABLE category limits matches to activities that accept links,
                            // and setComponent(null) stops an explicit target. If isInstall finds
                            // no handler the URL is silently dropped, and a parse or start failure
                            // is only logged.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            // 防止没有安装的情况
                            if (CommonUtils.isInstall(intent)) {
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Empty URLs are left to the default handling.
                    isIntercept = super.shouldOverrideUrlLoading(webView, url);
                }
                return isIntercept;
            }

        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @SuppressLint("WrongConstant")
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar shows the percentage from 0 to 99 and is hidden at 100.
                if (newProgress != 100) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            //启动地理定位权限
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
                AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                builder.setTitle("位置信息")
                        .setMessage(origin + "允许获取您的地理位置信息吗？")
                        .setCancelable(true)
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                callback.invoke(origin, true, true);
                            }
                        })
                        .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                callback.invoke(origin, false, true);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }

        });
        //注入Js对象，js访问android即通过此对象名JsInterface来操作的
        mWebClientClickListener = new WebClientClickListener();
        // 物理返回键
        mWebClientClickListener.setOnGoBackListener(new WebClientClickListener.JsCallAndroidListener() {
            @Override
            public void OnGoBack() {
                goBack();
            }

            @Override
            public void OnRefresh() {
                refreshWebView();
            }

            @Override
            public void OnWechatPay(String json) {
                // Requires appId, partner, nonceStr, package, timeStamp and targetUrl. getString
                // throws JSONException on any missing key; that is logged and no payment starts.
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject != null) {
                        String appId = jsonObject.getString("appId");
                        String partnerId = jsonObject.getString("partner");
                        String nonceStr = jsonObject.getString("nonceStr");
                        String packageStr = jsonObject.getString("package");
                        // Keeps the text after the last "prepay_id=", which is 10 characters long,
                        // e.g. "prepay_id=abc123" gives "abc123". Without that marker the whole
                        // package value is used.
                        String prepayId = packageStr.contains("prepay_id=") ? packageStr.substring(packageStr.lastIndexOf("prepay_id=") + 10) : packageStr;
                        String timeStamp = jsonObject.getString("timeStamp");
                        jsonObject.getString("targetUrl");
                        wechatPay(appId, partnerId, prepayId, nonceStr, timeStamp);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnOpenAlipay(String json) {
                // Requires orderNumber, payables, noticeUrl and tragetUrl. noticeUrl is treated as
                // relative and appended to the site root to form the notify URL, and the subject
                // is the app name plus fixed text.
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject != null) {
                        String orderNo = jsonObject.getString("orderNumber");
                        String price = jsonObject.getString("payables");
                        String noticeUrl = jsonObject.getString("noticeUrl");
                        jsonObject.getString("tragetUrl");
                        // The call returns at once. The result arrives later as SDK_PAY_FLAG on
                        // mHandler.
                        aliPay(getResources().getString(R.string.app_name) + "支付中心", "支付", orderNo, price, ("https://m.shop.example/" + noticeUrl), mHandler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OpenScan(String callbackFunction) {
                //打开二维码扫描
                mCallZxingFunction = callbackFunction;
                if (mayRequestPermission(Constants.cameraNeedPermissions)) {
                    // A call within 2000 ms of the previous permitted call is ignored, yet it
                    // still refreshes the timestamp. Calls at 0 s, 1.5 s and 3 s open the scanner
                    // only at 0 s, because 3 s is just 1.5 s after the second call.
                    if (System.currentTimeMillis() - mScanTime > 2000) {
                        startActivityForResult(new Intent(WebViewActivity.this, CaptureActivity.class), REQUEST_SCAN_CODE);
                    }
                    mScanTime = System.currentTimeMillis();
                }
            }

            @Override
            public void StartLocation(String callbackFunction) {
                //开启定位
                mCallLocFunction = callbackFunction;
                if (mayRequestPermission(Constants.locationNeedPermissions)) {
                    // Uses the same debounce as OpenScan. The provider is built once with
                    // mapLocationListener and started on each accepted call. The loading dialog
                    // stays up until ACTION_LOC dismisses it.
                    if (System.currentTimeMillis() - mLocTime > 2000) {
                        if(locationProvider == null){
                            locationProvider = LocationProvider.getInstance(WebViewActivity.this, mapLocationListener);
                        }
                        locationProvider.start();
                        showLoadingDialog(WebViewActivity.this);
                    }
                    mLocTime = System.currentTimeMillis();
                }
            }

            @SuppressLint("WrongConstant")
            @Override
            public void CallQQChat(String qq) {
                //打开QQ聊天
                if (isQQClientAvailable(WebViewActivity.this)) {
                    final String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    Toast.makeText(WebViewActivity.this, "您还没有安装QQ，请先安装QQ客户端", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void NativeCall(String phone) {
                //拨打电话
                if (mayRequestPermission(Constants.callNeedPermissions)) {
                    callPhone(phone);
                }
            }

            @Override
            public void BrowserCall(String url) {
                //提示更新，确认后用浏览器打开链接
                if (!TextUtils.isEmpty(url)) {
                    final MaterialDialog dialog = new MaterialDialog(WebViewActivity.this);
                    dialog.btnNum(2)
                            .title("更新提示")
                            .btnText("下次再说", "立即更新")
                            .content("发现新版本，你要更新到最新版吗?")
                            .showAnim(new FlipVerticalSwingEnter())
                            .dismissAnim(new FlipVerticalExit())
                            .show();
                    dialog.setOnBtnClickL(new OnBtnClickL() {
                                @Override
                                public void onBtnClick() {
                                    dialog.dismiss();
                                }
                            },
                            new OnBtnClickL() {
                                @Override
                                public void onBtnClick() {
                                    dialog.dismiss();
                                    CommonUtils.startBrowser(WebViewActivity.this, url);
                                }
                            });
                }
            }

            @Override
            public void PickPhoto(final String callbackFunction) {
                //拍照或者选择图片
                if (mayRequestPermission(Constants.sdcardNeedPermissions) && mayRequestPermission(Constants.cameraNeedPermissions)){
                    callPickPhoto(callbackFunction);
                }
            }

            @Override
            public void SetCookie(String cookie) {
                // A non-empty cookie is stored for later loadUrl headers. An empty one is treated
                // as logout and clears both the cookie and the push alias.
                if (!TextUtils.isEmpty(cookie)) {
                    setWebCookie(cookie);
                }else {
                    removeWebCookie();
                    removePushAlias();
                }
            }

            @Override
            public void SetPushAlias(String alias) {
                // Skipped when the alias is empty, when no push app key was read, or when it
                // equals the alias getPushAlias returns, so repeated page calls do not
                // re-register.
                if(!TextUtils.isEmpty(alias) && !TextUtils.isEmpty(jpushAppkey)){
                    if(!TextUtils.equals(alias,getPushAlias())){
                        TagAliasOperatorHelper.getInstance().setJpushAlias(WebViewActivity.this, alias);
                    }
                }
            }

            @Override
            public void OnShareFunction(String param) {
                try {
                    // title, text, url, image and comment are required, and a missing one aborts
                    // via JSONException. callback is optional and defaults to "", meaning no page
                    // call after success.
                    JSONObject jsonObject = new JSONObject(param);
                    if (jsonObject != null) {
                        String title = jsonObject.getString("title");
                        String text = jsonObject.getString("text");
                        String url = jsonObject.getString("url");
                        String image = jsonObject.getString("image");
                        String comment = jsonObject.getString("comment");
                        String callbackName = jsonObject.has("callback") ? jsonObject.getString("callback") : "";
                        showShare(WebViewActivity.this, title, text, url, image, comment, callbackName, mHandler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnWechatLogin(String json) {
                try {
                    // Only appId is read; an empty one falls back to the built-in id in
                    // wechatLogin. Nothing here waits for the result, and loadReceiver handles the
                    // AUTH_* broadcasts.
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject != null) {
                        String appId = jsonObject.getString("appId");
                        wechatLogin(appId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void DownloadImage(String url) {
                downloadImage(url);
            }
        });
        // The name must match the window.JsInterface prefix used by every injected wrapper and by
        // the update call.
        mWebView.addJavascriptInterface(mWebClientClickListener, "JsInterface");
        //长按下载图片事件
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // onLongClick always returns true, so long presses on non-image content are
                // consumed too and show nothing.
                final WebView.HitTestResult hitTestResult = mWebView.getHitTestResult();
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // 弹出保存图片的对话框
                    ActionSheetDialog mActionSheetDialog = new ActionSheetDialog(mContext).builder()
                            .setTitle("提示，您是要将图片")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .addSheetItem("保存到本地", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // For these two hit types, getExtra holds the image URL.
                                    String url = hitTestResult.getExtra();
                                    downloadImage(url);
                                }
                            })
                            .addSheetItem("在浏览器中打开", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    String url = hitTestResult.getExtra();
                                    CommonUtils.startBrowser(mContext, url);
                                }
                            })
                            .setOnCancelListener(new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                }
                            });
                    mActionSheetDialog.show();
                }
                return true;
            }
        });
    }

    private void initViews() {
        mRoot = findViewById(R.id.fl_root);
        mWebView = findViewById(R.id.webview);
        mProgressBar = findViewById(R.id.progress_bar);
    }

    /**
     * 下载图片到本地
     */
    private void downloadImage(String url) {
        // An empty URL gives an immediate failure toast. If the storage permission check returns
        // false, nothing happens in this call.
        if (!StringUtils.isEmpty(url)) {
            if(mayRequestPermission(Constants.sdcardNeedPermissions)){
                DownloadImageUtil.downloadImage(mContext, url,new DownloadImageUtil.DownloadFinishListener() {
                    @Override
                    public void getDownloadPath(String downloadPath) {
                        // A null path signals failure. On success, ACTION_UPDATE_ALBUM is posted
                        // so the gallery insert and scanner broadcast run on the main handler.
                        if (downloadPath != null) {
                            Toast.makeText(mContext, "下载完成", Toast.LENGTH_LONG).show();
                            Message msg = Message.obtain();
                            msg.what = ACTION_UPDATE_ALBUM;
                            msg.obj = downloadPath;
                            mHandler.sendMessage(msg);
                        } else {
                            Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        } else {
            Toast.makeText(mContext, "下载失败，下载路径不正确", Toast.LENGTH_LONG).show();
        }
    }

    private void registerReceiver() {
        // These actions must match the ones loadReceiver tests. An action listed here but not
        // handled there would be received and ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.github.ecs.NOTIFY_LOAD");
        filter.addAction("com.github.ecs.PAY_SUCCESS");
        filter.addAction("com.github.ecs.PAY_FAILURE");
        filter.addAction("com.github.ecs.PAY_CANCEL");
        filter.addAction("com.github.ecs.AUTH_SUCCESS");
        filter.addAction("com.github.ecs.AUTH_FAILURE");
        filter.addAction("com.github.ecs.AUTH_CANCEL");
        registerReceiver(loadReceiver, filter);
    }

    /**
     * 页面状态布局
     */
    private void initPageStateLayout() {
        if (mPageStateLayout == null) {
            mPageStateLayout = new PageStateLayout(this);
        }
        // When the root view has an id, a full-size PageStateLayout is added on top of it. Its
        // retry click reloads mLoadUrl without cache.
        if (mRoot.getId() != 0) {
            ViewGroup rootView = findViewById(mRoot.getId());
            mPageStateLayout = new PageStateLayout(this);
            rootView.addView(mPageStateLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mPageStateLayout.setOnRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshWebView();
                }
            });
        }
    }

    /**
     * 显示分享
     *
     * @param text        要分享的文本
     * @param shareUrl    分享链接
     * @param handler     接收分享结果的Handler
     * @param callbackFun 分享成功后调用的js方法名
     */
    public static void showShare(final Context context, final String title, final String text, final String shareUrl,
                                 final String image, final String comment, final String callbackFun, final Handler handler) {
        // Static, so it needs only the context and handler passed in. Every outcome posts a
        // message carrying callbackFun to that handler.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(shareUrl);
        // text是分享文本
        oks.setText(text);
        oks.setImageUrl(image);
        oks.setUrl(shareUrl);
        // comment是我对这条分享的评论
        oks.setComment(comment);
        //按平台分别定制分享内容
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // WeChat friends and moments get the webpage share type with title, URL and image.
                if (Wechat.NAME.equals(platform.getName()) || WechatMoments.NAME.equals(platform.getName())) {
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    paramsToShare.setTitle(title);
                    // 仅微信好友设置分享文本
                    if (Wechat.NAME.equals(platform.getName())) {
                        paramsToShare.setText(text);
                    }
                    paramsToShare.setUrl(shareUrl);
                    paramsToShare.setImageUrl(image);
                }
                if (QQ.NAME.equals(platform.getName()) || QZone.NAME.equals(platform.getName())) {
                    paramsToShare.setTitle(title);
                    paramsToShare.setTitleUrl(shareUrl);
                    paramsToShare.setText(text);
                    paramsToShare.setImageUrl(image);
                    if (QZone.NAME.equals(platform.getName())) {
                        // QZone additionally receives the app name as site, the site root as site
                        // URL, and the comment.
                        paramsToShare.setSite(context.getString(R.string.app_name));
                        paramsToShare.setSiteUrl("https://m.shop.example/");
                        paramsToShare.setComment(comment);
                    }
                }
            }
        });
        //设置分享的响应监听
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d("OneKayShare", "分享成功");
                // The message runs on the thread of the given handler. This activity passes
                // mHandler, whose ACTION_SHARE_SUCCESS case invokes the page callback.
                Message msg = new Message();
                msg.what = ACTION_SHARE_SUCCESS;
                msg.obj = callbackFun;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.d("OneKayShare", "分享失败");
                Message msg = new Message();
                msg.what = ACTION_SHARE_FAILED;
                msg.obj = callbackFun;
                handler.sendMessage(msg);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.d("OneKayShare", "分享取消");
                Message msg = new Message();
                msg.what = ACTION_SHARE_CANCEL;
                msg.obj = callbackFun;
                handler.sendMessage(msg);
            }
        });
        // 显示分享界面
        oks.show(context);
    }

    /**
     * 判断 用户是否安装QQ客户端
     */
    public static boolean isQQClientAvailable(Context context) {
        // Scans the installed packages linearly, comparing case-insensitively against two QQ
        // package names. A null list yields false.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 拨打电话
     */
    @SuppressLint("WrongConstant")
    public void callPhone(String phoneNumber) {
        // A null or empty number shows a toast instead of dialing.
        if (!TextUtils.isEmpty(phoneNumber)) {
            CommonUtils.startCallDial(mContext, phoneNumber);
        } else {
            Toast.makeText(mContext, "没有可拨打电话号码", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 相机选择
     *
     * @param callbackFunction 回调方法
     */
    public void callPickPhoto(final String callbackFunction) {
        // An empty callback name does nothing, since the picked photo would have nowhere to go.
        if (!TextUtils.isEmpty(callbackFunction)) {
            mPickPhotoFunction = callbackFunction;
            // The dialog and its listener are created once. Later calls reuse them and only
            // refresh mPickPhotoFunction, which the listener reads when a result arrives, so the
            // newest callback receives the photo.
            if (pickPhotoDialog == null) {
                pickPhotoDialog = new PickPhotoDialog(mContext,this);
                Window dialogWindow = pickPhotoDialog.getWindow();
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setWindowAnimations(R.style.DialogEnter);
                pickPhotoDialog.setCutImg(false, 1);
                pickPhotoDialog.setOnPhotoResultListener(new PickPhotoDialog.OnPhotoResultListener() {
                    @Override
                    public void onCameraResult(String filePath) {
                        uploadPhoto(filePath, null);
                    }

                    @Override
                    public void onPhotoResult(String filePath) {
                        uploadPhoto(filePath, null);
                    }

                    @Override
                    public void onCutPhotoResult(Bitmap bitmap) {
                        uploadPhoto(null, bitmap);
                    }

                    // Camera and gallery results pass a file path, and cropped results pass a
                    // bitmap. If conversion returns null, nothing is sent to the page.
                    private void uploadPhoto(String imgPath, Bitmap bitmap) {
                        String base64String = StringUtils.imgToBase64(imgPath, bitmap);
                        if (base64String != null) {
                            // Removes whitespace and '*' characters so the data URI fits in the
                            // single-quoted JS string built on the next line.
                            String imageBase64 = "data:image/jpg;base64," + base64String.replaceAll("[\\s*\t\n\r]", "");
                            mWebView.loadUrl("javascript:" + mPickPhotoFunction + "('" + imageBase64 + "')");
                        }
                    }
                });
                pickPhotoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                    }
                });
            }
            pickPhotoDialog.show();
        }
    }

    /**
     * 微信权限检查
     */
    private boolean isRegisterApp() {
        // True only when WeChat is installed, supports the pay API level, and registerApp
        // succeeds. wxApi must already be assigned before this runs.
        boolean isRegister = false;
        if (wxApi.isWXAppInstalled()) {
            if (wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
                isRegister = wxApi.registerApp("YOUR_WECHAT_APP_ID");
            }
        }
        return isRegister;
    }

    /**
     * 微信支付
     */
    private void wechatPay(String appId, String partnerId, String prepayId, String nonceStr, String paramTime) {
        // An empty appId from the page falls back to the built-in id.
        if (StringUtils.isEmpty(appId)) {
            appId = "YOUR_WECHAT_APP_ID";
        }
        // A fresh API object is made for each payment, bound to that appId.
        wxApi = WXAPIFactory.createWXAPI(this, appId);
        if (!isRegisterApp()) {
            Toast.makeText(mContext, R.string.wechat_environment, Toast.LENGTH_SHORT).show();
        } else {
            PayReq req = new PayReq();
            req.appId = appId;
            req.partnerId = partnerId;
            req.prepayId = prepayId;
            req.packageValue = "Sign=WXPay";
            req.nonceStr = nonceStr;
            req.timeStamp = paramTime;

            // The sign is computed after every other field is filled, since genAppSign receives
            // the whole request. extData is set after signing.
            req.sign = SignUtils.genAppSign(req);
            req.extData = "app data";
            // A false sendReq shows an error toast, posted through runOnUiThread.
            if (!wxApi.sendReq(req)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, R.string.wechat_openerror, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * 支付宝支付
     *
     * @param name          商品名称
     * @param description   商品描述
     * @param orderNo       订单号
     * @param price         价格
     * @param notifyUrl     异步通知地址
     * @param handler       接收支付结果的Handler
     */
    public void aliPay(String name, String description, String orderNo, String price,
                       final String notifyUrl, Handler handler) {
        // The parameter map becomes the signed content string, and the signature is appended after
        // '&' to form orderInfo.
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap("", name, description,
                orderNo, price, notifyUrl);
        String orderParam = SignUtils.getSignContent(params);

        // 对订单签名
        String sign = OrderInfoUtil2_0.getSign(params);
        final String orderInfo = orderParam + "&" + sign;

        // 订单支付的逻辑
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(WebViewActivity.this);
                // 调用支付接口，获取支付结果
                final Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The handler is the one the caller passed; OnOpenAlipay passes mHandler, which
                // processes SDK_PAY_FLAG on the main thread.
                handler.sendMessage(msg);
            }
        };
        // 异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 微信快速登录
     */
    private void wechatLogin(String appId) {
        if (StringUtils.isEmpty(appId)) {
            appId = "YOUR_WECHAT_APP_ID";
        }
        wxApi = WXAPIFactory.createWXAPI(this, appId, true);// 初始化api
        if (!isRegisterApp()) {
            Toast.makeText(mContext, R.string.wechat_environment, Toast.LENGTH_SHORT).show();
        } else {
            SendAuth.Req req = new SendAuth.Req();
            // Requests user-info scope. The state value is returned with WeChat's response.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_auth";
            if (!wxApi.sendReq(req)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, R.string.wechat_openerror, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * 显示加载对话框
     */
    protected void showLoadingDialog(Context context) {
        // Reuses the first dialog, which was built with the context from the first call.
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogUtil.showLoading(context);
        }
        mLoadingDialog.show();
    }

    /**
     * 隐藏加载对话框
     */
    protected void dismissLoadingDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 刷新页面
     */
    private void refreshWebView() {
        WebSettings settings = mWebView.getSettings();
        // LOAD_NO_CACHE stays on the shared settings after this refresh. Later loads also bypass
        // the cache, since nothing here sets it back.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        loadWebView(mWebView, mLoadUrl);
    }

    /**
     * 加载页面
     */
    private void loadWebView(WebView webView, String url) {
        WebSettings settings = mWebView.getSettings();
        String oldUserAgent = settings.getUserAgentString();
        // The endsWith guard stops the suffix piling up. A default UA "X" becomes "X" plus the
        // suffix on the first load and is left unchanged on later loads.
        if (!oldUserAgent.endsWith(USER_AGENT_SUFFIX)) {
            settings.setUserAgentString(oldUserAgent + USER_AGENT_SUFFIX);
        }
        loadUrl(webView, url);
    }

    private void loadUrl(WebView webView, String url) {
        // Each load sends ECR-APP: android and a driverId from getAndroidId, plus Cookie when
        // getWebCookie returns text. loadUrl applies these extra headers to the main request of
        // this load.
        HashMap<String, String> headMap = new HashMap<String, String>();
        headMap.put("ECR-APP", "android");
        headMap.put("driverId", getAndroidId());
        String cookie = getWebCookie();
        if (!TextUtils.isEmpty(cookie)) {
            headMap.put("Cookie", cookie);//请求头额外参数
        }
        webView.loadUrl(url, headMap);
    }

    /**
     * 点击返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isIntercept = false;
        // Only the first BACK event is handled. Auto-repeats from a held key go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            isIntercept = true;
            goBack();// 按下BACK，同时没有重复
        } else {
            isIntercept = super.onKeyDown(keyCode, event);
        }
        return isIntercept;
    }

    @SuppressLint("WrongConstant")
    private void goBack() {
        // The site root, index.html and index.aspx count as start pages. There the history is not
        // walked back, and the double-press exit logic runs instead.
        String currUrl = mWebView.getUrl();
        if (mWebView.canGoBack() && !currUrl.equals("https://m.shop.example/") &&
                !currUrl.equals("https://m.shop.example/index.html") && !currUrl.equals("https://m.shop.example/index.aspx")) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        } else {
            // A first press, or one more than 2000 ms after the last hint, shows the hint and
            // records the time. The next press within 2000 ms finishes the activity and ends the
            // process. For example, a hint at 10 s followed by a press at 11.5 s exits, while a
            // press at 12.5 s would show the hint again.
            if (System.currentTimeMillis() - mKeyDownTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mKeyDownTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The photo dialog may have asked for permissions itself, so it receives the results too.
        if (pickPhotoDialog != null) {
            pickPhotoDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the photo dialog before the switch, scan results included, so the
        // dialog's own camera and gallery request codes are handled there.
        if (pickPhotoDialog != null) {
            pickPhotoDialog.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case REQUEST_SCAN_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            //显示扫描到的内容，1为解析成功，2为解析失败
                            if (bundle.getInt("result_type") == 1) {
                                String result = bundle.getString("result_string");
                                // 扫描内容转义为JS字符串字面量后再回传
                                mWebView.loadUrl("javascript:" + mCallZxingFunction + "(" + JSONObject.quote(result) + ")");
                            } else if (bundle.getInt("result_type") == 2) {
                                Toast.makeText(this, "解析二维码失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void requestPermissionResult(boolean isAllGranted) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates stop while paused. The next accepted StartLocation call starts them
        // again.
        if(null != locationProvider){
            locationProvider.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // The WebView is detached from its parent, cleared and only then destroyed, after the
            // base onDestroy.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(loadReceiver);
        if(locationProvider != null){
            locationProvider.destroy();
        }
    }

    /**
     * 组装定位返回数据
     */
    private String getLocJson(AMapLocation aMapLocation) {
        // Builds the JSON by hand, with every field as a string, e.g.
        // {"marsLat":"31.2","marsLon":"121.5","province":"...","city":"...","district":"...","address":"..."}.
        // ACTION_LOC then passes it inside single quotes.
        return "{\"marsLat\":\"" + aMapLocation.getLatitude() + "\",\"marsLon\":\""
                + aMapLocation.getLongitude() + "\",\"province\":\"" + aMapLocation.getProvince()
                + "\",\"city\":\"" + aMapLocation.getCity() + "\",\"district\":\"" + aMapLocation.getDistrict() + "\",\"address\":\""
                + aMapLocation.getAddress() + "\"}";
    }
}

/*
 * Tests WebViewActivity around the page: the first load and its headers, page-finished scripts and
 * the progress bar, link routing, back handling, refresh, cookie persistence, phone calls, QQ
 * chat, the update prompt and the geolocation prompt. Each test drives the activity through the
 * WebView clients, the bridge or key events. It then checks the shadow WebView's last URL and
 * headers, toasts, dialogs and started intents.
 */
package com.github.fenvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest extends AppTest {
    /**
     * The page loaded at start; links under it stay inside the app.
     */
    private static final String HOME = "https://m.shop.example/";

    @Test
    public void startLoadsShopWithHeadersAndTintsStatusBar() {
        System.out.println("Loaded " + url() + " with headers " + web.getLastAdditionalHttpHeaders());
        assertEquals(HOME, url());
        Map<String, String> headers = web.getLastAdditionalHttpHeaders();
        assertEquals("android", headers.get("ECR-APP"));
        // driverId carries the Android ID set in AppTest.start.
        assertEquals("device-1", headers.get("driverId"));
        // No cookie has been saved yet, so no Cookie header is sent.
        assertFalse(headers.containsKey("Cookie"));
        assertTrue(page.getSettings().getUserAgentString().endsWith("; Mobile MQQBrowser/6.2 TBS/043802 Safari/537.36"));
        int tint = activity.getResources().getColor(R.color.tintColor);
        // The status bar tint shows up as a decor view child whose ColorDrawable has the tintColor
        // value.
        assertTrue(hasBackground((ViewGroup) activity.getWindow().getDecorView(), tint));
    }

    /**
     * Depth-first: each child's own background is checked before its subtree.
     */
    private static boolean hasBackground(ViewGroup group, int color) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getBackground() instanceof ColorDrawable && ((ColorDrawable) child.getBackground()).getColor() == color
                    || child instanceof ViewGroup && hasBackground((ViewGroup) child, color)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pageFinishedInjectsBridgeAndAsksForUpdateOnce() {
        // The update check script runs about 1 s after the first finished page, hence the time
        // advance.
        web.getWebViewClient().onPageFinished(page, HOME);
        passTime(1000);
        assertEquals("javascript:window.JsInterface.JsCallBrowserFunction(appAutoUpdate('1.0','android'));", url());
        // A second finished page only runs initCurrentPosition, so the update check is asked once.
        web.getWebViewClient().onPageFinished(page, HOME);
        passTime(1000);
        assertEquals("javascript:initCurrentPosition();\n ", url());

        ProgressBar progress = activity.findViewById(R.id.progress_bar);
        web.getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        // At 100 the bar hides.
        web.getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void linksDialLoadInAppOrGoToAnInstalledApp() {
        // tel: links open the dialer rather than placing a call.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page, "tel:10086"));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // Links under HOME load in the WebView, again with the app header.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page, HOME + "goods/1"));
        assertEquals(HOME + "goods/1", url());
        assertEquals("android", web.getLastAdditionalHttpHeaders().get("ECR-APP"));
        // Other web links go to an outside app, and the WebView keeps its last in-app URL.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page, "https://other.example/"));
        assertEquals("https://other.example/", started().getDataString());
        assertEquals(HOME + "goods/1", url());

        // A custom scheme no app handles starts nothing.
        web.getWebViewClient().shouldOverrideUrlLoading(page, "weixin://dl/business");
        assertNull(started());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://dl/business")).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo wechat = new ResolveInfo();
        wechat.activityInfo = new ActivityInfo();
        wechat.activityInfo.packageName = "com.tencent.mm";
        wechat.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
        // Once an app resolves the browsable view intent, the link goes to that app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, wechat);
        web.getWebViewClient().shouldOverrideUrlLoading(page, "weixin://dl/business");
        assertEquals("weixin://dl/business", started().getDataString());
    }

    @Test
    public void backStepsBackThenAsksTwiceToLeaveFromHome() {
        // With history beyond HOME, back steps the WebView back instead of leaving.
        web.pushEntryToHistory(HOME);
        page.loadUrl(HOME + "goods/1");
        web.pushEntryToHistory(HOME + "goods/1");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());

        page.loadUrl(HOME);
        // Time moves on first so no earlier press falls inside the two-press window.
        passTime(3000);
        bridge.JsGoBackFunction();
        idle();
        // On HOME the first back press only warns.
        assertEquals("再按一次退出程序", toast());
        assertFalse(activity.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // The second press calls System.exit(0); this SecurityManager turns that into a catchable
        // exception and allows every other permission.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            bridge.JsGoBackFunction();
            idle();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The activity must be finishing whether or not exit was reached.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refreshAndNotifyLoadReloadWithoutCache() {
        web.getWebViewClient().shouldOverrideUrlLoading(page, HOME + "cart");
        // Refresh reloads the current page with caching off.
        bridge.JsOnRefreshFunction();
        idle();
        assertEquals(HOME + "cart", url());
        assertEquals(WebSettings.LOAD_NO_CACHE, page.getSettings().getCacheMode());
        String userAgent = page.getSettings().getUserAgentString();
        // Refresh must not append the browser token to the user agent a second time.
        assertEquals(userAgent.indexOf("MQQBrowser"), userAgent.lastIndexOf("MQQBrowser"));

        // The NOTIFY_LOAD broadcast sends the WebView back to HOME.
        activity.sendBroadcast(new Intent("com.github.ecs.NOTIFY_LOAD"));
        idle();
        assertEquals(HOME, url());
    }

    @Test
    public void cookieIsSentAfterRestartAndEmptyCookieClearsItWithPushAlias() {
        // Cookie and alias are stored, so a new activity picks them up.
        bridge.JsSetCookie("sid=42");
        bridge.JsSetPushAlias("user42");
        idle();
        bridge.JsOnRefreshFunction();
        idle();
        assertEquals("sid=42", web.getLastAdditionalHttpHeaders().get("Cookie"));
        // A fresh activity sends the stored cookie with its first load.
        launch(null);
        assertEquals("sid=42", web.getLastAdditionalHttpHeaders().get("Cookie"));
        assertEquals("user42", activity.getPushAlias());

        // An empty cookie clears the stored cookie and also sets the push alias to "".
        bridge.JsSetCookie("");
        bridge.JsOnRefreshFunction();
        idle();
        assertFalse(web.getLastAdditionalHttpHeaders().containsKey("Cookie"));
        assertEquals("", activity.getPushAlias());
    }

    @Test
    public void nativeCallAsksForPermissionThenDials() {
        bridge.JsNativeCallFunction("10086");
        idle();
        // Without CALL_PHONE the call asks for it; Robolectric records the request as a started
        // activity, and nothing else starts.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started().getAction());
        assertNull(started());
        grant(Manifest.permission.CALL_PHONE);
        bridge.JsNativeCallFunction("10086");
        idle();
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        // An empty number gives the no-number toast.
        bridge.JsNativeCallFunction("");
        idle();
        assertEquals("没有可拨打电话号码", toast());
    }

    @Test
    public void qqChatOpensQqOnlyWhenInstalled() {
        // Without QQ installed, only a toast and no intent.
        bridge.JsCallQQChatFunction("12345");
        idle();
        assertEquals("您还没有安装QQ，请先安装QQ客户端", toast());
        assertNull(started());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        bridge.JsCallQQChatFunction("12345");
        idle();
        // The chat intent uses the mqqwpa scheme with the given number as uin.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", started().getDataString());
    }

    @Test
    public void updatePromptOpensBrowserOrCloses() {
        // An empty URL shows no update prompt.
        bridge.JsCallBrowserFunction("");
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        bridge.JsCallBrowserFunction("https://m.shop.example/app.apk");
        idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The later-button is checked after 1 s of time passes: the prompt is gone and nothing
        // started.
        assertTrue(click(prompt.getWindow().getDecorView(), "下次再说"));
        passTime(1000);
        assertFalse(prompt.isShowing());
        assertNull(started());

        bridge.JsCallBrowserFunction("https://m.shop.example/app.apk");
        idle();
        // The update button opens the apk URL in a browser.
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即更新"));
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://m.shop.example/app.apk", browser.getDataString());
    }

    @Test
    public void geolocationPromptAnswersThePage() {
        final String[] answer = new String[1];
        // Records origin and choice so the test can read how the prompt answered.
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                answer[0] = origin + " " + allow;
            }
        };
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt(HOME, callback);
        // Positive allows and negative denies, each answering for the origin HOME.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(HOME + " true", answer[0]);
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt(HOME, callback);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(HOME + " false", answer[0]);
    }
}

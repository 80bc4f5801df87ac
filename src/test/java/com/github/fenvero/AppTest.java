/*
 * Shared Robolectric base: before each test it sets a fixed Android ID and starts WebViewActivity.
 * It keeps the activity, the inner platform WebView, its shadow and the page's JavaScript bridge
 * in fields. Helpers run queued main-thread work, grant permissions, read the last URL, toast and
 * started intent, wait for other threads and click views by text.
 */
package com.github.fenvero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.fenvero.fragment.WebClientClickListener;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts WebViewActivity as the launcher does and reaches its page through the X5 WebView.
 */
abstract class AppTest {
    Application app;
    WebViewActivity activity;
    WebView page;
    ShadowWebView web;
    WebClientClickListener bridge;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // Set before launch so the activity reads this ID; tests expect it in the driverId header.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        launch(null);
    }

    void launch(Intent intent) {
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // getView returns the platform WebView inside, which ShadowWebView can inspect.
        page = (WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.webview)).getView();
        web = shadowOf(page);
        // The object the activity registered for page script under the name JsInterface; tests
        // call it as the page would.
        bridge = (WebClientClickListener) web.getJavascriptInterface("JsInterface");
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    String url() {
        return web.getLastLoadedUrl();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    Intent started() {
        // Pops from a queue: each call yields the next started intent, or null once none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Idles the main looper until work on another thread has given its answer, for at most 10 s. */
    static void await(Callable<Boolean> done) throws Exception {
        // 500 rounds of 20 ms give the 10 s limit; the check comes first, so an answer already
        // there returns at once.
        for (int i = 0; !done.call(); i++) {
            if (i == 500) {
                throw new AssertionError("no answer within 10 s");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks the view in this tree that shows the text. */
    static boolean click(View view, String text) {
        // Depth-first; the first matching view is clicked and its performClick result returned.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}

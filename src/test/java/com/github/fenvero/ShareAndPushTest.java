/*
 * Tests sharing from the page, the push alias bridge call and opening a push notification. Sharing
 * goes through shareTo, which opens the share sheet from JSON, clicks a platform item by index and
 * returns the intent started for it. Platform apps count as present once their package is
 * installed in the shadow package manager.
 */
package com.github.fenvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.github.fenvero.receiver.MyJPushReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareAndPushTest extends AppTest {
    /**
     * SHARE leaves off the closing brace so a test can append a callback field or just }.
     */
    private static final String SHARE = "{\"title\":\"T\",\"text\":\"X\",\"url\":\"https://m.shop.example/g/1\","
            + "\"image\":\"https://m.shop.example/1.jpg\",\"comment\":\"C\"";

    private Intent shareTo(int platform, String json) {
        bridge.JsOpenShareFunction(json);
        idle();
        // Item 0 leads to WeChat and item 3 to QQ's zone share in the test below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(platform);
        idle();
        return started();
    }

    @Test
    public void shareHandsEachPlatformItsParams() {
        // With WeChat absent, nothing starts and a failure toast shows.
        assertNull(shareTo(0, SHARE + ",\"callback\":\"shared\"}"));
        assertEquals("分享失败", toast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        // Installing a package with WeChat's name makes item 0 start an intent aimed at it.
        Intent friends = shareTo(0, SHARE + ",\"callback\":\"shared\"}");
        assertEquals("com.tencent.mm", friends.getPackage());
        assertEquals("X", friends.getStringExtra("text"));
        assertEquals("https://m.shop.example/g/1", friends.getStringExtra("url"));
        assertEquals("分享成功", toast());
        // The callback field names the page function called after a successful share.
        assertEquals("javascript:shared()", url());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        // The QQ zone intent carries titleUrl, the app name as site, and the comment field.
        Intent qzone = shareTo(3, SHARE + "}");
        assertEquals("https://m.shop.example/g/1", qzone.getStringExtra("titleUrl"));
        assertEquals(activity.getString(R.string.app_name), qzone.getStringExtra("site"));
        assertEquals("C", qzone.getStringExtra("comment"));

        bridge.JsOpenShareFunction(SHARE + "}");
        idle();
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the sheet counts as a cancelled share.
        sheet.cancel();
        idle();
        assertEquals("分享取消", toast());
        // JSON without the other share fields opens no new sheet, so the latest dialog is still
        // the cancelled one.
        bridge.JsOpenShareFunction("{\"title\":\"T\"}");
        idle();
        assertEquals(sheet, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pushAliasIsSetOnlyWhenItChanges() {
        // The alias lands in the jpush preferences under the key alias.
        SharedPreferences jpush = app.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        bridge.JsSetPushAlias("user42");
        idle();
        assertEquals("user42", jpush.getString("alias", null));
        assertEquals("user42", activity.getPushAlias());
        // After the store is cleared, setting the same alias writes nothing, since the activity
        // still holds user42 and skips an unchanged alias.
        jpush.edit().clear().commit();
        bridge.JsSetPushAlias("user42");
        idle();
        assertNull(jpush.getString("alias", null));
    }

    @Test
    public void openedNotificationOpensItsLink() {
        // A different page is loaded first, so the URL check below can only pass if the link was
        // loaded.
        web.getWebViewClient().shouldOverrideUrlLoading(page, "https://m.shop.example/cart");
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.EXTRA", "{\"link\":\"https://m.shop.example/g/1\"}");
        new MyJPushReceiver().onReceive(app, opened);
        Intent start = started();
        assertEquals(WebViewActivity.class.getName(), start.getComponent().getClassName());
        // CLEAR_TOP with NEW_TASK; starting an activity from a receiver's context requires
        // NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, start.getFlags());
        // The running activity picks up the link once the looper runs.
        idle();
        assertEquals("https://m.shop.example/g/1", url());
        // A fresh activity started by the same intent loads the link as its first page.
        launch(start);
        assertEquals("https://m.shop.example/g/1", url());

        // An extra that is not JSON starts nothing.
        new MyJPushReceiver().onReceive(app, opened.putExtra("cn.jpush.android.EXTRA", "not json"));
        assertNull(started());
        // The manifest declares a receiver in this app for the notification-opened action.
        assertFalse(app.getPackageManager().queryBroadcastReceivers(
                new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName()), 0).isEmpty());
    }
}

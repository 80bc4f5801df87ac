/*
 * Routes push SDK broadcasts by their action string. The registration, custom message,
 * notification received, rich-push callback and connection actions are only logged. An opened
 * notification reads a link from its JSON extra and starts WebViewActivity with that link, then
 * broadcasts the same link. Any other action is logged as unhandled.
 */
package com.github.fenvero.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.github.fenvero.WebViewActivity;

import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyJPushReceiver extends BroadcastReceiver {
    /**
     * One tag for every log line in this receiver, so all of its output can be filtered together.
     */
    private static final String TAG = "JIGUANG-Example";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception in these branches ends handling and is logged, including a missing extras
        // bundle, which fails at the log line below.
        try {
            Bundle bundle = intent.getExtras();
            Log.d(TAG, "[MyJPushReceiver] onReceive - " + intent.getAction() + ", extras: " + bundle.toString());

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Log.d(TAG, "[MyJPushReceiver] 接收Registration Id : " + regId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Log.d(TAG, "[MyJPushReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Log.d(TAG, "[MyJPushReceiver] 接收到推送下来的通知");
                // Bundle.getInt gives 0 when the id key is absent, so a logged id of 0 can mean
                // either.
                int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Log.d(TAG, "[MyJPushReceiver] 接收到推送下来的通知的ID: " + notificationId);
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Log.d(TAG, "[MyJPushReceiver] 用户点击打开了通知");
                String linkExt = bundle.getString("cn.jpush.android.EXTRA");
                // The extra must be a JSON object string; null or malformed text throws and is
                // caught below. {"link":"x"} yields "x", and {} yields an empty string, which is
                // still passed on.
                String link = new JSONObject(linkExt).optString("link");
                Intent wvIntent = new Intent(context, WebViewActivity.class);
                // NEW_TASK is needed because a receiver's context is not an Activity. CLEAR_TOP
                // reuses an existing WebViewActivity in the task and finishes the activities above
                // it.
                wvIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                wvIntent.putExtra("link", link);
                context.startActivity(wvIntent);
                // Sent only after startActivity; a running WebViewActivity loads the link.
                Intent i = new Intent("com.github.ecs.NOTIFY_LOAD");
                i.putExtra("link", link);
                context.sendBroadcast(i);
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Log.d(TAG, "[MyJPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // An absent flag is read as disconnected.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Log.w(TAG, "[MyJPushReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Log.d(TAG, "[MyJPushReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            Log.e(TAG, "[MyJPushReceiver] onReceive failed - " + intent.getAction(), e);
        }
    }
}

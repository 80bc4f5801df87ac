package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the JPush client, which no registry serves: the push service is not rebuilt.
 * It keeps the alias that the app sets on this device, where the real client would register it
 * with JPush's servers.
 */
public class JPushInterface {
    private static final String PREFS = "jpush";
    private static final String KEY_ALIAS = "alias";

    public static void setAlias(Context context, int sequence, String alias) {
        Log.d("JPushInterface", "setAlias #" + sequence + ": " + alias);
        // No result reaches a JPushMessageReceiver here, unlike JPush.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ALIAS, alias).apply();
    }

    public static void deleteAlias(Context context, int sequence) {
        Log.d("JPushInterface", "deleteAlias #" + sequence);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_ALIAS).apply();
    }
}

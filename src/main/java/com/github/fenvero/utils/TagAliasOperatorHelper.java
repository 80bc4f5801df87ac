/*
 * Registers a push alias with JPush through a lazily made single instance, and stores the same
 * alias in the app's preferences under Constants.PREF_PUSH_ALIAS.
 */
package com.github.fenvero.utils;

import android.content.Context;

import com.github.fenvero.config.Constants;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送别名设置
 */
public class TagAliasOperatorHelper {
    private static TagAliasOperatorHelper mInstance;
    private int sequence = 0;

    private TagAliasOperatorHelper() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized TagAliasOperatorHelper getInstance() {
        if (mInstance == null) {
            mInstance = new TagAliasOperatorHelper();
        }
        return mInstance;
    }

    /**
     * 设置极光推送别名，并记录下来
     */
    public synchronized void setJpushAlias(Context context, String alias) {
        // Each call sends a fresh sequence number, so the first call uses 1, the next 2.
        sequence++;
        JPushInterface.setAlias(context.getApplicationContext(), sequence, alias);
        context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(Constants.PREF_PUSH_ALIAS, alias).apply();
    }
}

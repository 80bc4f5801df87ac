/*
 * In this stub, disableSSOWhenAuthorize only adds an "sso" extra set to false to the share intent,
 * while in ShareSDK it makes authorization use a web login instead of the platform app's own
 * client.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Stand-in for ShareSDK's one-key share sheet (not served; the sharing service is not rebuilt).
 * The sheet offers the four platforms; the picked one gets ShareParams from what was set, shaped
 * by the customize callback, and is handed to that platform's app as an ACTION_SEND intent:
 * onComplete when the app is installed, onError when it isn't. Dismissing the sheet is onCancel.
 */
public class OnekeyShare {
    private final Platform.ShareParams base = new Platform.ShareParams();
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;
    private boolean disableSSO;

    public void disableSSOWhenAuthorize() {
        disableSSO = true;
    }

    public void setTitle(String title) {
        base.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
        base.setTitleUrl(titleUrl);
    }

    public void setText(String text) {
        base.setText(text);
    }

    public void setImageUrl(String imageUrl) {
        base.setImageUrl(imageUrl);
    }

    public void setUrl(String url) {
        base.setUrl(url);
    }

    public void setComment(String comment) {
        base.setComment(comment);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(final Context context) {
        final Platform[] platforms = {new Wechat(), new WechatMoments(), new QQ(), new QZone()};
        String[] names = {"微信好友", "微信朋友圈", "QQ", "QQ空间"};
        new AlertDialog.Builder(context)
                .setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(context, platforms[which]);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) {
                            callback.onCancel(null, Platform.ACTION_SHARE);
                        }
                    }
                })
                .show();
    }

    private void share(Context context, Platform platform) {
        Platform.ShareParams params = new Platform.ShareParams();
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(platform.getAppPackage());
        intent.putExtras(base.toBundle());
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        intent.putExtras(params.toBundle());
        intent.putExtra("sso", !disableSSO);
        try {
            context.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (callback != null) {
                callback.onError(platform, Platform.ACTION_SHARE, e);
            }
            return;
        }
        context.startActivity(intent);
        if (callback != null) {
            callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
        }
    }
}

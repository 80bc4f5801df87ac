package cn.sharesdk.framework;

import android.os.Bundle;

/**
 * Stand-in for ShareSDK, which no registry serves: the sharing service is not rebuilt. A platform
 * has a name and the package of the app that a share is handed to.
 */
public abstract class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final String appPackage;

    protected Platform(String name, String appPackage) {
        this.name = name;
        this.appPackage = appPackage;
    }

    public String getName() {
        return name;
    }

    public String getAppPackage() {
        return appPackage;
    }

    /**
     * What a share hands to the platform's app.
     */
    public static class ShareParams {
        private final Bundle params = new Bundle();

        public Bundle toBundle() {
            return new Bundle(params);
        }

        public void setShareType(int shareType) {
            params.putInt("shareType", shareType);
        }

        public void setTitle(String title) {
            params.putString("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            params.putString("titleUrl", titleUrl);
        }

        public void setText(String text) {
            params.putString("text", text);
        }

        public void setImageUrl(String imageUrl) {
            params.putString("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            params.putString("url", url);
        }

        public void setComment(String comment) {
            params.putString("comment", comment);
        }

        public void setSite(String site) {
            params.putString("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            params.putString("siteUrl", siteUrl);
        }
    }
}

/*
 * A frame layout holding one centered retry button that starts hidden; callers attach the retry
 * action through setOnRetryListener.
 */
package com.github.fenvero.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * 页面状态布局：盖在网页之上，正常时透明且不拦截触摸，只保留一个隐藏的重试按钮
 */
public class PageStateLayout extends FrameLayout {
    private final Button mRetryButton;

    public PageStateLayout(Context context) {
        super(context);
        mRetryButton = new Button(context);
        mRetryButton.setText("重新加载");
        // GONE rather than INVISIBLE, so until shown it takes no layout space and gets no taps.
        mRetryButton.setVisibility(GONE);
        addView(mRetryButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setOnRetryListener(OnClickListener listener) {
        mRetryButton.setOnClickListener(listener);
    }
}

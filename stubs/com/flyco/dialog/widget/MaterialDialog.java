/*
 * Buttons are built from btnNum and btnText when setOnBtnClickL runs, or by show when none exist
 * yet. FlycoDialog throws for a btnNum outside 1 to 3, but this stub keeps any count. It then
 * makes only as many buttons as both btnNum and the texts allow, so a count of zero or less gives
 * no buttons.
 */
package com.flyco.dialog.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.dialog.listener.OnBtnClickL;

/**
 * Stand-in for FlycoDialog's MaterialDialog, which no registry serves: a title, a content text
 * and up to three buttons, each calling its OnBtnClickL, with an entrance and an exit animation.
 */
public class MaterialDialog extends Dialog {
    private final LinearLayout mContent;
    private final TextView mTitle;
    private final TextView mText;
    private final LinearLayout mButtons;
    private int mBtnNum = 2;
    private String[] mBtnTexts = {"取消", "确定", "继续"};
    private BaseAnimatorSet mShowAnim;
    private BaseAnimatorSet mDismissAnim;
    private boolean mDismissing;

    public MaterialDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setPadding(pad, pad, pad, pad / 2);
        mTitle = new TextView(context);
        mTitle.setTextSize(18);
        mText = new TextView(context);
        mText.setPadding(0, pad / 2, 0, pad / 2);
        mButtons = new LinearLayout(context);
        mContent.addView(mTitle);
        mContent.addView(mText);
        mContent.addView(mButtons);
        setContentView(mContent);
    }

    public MaterialDialog btnNum(int btnNum) {
        mBtnNum = btnNum;
        return this;
    }

    public MaterialDialog title(String title) {
        mTitle.setText(title);
        return this;
    }

    public MaterialDialog content(String content) {
        mText.setText(content);
        return this;
    }

    public MaterialDialog btnText(String... btnTexts) {
        mBtnTexts = btnTexts;
        return this;
    }

    public MaterialDialog showAnim(BaseAnimatorSet showAnim) {
        mShowAnim = showAnim;
        return this;
    }

    public MaterialDialog dismissAnim(BaseAnimatorSet dismissAnim) {
        mDismissAnim = dismissAnim;
        return this;
    }

    public void setOnBtnClickL(final OnBtnClickL... listeners) {
        mButtons.removeAllViews();
        for (int i = 0; i < mBtnNum && i < mBtnTexts.length; i++) {
            Button button = new Button(getContext());
            button.setText(mBtnTexts[i]);
            final OnBtnClickL listener = i < listeners.length ? listeners[i] : null;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBtnClick();
                    } else {
                        dismiss();
                    }
                }
            });
            mButtons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @Override
    public void show() {
        super.show();
        if (mButtons.getChildCount() == 0) {
            setOnBtnClickL();
        }
        if (mShowAnim != null) {
            mShowAnim.playOn(mContent, null);
        }
    }

    @Override
    public void dismiss() {
        if (mDismissAnim == null || !isShowing()) {
            super.dismiss();
        } else if (!mDismissing) {
            mDismissing = true;
            mDismissAnim.playOn(mContent, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mDismissing = false;
                    MaterialDialog.super.dismiss();
                }
            });
        }
    }
}

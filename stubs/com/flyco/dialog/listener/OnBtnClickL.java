package com.flyco.dialog.listener;

/**
 * Stand-in for FlycoDialog, which no registry serves: a dialog button's click.
 */
public interface OnBtnClickL {
    void onBtnClick();
}

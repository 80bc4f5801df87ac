package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the zxing scanner library's CaptureActivity, which no registry serves; a camera
 * is a device. It finishes without a result, as when the user backs out of the scanner. The real
 * one returns the extras "result_type" (1 read, 2 failed) and "result_string".
 */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

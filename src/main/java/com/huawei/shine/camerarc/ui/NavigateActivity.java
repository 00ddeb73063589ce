/*
 * Entry screen that only routes. A system app opens MainActivity, any other build opens
 * RcMainActivity, and this activity then finishes itself.
 */
package com.huawei.shine.camerarc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.airsharing.util.IICLOG;
import com.huawei.android.airsharing.util.UtilMethod;

public class NavigateActivity extends Activity {
    private static final String TAG = NavigateActivity.class.getSimpleName();
    public static final IICLOG mLog = IICLOG.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mLog.i(TAG, "-->  onCreate");
        super.onCreate(savedInstanceState);
        if (UtilMethod.isSystemApp(this)) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, RcMainActivity.class);
            startActivity(intent);
        }
        // Finishing right away keeps this routing screen out of the back stack.
        finish();
    }
}

/*
 * Remote-control client screen built on ClientActivity. It reuses the main layout with the button
 * area hidden and names the client service action through the overridden hook.
 */
package com.huawei.shine.camerarc.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.android.airsharing.api.groupsharing.ClientActivity;
import com.huawei.shine.camerarc.R;

/**
 * <客户端连接界面>
 */
public class RcMainActivity extends ClientActivity {

    private boolean isBind = false;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mLog.d(TAG, "----->  onCreate Start");
        super.onCreate(savedInstanceState);

        // This is the same layout as the main screen; only the button area is removed below.
        setContentView(R.layout.activity_main);

        LinearLayout llBtnArea = (LinearLayout) findViewById(R.id.ll_main_btn_area);

        // The camera and remote-control buttons are hidden because this screen is already the
        // client side.
        llBtnArea.setVisibility(View.GONE);

        mLog.d(TAG, "----->  onCreate End");
    }

    /*
     * (non-Javadoc)
     * @see com.huawei.android.airsharing.api.groupsharing.ClientActivity#setClientServiceAction()
     */
    @Override
    protected String setClientServiceAction() {
        // Supplies the service action string for this client screen to the ClientActivity hook.
        return "com.huawei.shine.camerarc.service.RcService";
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
    }
}

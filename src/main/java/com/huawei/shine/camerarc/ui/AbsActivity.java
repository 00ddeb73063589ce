/*
 * Base screen for this app's activities. It lays out the shared main screen, shows the installed
 * version name, and listens for a permission-guarded "finish all activities" broadcast while the
 * activity is alive. onCreate calls the overridable initViews first and then registers the
 * receiver. onDestroy unregisters it before the platform teardown. The receiver reads a boolean
 * extra and hands it to dealFinishBroadcast, which subclasses may override to decide whether to
 * close. showInstallDlg builds one shared dialog on first use and exposes its title, message and
 * buttons through protected fields for subclasses to fill in.
 */
package com.huawei.shine.camerarc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.airsharing.util.DialogBean;
import com.huawei.android.airsharing.util.IICLOG;
import com.huawei.shine.camerarc.R;

public class AbsActivity extends Activity {
    /**
     * 完成所有Activity
     */
    public static final String ACTION_FINISH_ALL_ACTIVITY = "com.huawei.shine.clone.finishAllActivity";

    /**
     * finish广播所需权限<br>
     * the app's own signature permission, so only the app itself can send it
     */
    public static final String BROADCAST_PERMISSION = "com.huawei.shine.camerarc.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";

    /**
     * Shared by every instance and used by subclasses for their own logging.
     */
    protected static final IICLOG mLog = IICLOG.getInstance();
    /**
     * Extra key read by the receiver; a broadcast without it is treated as false.
     */
    private static final String TAG_SERVER_FINISH = "TAG_SERVER_FINISH";

    protected Button mBtnSure;
    protected Button mBtnCancel;
    protected LinearLayout mLlBtnArea;
    protected TextView mTvTitle;
    protected TextView mTvHintMsg;

    /**
     * Null whenever no receiver is registered; register and unregister both test it, so repeated
     * calls neither register twice nor unregister an unknown receiver.
     */
    private FinishAllActivityBroadcaseReceiver mFinishAllActivityBroadcaseReceiver;
    private static final String TAG = AbsActivity.class.getSimpleName();
    /**
     * Built lazily by showInstallDlg and reused on later calls for the life of this activity.
     */
    protected AlertDialog mAlertDialog;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are laid out before the receiver is registered, so a finish broadcast can only
        // arrive once the screen exists.
        initViews();

        registerFinishAllActivityBroadcaseReceiver();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps the receiver from outliving the activity; the
        // field is then reset so a later register would create a fresh one.
        unregisterFinishAllActivityBroadcaseReceiver();
        super.onDestroy();
    }

    protected void initViews() {
        setContentView(R.layout.activity_main);

        mLlBtnArea = (LinearLayout) findViewById(R.id.ll_main_btn_area);

        TextView tvVerNum = (TextView) findViewById(R.id.tv_version_num);

        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        // If the package lookup throws, info stays null and the version label keeps its layout
        // text.
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (null != info) {
            // 获取版本号
            String version = String.format(getString(R.string.main_version_num_format), info.versionName);

            tvVerNum.setText(version);
        }
    }

    /**
     * The default ignores the flag and always finishes; subclasses override this to act on the
     * flag, e.g. MainActivity only finishes when it is false.
     */
    protected void dealFinishBroadcast(boolean finish) {
        finish();
    }

    private void registerFinishAllActivityBroadcaseReceiver() {
        if (mFinishAllActivityBroadcaseReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_FINISH_ALL_ACTIVITY);
            mFinishAllActivityBroadcaseReceiver = new FinishAllActivityBroadcaseReceiver();
            // Only senders holding BROADCAST_PERMISSION reach this receiver; the null handler
            // means onReceive runs on the main thread.
            registerReceiver(mFinishAllActivityBroadcaseReceiver, intentFilter, BROADCAST_PERMISSION, null);
        }
    }

    private void unregisterFinishAllActivityBroadcaseReceiver() {
        if (mFinishAllActivityBroadcaseReceiver != null) {
            unregisterReceiver(mFinishAllActivityBroadcaseReceiver);
            mFinishAllActivityBroadcaseReceiver = null;
        }
    }

    private class FinishAllActivityBroadcaseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_FINISH_ALL_ACTIVITY.equals(intent.getAction())) {
                mLog.d(TAG, "ACTION_FINISH_ALL_ACTIVITY");
                final boolean finish = intent.getBooleanExtra(TAG_SERVER_FINISH, false);
                dealFinishBroadcast(finish);
            }
        }
    }

    /**
     * The first call inflates the layout and creates the dialog; later calls reuse it and only
     * show it if it is not already on screen, which avoids a double show.
     */
    protected void showInstallDlg() {
        if (mAlertDialog == null) {
            View viewlayout = View.inflate(getApplicationContext(), R.layout.dlg_common_layout, null);
            mAlertDialog = DialogBean.getBuilderByModel(this).setView(viewlayout).create();
            // Below Honeycomb the dialog root gets an explicit background drawable; newer versions
            // keep the layout's own.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                ((RelativeLayout) viewlayout.findViewById(R.id.rl_dlg_parent))
                        .setBackgroundResource(R.drawable.popup_full_bright);
            }

            // These fields stay null until the first call, so subclasses must call this before
            // touching them.
            mTvTitle = (TextView) viewlayout.findViewById(R.id.tv_dlg_title);
            mTvHintMsg = (TextView) viewlayout.findViewById(R.id.tv_hint_msg);
            mBtnCancel = (Button) viewlayout.findViewById(R.id.btn_cancel);
            mBtnSure = (Button) viewlayout.findViewById(R.id.btn_sure);
            mAlertDialog.setCanceledOnTouchOutside(true);
        }
        if (!mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
    }
}

/*
 * Screen for entering a new password that reports its outcome by broadcasting ACTION_PWD_SET
 * within the app's own package, and only to receivers holding the WAKE_LOCK permission. The
 * broadcast carries TAG_PWD_CONTENT only when a password was confirmed; an intent without that
 * extra means cancel. OK, Cancel and Back each send one answer and set mBPwdSetted. onStop sends a
 * cancel if no answer was sent, so leaving by another route, such as an ACTION_UPDATE_FINISH
 * broadcast, still produces a reply.
 */
package com.huawei.android.airsharing.api.groupsharing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.huawei.android.airsharing.util.IICLOG;
import com.huawei.android.airsharing.util.NowSharingEditText;
import com.huawei.android.airsharing.util.SourceId;

public class PwdResettingActivity extends Activity {

    private static final String TAG = PwdResettingActivity.class.getSimpleName();

    private static final IICLOG mLog = IICLOG.getInstance();

    private NowSharingEditText mEtPwd;

    private Button mBtnOK;

    private Button mBtnCancel;

    /**
     * Registered in onCreate and cleared in onStop; null means not registered.
     */
    private FinishBroadcastReceiver mFinishBroadcastReceiver;

    /**
     * Accepts one or more spaces, ASCII letters or digits; the empty string does not match.
     */
    private static final String PWD_RULE = "^[ a-zA-Z0-9]+$";

    private static final int PWD_LENGTH_MAX = 63;

    /**
     * Checked only in onTextChanged to enable OK; it is not passed to the edit text.
     */
    private static final int PWD_LENGTH_MIN = 8;

    /**
     * True once an answer, password or cancel, has been broadcast; onStop reads it to avoid
     * sending a second answer.
     */
    private boolean mBPwdSetted;

    @SuppressLint({
        "NewApi", "InlinedApi"
    })
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(SourceId.getSourceId("layout", getPackageName(), "pwd_resetting"));
        getActionBar().setTitle(
                                SourceId.getSourceId("string", getPackageName(), "activity_pwdsetting_tittle"));
        getActionBar().hide();

        mEtPwd = (NowSharingEditText)findViewById(SourceId.getSourceId("id", getPackageName(), "pwd_enter_dialog_et"));
        mBtnOK = (Button)findViewById(SourceId.getSourceId("id", getPackageName(),
                                                                               "pwd_btn_ok"));
        mBtnCancel = (Button)findViewById(SourceId.getSourceId("id", getPackageName(),
                                                                                   "pwd_btn_cancel"));
        mBtnOK.setTextColor(getResources().getColor(SourceId.getSourceId("color", getPackageName(), "gray")));

        // OK starts grey and unclickable until onTextChanged sees at least PWD_LENGTH_MIN
        // characters.
        mBtnOK.setClickable(false);
        mEtPwd.setContext(PwdResettingActivity.this);

        // input PWD limited
        mEtPwd.setMaxLength(PWD_LENGTH_MAX);
        mEtPwd.setRegExp(PWD_RULE);
        mEtPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // 密码点击事件监听
                if (s.length() < PWD_LENGTH_MIN) {
                    // Example: with 7 characters OK stays grey and unclickable; the 8th character
                    // turns it white and clickable.
                    mBtnOK.setTextColor(getResources().getColor(
                                                                SourceId.getSourceId("color", getPackageName(), "gray")));
                    mBtnOK.setClickable(false);
                } else {
                    mBtnOK.setTextColor(getResources().getColor(SourceId.getSourceId("color",
                                                                                                       getPackageName(), "white")));
                    mBtnOK.setClickable(true);
                    // A new click listener replaces the previous one on each qualifying change; it
                    // reads the field's text at click time, so the password sent is the one shown
                    // at that moment.
                    mBtnOK.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            mLog.d(TAG, "PwdResettingActivity mBtnOK onclick");
                            String pwd = mEtPwd.getText().toString();
                            sendPwd(pwd);
                            // Set after the broadcast so that onStop, which follows finish, sends
                            // nothing more.
                            mBPwdSetted = true;
                            finish();

                        }
                    });

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Marking the answer as sent keeps onStop from sending a second cancel broadcast.
                sendPwd(null);
                mBPwdSetted = true;
                finish();

            }
        });
        registerFinishBroadcastReceiver();

    }

    @Override
    protected void onStop() {

        super.onStop();
        // The finish receiver is released here; since onStop also finishes the activity, the
        // receiver is not needed after this point.
        this.unregisterFinishBroadcastReceiver();

        // Reached when the screen stops without OK, Cancel or Back, for example after
        // ACTION_UPDATE_FINISH or when leaving via Home; the caller then receives a cancel.
        if (!mBPwdSetted) {
            /**
             * Canceled operation
             */
            sendPwd(null);
        }
        finish();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Back sends a cancel now; marking it as sent keeps onStop from sending another.
        sendPwd(null);
        mBPwdSetted = true;
        finish();

    }

    /**
     * regist finish Broadcast Receiver
     *
     */
    private void registerFinishBroadcastReceiver() {

        // The null guard prevents registering the same receiver twice; the registration only
        // accepts senders that hold WAKE_LOCK.
        if (mFinishBroadcastReceiver == null) {
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("ACTION_UPDATE_FINISH");
            mFinishBroadcastReceiver = new FinishBroadcastReceiver();
            registerReceiver(mFinishBroadcastReceiver, mIntentFilter, "android.permission.WAKE_LOCK",
                             null);
        }

    }

    /**
     * unregist finish Broadcast Receiver
     *
     */
    private void unregisterFinishBroadcastReceiver() {

        if (mFinishBroadcastReceiver != null) {
            unregisterReceiver(mFinishBroadcastReceiver);
            // Reset so that a later register call would create and register a fresh receiver.
            mFinishBroadcastReceiver = null;
        }

    }

    /**
     * receiver finish action
     */
    private class FinishBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Finishing here leads to onStop, which broadcasts a cancel unless an answer was
            // already sent.
            if ("ACTION_UPDATE_FINISH".equals(intent.getAction())) {
                finish();
            }
        }
    }

    /**
     * Broadcasts the entered password, or a cancel notice when pwd is null.
     */
    private void sendPwd(String pwd) {

        mLog.d(TAG, "PwdResettingActivity sendPwd enter===============>");
        Intent intent = new Intent();
        intent.setAction("ACTION_PWD_SET");
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        if (pwd != null) {
            intent.putExtra("TAG_PWD_CONTENT", pwd);
        }
        // Receivers must hold WAKE_LOCK to get the password.
        sendBroadcast(intent, "android.permission.WAKE_LOCK");
        mLog.d(TAG, "PwdResettingActivity sendPwd exit");

    }

}

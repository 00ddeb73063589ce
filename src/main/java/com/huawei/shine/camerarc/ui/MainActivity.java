/*
 * Launcher screen that plays a looping illustration animation, may ask the user to accept an
 * agreement first, and opens the server or remote-control screen from its buttons. The animation
 * is a small step machine: mIStep holds the next step, startAnim runs the animation for a step and
 * then increments mIStep, and the end listener of each view animation calls startAnim(mIStep) to
 * chain the next one. For example startAnim(0) flies the phones in and sets mIStep to 1, its end
 * starts step 1 (camera), and so on through step 4 (fly-out). The fly-out end listener resets
 * translations and mIStep to 0, which restarts the loop. Rejecting or cancelling the agreement
 * closes the screen.
 */
package com.huawei.shine.camerarc.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;

import com.huawei.android.airsharing.api.groupsharing.GroupSharingSource;
import com.huawei.android.airsharing.util.DialogBean;
import com.huawei.android.airsharing.util.UtilMethod;
import com.huawei.shine.camerarc.ObjectFactory;
import com.huawei.shine.camerarc.R;
import com.huawei.shine.camerarc.base.PopupConfig;
import com.huawei.shine.camerarc.service.CameraService;
import com.huawei.shine.camerarc.util.CheckServiceAlive;

public class MainActivity extends AbsActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    private static final int ANIM_STEP_PHONE_IN = 0;
    
    private static final int ANIM_STEP_CAMERA_SHOW = 1;

    private static final int ANIM_STEP_LIGHT_SHOW = 2;

    private static final int ANIM_STEP_PIC_SHOW = 3;

    private static final int ANIM_STEP_PHONE_OUT = 4;

    /**
     * The fly-in starts 300 px above the phones' resting position and slides down to it.
     */
    private static final int FLY_IN_Y_OFFSET = -300;

    private static final int FLY_OUT_X_OFFSET_LEFT = -500;

    private static final int FLY_OUT_X_OFFSET_RIGHT = 500;

    private static final int FLY_DURATION = 1000;

    private static final int SHOW_LONG_DURATION = 500;

    /**
     * Integer arithmetic gives 500 * 2 / 5 = 200 ms for the light's scale-in.
     */
    private static final int SHOW_SHORT_DURATION = SHOW_LONG_DURATION * 2 / 5;

    /**
     * Pivot fraction relative to the view itself, so the light grows from its centre.
     */
    private static final float SCALE_POINT_VALUE = 0.5f;

    /**
     * Static, so acceptance is remembered for the rest of the process even when it is not saved to
     * preferences, and a recreated activity does not ask again.
     */
    private static boolean mBAgreed;
    
    private AlertDialog mAgreementDialog;
    
    /**
     * Inflated once in onCreate and reused as the dialog body; it also holds the "remind" checkbox
     * read on confirm.
     */
    private View mVAgreement;
    
    private CheckBox mCbRemind;

    private View mVCamera;

    private View mVLight;

    private View mVPic;

    private View mVPhoneLeft;

    private View mVPhoneRight;

    /**
     * Index of the next step to run; startAnim increments it right after starting each step.
     */
    private int mIStep;

    private Animation.AnimationListener mTranslateDownAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Uses the already incremented mIStep, so each finished view animation starts the
            // following step.
            startAnim(mIStep);
        }
    };

    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The property animators leave the views shifted by ±500 px, so translations are
            // cleared before the loop restarts; mVLight is not moved by the fly-out and needs no
            // reset.
            mVPhoneLeft.setTranslationX(0);
            mVPic.setTranslationX(0);
            mVPhoneRight.setTranslationX(0);
            mVCamera.setTranslationX(0);
            // Restarting at step 0 makes startAnim run the fly-in again and set mIStep back to 1.
            mIStep = ANIM_STEP_PHONE_IN;
            startAnim(mIStep);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
    };

    private DialogInterface.OnClickListener mBtnConfirmClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Acceptance always counts for this process; it is written to preferences only when
            // the checkbox is ticked, so an unticked accept is asked again after a process
            // restart.
            mBAgreed = true;
            if (mCbRemind.isChecked()) {
                ObjectFactory.mCameraRcApplication.setBoolean("SHARED_KEY_USER_AGREEMENT_FINISH", true);
            }
            dismissAgreementDialog();
        }
    };

    private DialogInterface.OnClickListener mBtnCancelClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Rejecting the agreement closes this screen.
            finish();
        }
    };

    private DialogInterface.OnCancelListener mRiskDialogCancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mLog.d(TAG, "---> onCreate");
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The agreement view and checkbox must exist before judgeShowAgreement, since the dialog
        // uses the view and the confirm listener reads the checkbox.
        mVAgreement = inflater.inflate(R.layout.dialog_agreement, null);
        mCbRemind = (CheckBox) mVAgreement.findViewById(R.id.agreement_cb_control);
        judgeShowAgreement();
        initView();
        // mIStep starts at 0 and becomes 1 here, so the fly-in's end triggers the camera step.
        startAnim(ANIM_STEP_PHONE_IN);
        mLog.i(TAG, "<--- onCreate");
    }

    @Override
    protected void onDestroy() {
        mLog.d(TAG, "---> onDestroy");

        // When CheckServiceAlive reports that the server is not working, UtilMethod.killProcesses
        // is called as this screen goes away.
        if (!CheckServiceAlive.isServerWorked(this)) {
            UtilMethod.killProcesses(this);
        }

        mLog.i(TAG, "<--- onDestroy");
        super.onDestroy();
    }

    @Override
    protected void dealFinishBroadcast(boolean finish) {
        Log.d(TAG, "----->  dealFinishBroadcast finish = " + finish);

        // A broadcast with the server-finish extra set to true is logged and ignored here; only
        // false or a missing extra closes this screen.
        if (!finish) {
            super.dealFinishBroadcast(finish);
        }
    }

    private void initView() {
        mVPhoneLeft = findViewById(R.id.iv_main_pic_bg_phone2);
        mVPhoneRight = findViewById(R.id.iv_main_pic_bg_phone1);
        mVPic = findViewById(R.id.iv_main_pic_bg_pic);
        mVLight = findViewById(R.id.iv_main_pic_bg_light);
        mVCamera = findViewById(R.id.iv_main_pic_bg_camera);
    }

    private void startFlyInAnim() {
        mVPic.setVisibility(View.GONE);
        mVLight.setVisibility(View.GONE);
        mVCamera.setVisibility(View.GONE);
        // One animation instance is started on both phones, so they slide in together.
        Animation translatedownanimation = new TranslateAnimation(0, 0, FLY_IN_Y_OFFSET, 0);
        translatedownanimation.setDuration(FLY_DURATION);
        translatedownanimation.setAnimationListener(mTranslateDownAnimationListener);
        // fillAfter keeps both phones at their end position after the fly-in.
        translatedownanimation.setFillAfter(true);
        mVPhoneLeft.startAnimation(translatedownanimation);
        mVPhoneRight.startAnimation(translatedownanimation);
    }

    private void startCameraVisibleAnim() {
        mVCamera.setVisibility(View.VISIBLE);
        Animation aIn = new AlphaAnimation(0, 1);
        aIn.setAnimationListener(mTranslateDownAnimationListener);
        aIn.setDuration(SHOW_LONG_DURATION);
        // The camera is already VISIBLE, so it stays shown once the fade ends even without
        // fillAfter.
        aIn.setFillAfter(false);
        mVCamera.startAnimation(aIn);
    }

    private void startPicVisibleAnim() {
        // The light is hidden as the picture fades in.
        mVLight.setVisibility(View.GONE);
        mVPic.setVisibility(View.VISIBLE);
        Animation aIn = new AlphaAnimation(0, 1);
        aIn.setAnimationListener(mTranslateDownAnimationListener);
        aIn.setDuration(SHOW_LONG_DURATION);
        aIn.setFillAfter(false);
        mVPic.startAnimation(aIn);
    }

    private void startLightVisibleAnim() {
        mVLight.setVisibility(View.VISIBLE);
        Animation sIn = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, SCALE_POINT_VALUE,
                Animation.RELATIVE_TO_SELF, SCALE_POINT_VALUE);
        sIn.setAnimationListener(mTranslateDownAnimationListener);
        sIn.setDuration(SHOW_SHORT_DURATION);
        sIn.setFillAfter(false);
        mVLight.startAnimation(sIn);
    }

    private void startFlyOutAnim() {
        // Property animators move the views themselves: the left phone and picture go 500 px left,
        // the right phone and camera 500 px right, all over 1000 ms at once.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animSourceTransBack = ObjectAnimator.ofFloat(mVPhoneLeft, "translationX", 0,
                FLY_OUT_X_OFFSET_LEFT);
        animSourceTransBack.setDuration(FLY_DURATION);
        ObjectAnimator animSinkTransOut = ObjectAnimator.ofFloat(mVPic, "translationX", 0, FLY_OUT_X_OFFSET_LEFT);
        animSinkTransOut.setDuration(FLY_DURATION);
        ObjectAnimator animSinkTransOut1 = ObjectAnimator
                .ofFloat(mVPhoneRight, "translationX", 0, FLY_OUT_X_OFFSET_RIGHT);
        animSinkTransOut1.setDuration(FLY_DURATION);
        ObjectAnimator animSinkTransOut2 = ObjectAnimator.ofFloat(mVCamera, "translationX", 0, FLY_OUT_X_OFFSET_RIGHT);
        animSinkTransOut2.setDuration(FLY_DURATION);

        animatorSet.playTogether(animSourceTransBack, animSinkTransOut, animSinkTransOut1, animSinkTransOut2);
        // The set's end, not a view animation listener, closes the loop, so step 5 is never run
        // through startAnim.
        animatorSet.addListener(mAnimatorListener);
        animatorSet.start();
    }

    private void startAnim(int step) {
        mLog.i(TAG, "startAnim step = " + step);
        // A step outside 0–4 starts nothing, but mIStep is still incremented below.
        switch (step) {
            case ANIM_STEP_PHONE_IN:
                startFlyInAnim();
                break;
            case ANIM_STEP_CAMERA_SHOW:
                startCameraVisibleAnim();
                break;
            case ANIM_STEP_LIGHT_SHOW:
                startLightVisibleAnim();
                break;
            case ANIM_STEP_PIC_SHOW:
                startPicVisibleAnim();
                break;
            case ANIM_STEP_PHONE_OUT:
                startFlyOutAnim();
                break;
            default:
                break;
        }
        // Incrementing after starting the animation means the end listener reads the step that
        // follows.
        mIStep++;
    }

    public void onBtnCameraClickListener(View btnCamera) {
        startServerMainActivity();
    }

    public void onBtnRcClickListener(View btnRc) {
        mLog.d(TAG, "---> Rc ClickListener");
        // The remote-control screen opens only when the server status is SERVER_CLOSED; otherwise
        // the click does nothing.
        if (CameraService.CUR_SERVER_STATUS == GroupSharingSource.EServerType.SERVER_CLOSED) {
            startRcMainActivity();
            mLog.i(TAG, "<--- Rc ClickListener");
        }
    }

    /**
     * 用户协议
     */
    private void judgeShowAgreement() {
        // When the popup is turned off in the config, the agreement is recorded as accepted and
        // never shown.
        if (PopupConfig.isUserProtocolPop()) {
            if (!ObjectFactory.mCameraRcApplication.getBoolean("SHARED_KEY_USER_AGREEMENT_FINISH", false)
                    && !mBAgreed) {
                showAgreementAlertDialog();
            }
        } else {
            ObjectFactory.mCameraRcApplication.setBoolean("SHARED_KEY_USER_AGREEMENT_FINISH", true);
        }
    }

    private void showAgreementAlertDialog() {
        // The dialog is built once and reused until dismissAgreementDialog clears it.
        if (mAgreementDialog == null) {
            mAgreementDialog = DialogBean.getBuilderByModel(this).setTitle(R.string.main_risk_tittle)
                    .setView(mVAgreement).setPositiveButton(R.string.main_risk_agree, mBtnConfirmClickListener)
                    .setNegativeButton(R.string.main_risk_reject, mBtnCancelClickListener).create();
        }
        mAgreementDialog.show();
        // Touching outside does not dismiss it; a back-key cancel reaches
        // mRiskDialogCancelListener and closes the screen.
        mAgreementDialog.setCanceledOnTouchOutside(false);
        mAgreementDialog.setOnCancelListener(mRiskDialogCancelListener);
    }

    private void dismissAgreementDialog() {
        if (mAgreementDialog != null) {
            mAgreementDialog.dismiss();
            // Clearing the field makes the next showAgreementAlertDialog build a new dialog.
            mAgreementDialog = null;
        }
    }

    private void startServerMainActivity() {
        mLog.d(TAG, "---> Camera ClickListener");
        Intent intent = new Intent();
        intent.setClass(getBaseContext(), ServerMainActivity.class);
        // NEW_TASK is set because the intent is started from the base context rather than tied to
        // this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        mLog.i(TAG, "<--- Camera ClickListener");
    }

    private void startRcMainActivity() {
        Intent intent = new Intent();
        intent.setClass(getBaseContext(), RcMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}

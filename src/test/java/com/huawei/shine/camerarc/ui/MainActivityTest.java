/*
 * Drives MainActivity after HostWiring.install(true): the user agreement dialog, the version
 * label, the looping intro animation, the two main buttons and the finish-all broadcast. start
 * builds and settles the screen, and agreed also sets the remember box and presses the positive
 * button. A remembered acceptance is read back from the application's
 * SHARED_KEY_USER_AGREEMENT_FINISH flag. An unremembered one holds only until HostWiring.install
 * is called again, which these tests treat as a new process.
 */
package com.huawei.shine.camerarc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.android.airsharing.api.groupsharing.GroupSharingSource.EServerType;
import com.huawei.shine.camerarc.ObjectFactory;
import com.huawei.shine.camerarc.R;
import com.huawei.shine.camerarc.service.CameraService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.HostWiring;
import standin.Run;

/** MainActivity is never destroyed here: its onDestroy ends the process while no server runs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Replaced before every test; its app is where started activities and broadcasts are observed.
     */
    private HostWiring host;

    @Before
    public void setUp() {
        host = HostWiring.install(true);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Run.settle();
        return activity;
    }

    /**
     * Returns the newest alert dialog only while it is showing, so a dismissed agreement counts as
     * absent and assertNull can prove no agreement is up.
     */
    private AlertDialog agreement() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Needs the agreement to be showing after start, otherwise the checkbox lookup throws;
     * remember is the checkbox state that decides whether the acceptance is stored.
     */
    private MainActivity agreed(boolean remember) {
        MainActivity activity = start();
        AlertDialog dialog = agreement();
        ((CheckBox) dialog.findViewById(R.id.agreement_cb_control)).setChecked(remember);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Run.settle();
        assertNull(agreement());
        return activity;
    }

    @Test
    public void showsTheVersionAndLoopsTheIntro() throws Exception {
        MainActivity activity = agreed(false);
        // The expected label is built from the installed versionName through the same format
        // string, so the check holds for any version.
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals(activity.getString(R.string.main_version_num_format, version),
                ((TextView) activity.findViewById(R.id.tv_version_num)).getText().toString());

        View camera = activity.findViewById(R.id.iv_main_pic_bg_camera);
        View light = activity.findViewById(R.id.iv_main_pic_bg_light);
        View pic = activity.findViewById(R.id.iv_main_pic_bg_pic);
        View phone = activity.findViewById(R.id.iv_main_pic_bg_phone2);
        List<String> steps = new ArrayList<>();
        // 500 frames of 17 ms cover 8.5 s of animation; each frame's visible state is appended
        // only when it differs from the last one, so steps holds the sequence of distinct states.
        for (int frame = 0; frame < 500; frame++) {
            String step = (camera.getVisibility() == View.VISIBLE ? "camera " : "")
                    + (light.getVisibility() == View.VISIBLE ? "light " : "")
                    + (pic.getVisibility() == View.VISIBLE ? "picture " : "")
                    + (phone.getTranslationX() < 0 ? "out" : "");
            if (steps.isEmpty() || !steps.get(steps.size() - 1).equals(step)) {
                steps.add(step);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        }
        // The intro shows nothing, then the camera, then the light over it, then the picture
        // instead of the light, then the phone moving out; the second sublist proves the same five
        // states repeat from the empty one.
        List<String> loop = List.of("", "camera ", "camera light ", "camera picture ", "camera picture out");
        assertEquals(loop, steps.subList(0, 5));
        assertEquals(loop, steps.subList(5, 10));
    }

    @Test
    public void agreementWithTheBoxCheckedIsRememberedByANewStart() {
        agreed(true);
        assertTrue(ObjectFactory.mCameraRcApplication.getBoolean("SHARED_KEY_USER_AGREEMENT_FINISH", false));
        // A new install keeps only stored data, so an absent dialog on the next start shows the
        // flag came from storage.
        HostWiring.install(true);
        start();
        assertNull(agreement());
    }

    @Test
    public void agreementWithoutTheBoxLastsForTheProcessOnly() {
        agreed(false);
        // In the same process, a second start skips the dialog even though nothing was stored.
        start();
        assertNull(agreement());
        HostWiring.install(true);
        start();
        // After a new install the unremembered acceptance is gone and the agreement shows again.
        assertTrue(agreement() != null);
    }

    @Test
    public void rejectOrBackOnTheAgreementClosesTheScreen() {
        MainActivity activity = start();
        agreement().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Run.settle();
        assertTrue(activity.isFinishing());

        activity = start();
        // Cancelling the dialog, as Back does, must close the screen the same way the reject
        // button does.
        agreement().cancel();
        Run.settle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Clicks the button-th child of the button row and returns the class name of the activity it
     * started, or null when none was started; getNextStartedActivity removes the intent it
     * returns, so each call sees only its own click.
     */
    private String clicked(MainActivity activity, int button) {
        ((ViewGroup) activity.findViewById(R.id.ll_main_btn_area)).getChildAt(button).performClick();
        Intent next = shadowOf(host.app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void cameraButtonOpensTheServerRcButtonTheClientOnlyWhileNoServerRuns() {
        MainActivity activity = agreed(false);
        assertEquals(ServerMainActivity.class.getName(), clicked(activity, 0));
        assertEquals(RcMainActivity.class.getName(), clicked(activity, 1));
        // CUR_SERVER_STATUS is static, so setting it is enough to make the second button start
        // nothing.
        CameraService.CUR_SERVER_STATUS = EServerType.SERVER_STARTED;
        assertNull(clicked(activity, 1));
    }

    @Test
    public void finishAllKeepsTheMainAndServerScreensOnlyWhenTheServerAsksIt() {
        MainActivity main = agreed(false);
        ServerMainActivity server = Robolectric.buildActivity(ServerMainActivity.class).setup().get();
        Intent finishAll = new Intent(AbsActivity.ACTION_FINISH_ALL_ACTIVITY);
        // A copy of finishAll carries the TAG_SERVER_FINISH extra, which must leave both screens
        // alive; the plain finishAll sent afterwards has no extra and must finish both.
        host.app.sendBroadcast(new Intent(finishAll).putExtra("TAG_SERVER_FINISH", true), AbsActivity.BROADCAST_PERMISSION);
        Run.settle();
        assertFalse(main.isFinishing());
        assertFalse(server.isFinishing());

        host.app.sendBroadcast(finishAll, AbsActivity.BROADCAST_PERMISSION);
        Run.settle();
        assertTrue(main.isFinishing());
        assertTrue(server.isFinishing());
    }
}

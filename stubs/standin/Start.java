/*
 * Builds the launcher activity and then the activity it started, loaded by class name, and lets
 * Run.settle drain the app's threads before printing. print walks the view tree depth first and
 * skips any view that is not VISIBLE, together with its children.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.shine.camerarc.ui.NavigateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * STAND-IN host start, not part of the app: launches NavigateActivity as the phone's launcher does,
 * with the host wiring, follows the screen it opens, and prints what the screen and its dialog
 * show. -Dcamerarc.system=true makes it a system install. Run it with
 * mvn -q test -Dtest=Start (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        HostWiring host = HostWiring.install(Boolean.getBoolean("camerarc.system"));
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        Activity navigate = Robolectric.buildActivity(NavigateActivity.class, launch).setup().get();
        Intent next = shadowOf(navigate).getNextStartedActivity();
        System.out.println("launcher: " + launch.getComponent().getShortClassName()
                + (navigate.isFinishing() ? " finished, opened " : " opened ")
                + next.getComponent().getShortClassName());

        Class<? extends Activity> screenClass =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
        Run.settle();

        System.out.println("screen " + screenClass.getSimpleName() + ":");
        print(screen.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}

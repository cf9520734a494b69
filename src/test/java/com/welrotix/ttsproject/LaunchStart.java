package com.welrotix.ttsproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Start class, not a test (README: the start command runs it alone): starts the app in Robolectric
 * from the manifest's launcher activity, as the phone would, and prints what the launch screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String launcher = launch.getComponent().getClassName();
        Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Launcher activity: " + launcher);
        System.out.println("Privacy dialog showing: " + (dialog != null && dialog.isShowing()));
        if (dialog != null) {
            System.out.println(text(dialog, R.id.userArgTv));
            System.out.println("[" + text(dialog, R.id.agreeBtn) + "]  [" + text(dialog, R.id.notAgreeBtn) + "]");
        }
    }

    private static CharSequence text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText();
    }
}

/*
 * A runnable entry rather than a test with assertions. It resolves the launcher activity from the
 * manifest's launch intent, builds it in Robolectric, and prints either the privacy dialog's text
 * or the activity started instead. The tap system property then drives one follow-up. It either
 * taps a link span in the dialog and prints the page that opens, or clicks a button and launches
 * again to show how that choice affects a fresh start.
 */
package com.welrotix.ttsproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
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
 * With -Dtap=service|private|agree|disagree it then taps that in the dialog and prints what follows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchStart {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        // An unset property reads as an empty string, so only the launch output is printed.
        String tap = System.getProperty("tap", "");
        if (tap.equals("service") || tap.equals("private")) {
            TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.userArgTv);
            String name = activity.getString(tap.equals("service") ? R.string.user_service : R.string.user_private);
            Spanned content = (Spanned) text.getText();
            // The span is found the same way PrivacyDialog placed it, by the first occurrence of
            // the name. Calling its onClick directly triggers the same callback a tap would.
            int start = content.toString().indexOf(name);
            content.getSpans(start, start + name.length(), ClickableSpan.class)[0].onClick(text);
            WebView page = activity.findViewById(R.id.launch_WebView);
            System.out.println("Tapped " + name + ": page shown: "
                    + (activity.findViewById(R.id.launch_con_node).getVisibility() == View.VISIBLE)
                    + ", title: " + ((TextView) activity.findViewById(R.id.launch_title)).getText()
                    + ", url: " + shadowOf(page).getLastLoadedUrl());
            // After back, the output shows whether the most recent dialog is showing again.
            activity.onBackPressed();
            System.out.println("Back: privacy dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
        } else if (tap.equals("agree") || tap.equals("disagree")) {
            // performClick runs the listener PrivacyDialog set, which calls back with flag 3 for
            // agree and 4 for disagree.
            ShadowDialog.getLatestDialog().findViewById(tap.equals("agree") ? R.id.agreeBtn : R.id.notAgreeBtn).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            System.out.println("Tapped " + tap + ": started " + (next == null ? "nothing" : next.getComponent().getClassName())
                    + ", launch screen finishing: " + activity.isFinishing());
            System.out.println("Second start:");
            // The second launch repeats the same checks, so the output shows how the earlier
            // choice changes a fresh start.
            launch();
        }
    }

    private static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String launcher = launch.getComponent().getClassName();
        // The dialog from before the build is remembered, so a dialog left from an earlier launch
        // is not mistaken for a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
        // Idling the main looper lets any work posted during setup run before the dialog is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Launcher activity: " + launcher);
        if (dialog != before && dialog.isShowing()) {
            System.out.println("Privacy dialog:");
            System.out.println(text(dialog, R.id.userArgTv));
            System.out.println("[" + text(dialog, R.id.agreeBtn) + "]  [" + text(dialog, R.id.notAgreeBtn) + "]");
        } else {
            // When no new dialog is showing, the activity is expected to have started another one;
            // next is assumed to be non-null here.
            Intent next = shadowOf(activity).getNextStartedActivity();
            System.out.println("No dialog; started " + next.getComponent().getClassName()
                    + ", launch screen finishing: " + activity.isFinishing());
        }
        return activity;
    }

    private static CharSequence text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText();
    }
}

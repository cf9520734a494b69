/*
 * Robolectric tests that drive LaunchActivity from the launcher intent through its first-run
 * consent flow: a splash image with a privacy dialog, policy pages opened by tapping names in the
 * dialog's text, and the agree and disagree buttons. The helpers read the latest dialog from
 * ShadowDialog, click the ClickableSpan laid over a policy name, and check whether the policy page
 * or the splash is visible, so each test reads as a sequence of taps and back presses. Agreeing
 * stores state that a second start in the same test must see, so the order of steps within a test
 * matters.
 */
package com.welrotix.ttsproject.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welrotix.ttsproject.MainActivity;
import com.welrotix.ttsproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /** Starts the app as the launcher does. */
    private static LaunchActivity start() {
        Context app = RuntimeEnvironment.getApplication();
        // Resolving the real launcher intent makes the test fail if the manifest stops naming
        // LaunchActivity as the entry point; building the activity by class alone would miss that.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start, resume and visible, so whatever dialog the activity shows on
        // start is already up when this returns.
        return Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
    }

    private static Dialog dialog() {
        // getLatestDialog keeps returning the last shown dialog even after it is dismissed, hence
        // the isShowing check; callers that need an older dialog must keep their own reference.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Taps the name in the dialog's text. */
    private static void tapName(int nameRes) {
        TextView text = dialog().findViewById(R.id.userArgTv);
        String name = text.getContext().getString(nameRes);
        Spanned content = (Spanned) text.getText();
        int start = content.toString().indexOf(name);
        ClickableSpan[] spans = content.getSpans(start, start + name.length(), ClickableSpan.class);
        // Requiring exactly one span that starts where the name starts proves the link covers this
        // name and not a neighbouring one that merely overlaps the range.
        assertEquals(1, spans.length);
        assertEquals(start, content.getSpanStart(spans[0]));
        // Calling onClick directly stands in for a touch, with the TextView passed as the clicked
        // widget.
        spans[0].onClick(text);
    }

    private static void assertPolicyShown(LaunchActivity activity, int urlRes, int titleRes) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.launch_con_node).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.image_id).getVisibility());
        assertEquals(activity.getString(titleRes), ((TextView) activity.findViewById(R.id.launch_title)).getText().toString());
        WebView webView = activity.findViewById(R.id.launch_WebView);
        // The shadow records only the URL passed to loadUrl, so the page must be loaded with
        // exactly the string from urlRes.
        assertEquals(activity.getString(urlRes), shadowOf(webView).getLastLoadedUrl());
        // The consent dialog must be dismissed while a policy page covers the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void assertDialogBack(LaunchActivity activity, Dialog before) {
        assertEquals(View.GONE, activity.findViewById(R.id.launch_con_node).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_id).getVisibility());
        // Identity comparison means leaving a page must show a new dialog rather than re-show the
        // old one.
        assertTrue(dialog() != before);
    }

    @Test
    public void firstStartShowsSplashAndPrivacyDialog() {
        LaunchActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_id).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.launch_con_node).getVisibility());
        TextView text = dialog().findViewById(R.id.userArgTv);
        // toString drops the spans, so only the wording of the consent text is compared here.
        assertEquals(activity.getString(R.string.user_content), text.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void policyNamesOpenTheirPagesAndEveryBackReturnsToDialog() {
        LaunchActivity activity = start();

        Dialog first = dialog();
        tapName(R.string.user_service);
        assertPolicyShown(activity, R.string.url_service, R.string.user_service);
        // Three ways out of a page are checked in turn (the back button, the exit button and the
        // system back press), and each must bring a fresh dialog.
        activity.findViewById(R.id.launch_backBtn).performClick();
        assertDialogBack(activity, first);

        Dialog second = dialog();
        tapName(R.string.user_private);
        assertPolicyShown(activity, R.string.url_private, R.string.user_private);
        activity.findViewById(R.id.launch_exitBtn).performClick();
        assertDialogBack(activity, second);

        Dialog third = dialog();
        tapName(R.string.user_service);
        // No history was pushed onto the shadow, so back has no earlier page to go to and closes
        // the page at once.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertDialogBack(activity, third);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backStepsThroughPageHistoryBeforeClosing() {
        LaunchActivity activity = start();
        tapName(R.string.user_service);
        WebView webView = activity.findViewById(R.id.launch_WebView);
        ShadowWebView page = shadowOf(webView);
        // The page loads its root, then a link is followed away from it.
        page.pushEntryToHistory(activity.getString(R.string.url_service));
        page.pushEntryToHistory("file:///android_asset/index.html");

        Dialog before = ShadowDialog.getLatestDialog();
        activity.getOnBackPressedDispatcher().onBackPressed();
        // With two entries in history, the first back press must call goBack once, keep the page
        // visible and leave the same dialog as the latest, meaning none was shown.
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.launch_con_node).getVisibility());
        assertSame(before, ShadowDialog.getLatestDialog());

        // Now at the root entry, the second press closes the page and shows a new dialog.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertDialogBack(activity, before);
    }

    @Test
    public void agreeStoresAcceptanceOpensMainAndLaterStartsSkipTheDialog() {
        LaunchActivity activity = start();
        Dialog dialog = dialog();
        dialog.findViewById(R.id.agreeBtn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Agreeing must both start MainActivity and finish the launch screen, so back from
        // MainActivity does not return here.
        assertTrue(activity.isFinishing());

        // Counting shown dialogs across the second start checks that the stored acceptance skips
        // the dialog entirely and goes straight to MainActivity.
        int shown = ShadowDialog.getShownDialogs().size();
        LaunchActivity later = start();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void disagreeClosesAndStoresNothing() {
        LaunchActivity activity = start();
        Dialog dialog = dialog();
        dialog.findViewById(R.id.notAgreeBtn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        // No started activity means disagreeing only finishes, with no way into the app.
        assertNull(shadowOf(activity).getNextStartedActivity());

        LaunchActivity again = start();
        // A second start must show a new dialog and stay open, which proves the refusal was not
        // stored.
        assertTrue(dialog() != dialog);
        assertFalse(again.isFinishing());
    }
}

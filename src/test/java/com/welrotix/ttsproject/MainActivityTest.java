/*
 * Robolectric tests of MainActivity's WebView page and the bridge methods it exposes: page loading
 * and link routing, text-to-speech with its end-of-speech check, system UI hiding, the image
 * chooser and back navigation. The page's side is read from PageShadow's list of evaluated
 * scripts. The engine's side comes from EngineShadow, whose static speaking flag the tests flip to
 * simulate an utterance in progress. Time is driven by idling the main looper for set spans, which
 * runs delayed posts that fall due within them.
 */
package com.welrotix.ttsproject;

import static com.welrotix.ttsproject.TestSupport.await;
import static com.welrotix.ttsproject.TestSupport.heard;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrotix.ttsproject.TestSupport.EngineShadow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestSupport.PageShadow.class, TestSupport.EngineShadow.class})
public class MainActivityTest {
    // Heard when reading has finished. NOT_READY is heard when speech is asked for while no engine
    // is ready.
    private static final String ENDED = "javascript:callJsFunc()";
    private static final String NOT_READY = "javascript:callJsFuncTTS()";

    private MainActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        activity = TestSupport.startMain();
        webView = activity.findViewById(R.id.web_view);
    }

    // The activity's engine is the last TextToSpeech created, because setUp builds a fresh
    // activity for every test.
    private ShadowTextToSpeech engine() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Counts exact matches, so each finished reading adds exactly one.
    private int count(String script) {
        return Collections.frequency(heard(activity), script);
    }

    @Test
    public void pageLoadsWithBothBridgeNames() throws Exception {
        // The page is bound under two names, both pointing at the activity. The asset must call
        // back through every listed function and offer a file input.
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
        assertSame(activity, shadowOf(webView).getJavascriptInterface("$Android"));
        assertSame(activity, shadowOf(webView).getJavascriptInterface("android"));
        String page;
        try (InputStream in = activity.getAssets().open("index.html")) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning false lets the WebView load asset URLs itself. Returning true means the
        // activity took the URL, here by starting an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/privacy.html"));
        // Another site never loads here, where its script would get the bridge: it opens outside.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/", browser.getDataString());
        for (String fn : new String[] {"callJsFunc()", "callJsFuncTTS()", "callJsFuncPay()", "onPayResult",
                "onWXPayResult", "onQQShareResult", "onWXShareResult", "type=\"file\""}) {
            assertTrue(fn, page.contains(fn));
        }
    }

    @Test
    public void readsAloudAtTheGivenSpeedAndTellsThePageOnceWhenDone() {
        // The engine only counts as ready after onInit reports SUCCESS.
        engine().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        activity.speakStartPlay("你好", 1.5f);
        assertEquals("你好", engine().getLastSpokenText());
        assertEquals(1.5f, EngineShadow.rate, 0f);

        // While isSpeaking returns true, the end check keeps waiting, so 2000 ms pass with no end
        // signal. Within 600 ms of speaking turning false it fires exactly once, and 5000 ms more
        // add nothing.
        EngineShadow.speaking = true;
        idle(2000);
        assertEquals(0, count(ENDED));
        EngineShadow.speaking = false;
        idle(600);
        assertEquals(1, count(ENDED));
        idle(5000);
        assertEquals(1, count(ENDED));

        // Queuing more text while reading leaves one end check, not a stale one that repeats.
        activity.speakStartPlay("再来", 1f);
        activity.speakStartPlay("一段", 1f);
        // Two calls in a row followed by 5000 ms of idling add only one more end signal, taking
        // the count from 1 to 2.
        idle(5000);
        assertEquals(2, count(ENDED));
    }

    @Test
    public void beforeInitOrAfterFailedInitThePageHearsNotReady() {
        // Before onInit, asking to speak posts NOT_READY to the page instead of speaking, and
        // idle(0) runs that post. An ERROR from onInit leaves the same state, so nothing is ever
        // spoken.
        activity.speakStartPlay("你好", 1f);
        idle(0);
        assertEquals(1, count(NOT_READY));
        engine().getOnInitListener().onInit(TextToSpeech.ERROR);
        activity.speakStartPlay("你好", 1f);
        idle(0);
        assertEquals(2, count(NOT_READY));
        assertNull(engine().getLastSpokenText());
    }

    @Test
    public void setSpeedChangesTheRate() {
        activity.setSpeed(0.75f);
        assertEquals(0.75f, EngineShadow.rate, 0f);
    }

    @Test
    public void pauseAndStopEndSpeechAndTheEndCheckResumeSpeaksTheText() {
        engine().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        activity.speakStartPlay("第一段", 1f);
        // Pausing stops the engine and cancels the pending end check, so no end signal follows.
        // resumeSpeaking speaks the text it is given, not the paused text, and arms the check
        // again.
        activity.pauseSpeaking();
        assertTrue(engine().isStopped());
        idle(2000);
        assertEquals(0, count(ENDED));

        activity.resumeSpeaking("第二段");
        assertEquals("第二段", engine().getLastSpokenText());
        idle(600);
        assertEquals(1, count(ENDED));

        activity.speakStartPlay("第三段", 1f);
        // Stopping works the same way as pausing: the engine is stopped and the count stays at 1.
        activity.stopSpeaking();
        assertTrue(engine().isStopped());
        idle(2000);
        assertEquals(1, count(ENDED));
    }

    @Test
    public void transparentHideSetsAndClearsLowProfile() throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The flag changes are awaited, not checked at once, because they are applied through the
        // main looper.
        activity.setTransparentHide(true);
        await(() -> decor.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_LOW_PROFILE);
        assertEquals(0x00FFFFFF, activity.getWindow().getStatusBarColor());
        activity.setTransparentHide(false);
        await(() -> decor.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Test
    public void imageChooserAnswersThePageForOneSeveralOrNoPicks() {
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> page = answers::add;
        Uri a = Uri.parse("content://images/a");
        Uri b = Uri.parse("content://images/b");

        Intent chooser = openChooser(page);
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(a));
        assertArrayEquals(new Uri[] {a}, answers.get(0));

        chooser = openChooser(page);
        // Several picks come back as ClipData with no data field set, and every item's URI is
        // returned in order.
        ClipData clip = ClipData.newRawUri("", a);
        clip.addItem(new ClipData.Item(b));
        Intent several = new Intent();
        several.setClipData(clip);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[] {a, b}, answers.get(1));

        chooser = openChooser(page);
        // A cancel still answers the page's callback, with null.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(2));

        // A second chooser while one is pending releases the first.
        openChooser(page);
        // Four answers in all: the fourth is the null given to the chooser that was replaced.
        openChooser(page);
        assertEquals(4, answers.size());
        assertNull(answers.get(3));
    }

    private Intent openChooser(ValueCallback<Uri[]> page) {
        // onShowFileChooser must return true, which means the activity keeps the callback and will
        // answer it; the activity it starts is the chooser.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, null));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    @Test
    public void backStepsThroughHistoryThenLeaves() {
        // With two history entries, the first back press goes back a page and keeps the activity.
        // The second finds no earlier page and finishes it.
        shadowOf(webView).pushEntryToHistory("file:///android_asset/index.html");
        shadowOf(webView).pushEntryToHistory("file:///android_asset/service.html");
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

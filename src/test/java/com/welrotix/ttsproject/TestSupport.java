/*
 * Shared Robolectric helpers for the tests. PageShadow keeps every script a WebView evaluates, in
 * order, and lastCall, result and assertResult read the page's answers back from that list.
 * EngineShadow lets a test set what isSpeaking returns and see the last speech rate. startMain
 * builds a fresh MainActivity with WxSdk's singleton and the speaking flag cleared, and await
 * polls the main looper for work finished elsewhere. installWeChat and weChatAnswers play the
 * WeChat app's side of a request and its reply.
 */
package com.welrotix.ttsproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.welrotix.yj.wxapi.WxSdk;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: what the page hears, the TTS engine's part, and the WeChat app's part. */
public final class TestSupport {
    private TestSupport() {}

    /** Records every script evaluated in a WebView: what the page hears. */
    @Implements(WebView.class)
    public static class PageShadow extends ShadowWebView {
        public final List<String> heard = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            heard.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /** The TTS engine: speaking while the test says so; records the speech rate. */
    @Implements(TextToSpeech.class)
    public static class EngineShadow extends ShadowTextToSpeech {
        /**
         * Static, so the value is shared by every engine and carries over between tests unless
         * reset. startMain resets speaking but not rate.
         */
        public static boolean speaking;
        public static float rate;

        @Implementation
        protected boolean isSpeaking() {
            return speaking;
        }

        @Implementation
        protected int setSpeechRate(float speechRate) {
            rate = speechRate;
            return TextToSpeech.SUCCESS;
        }
    }

    /** Starts MainActivity as LaunchActivity does, with a fresh WeChat SDK singleton. */
    public static MainActivity startMain() {
        // Clearing the static field keeps a WxSdk instance from an earlier test from carrying over
        // into this one.
        ReflectionHelpers.setStaticField(WxSdk.class, "sInstance", null);
        EngineShadow.speaking = false;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static List<String> heard(MainActivity activity) {
        WebView webView = activity.findViewById(R.id.web_view);
        return ((PageShadow) Shadow.extract(webView)).heard;
    }

    /** The last call of the page function fn that the page heard, or null. */
    public static String lastCall(MainActivity activity, String fn) {
        List<String> heard = heard(activity);
        // The search runs from the end, so the newest call wins. Matching fn plus "(" keeps a
        // longer function name that starts with fn from counting.
        for (int i = heard.size() - 1; i >= 0; i--) {
            if (heard.get(i).contains(fn + "(")) {
                return heard.get(i);
            }
        }
        return null;
    }

    /** The argument of the page's last call of fn, once the main looper has run. */
    public static JSONObject result(MainActivity activity, String fn) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String call = lastCall(activity, fn);
        assertNotNull(fn, call);
        // For javascript:onPayResult({"code":"-1"}), the start lands just past onPayResult( and
        // the end drops the final ), leaving {"code":"-1"}. The script must therefore end with
        // that closing parenthesis.
        return new JSONObject(call.substring(call.lastIndexOf(fn + "(") + fn.length() + 1, call.length() - 1));
    }

    public static void assertResult(MainActivity activity, String fn, boolean success, int code, String msg)
            throws Exception {
        JSONObject r = result(activity, fn);
        assertEquals(success, r.getBoolean("success"));
        assertEquals(code, r.getInt("code"));
        assertEquals(msg, r.getString("msg"));
    }

    /** Runs the main looper until the condition holds (work from other threads lands there). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 20 seconds of wall time, idling the main looper before each
        // check so posts from other threads run. The assertion fails the test once the deadline
        // passes.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Installs a stand-in WeChat app signed as the SDK expects, reporting the given SDK version. */
    public static void installWeChat(int sdkVersion) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        // The signature is read by reflection from the SDK's own WXApiImplComm constant, so the
        // installed package carries the signature the SDK expects.
        String signature = ReflectionHelpers.getStaticField(
                ReflectionHelpers.loadClass(TestSupport.class.getClassLoader(), "com.tencent.mm.opensdk.openapi.WXApiImplComm"),
                "WX_APP_SIGNATURE");
        info.signatures = new Signature[] {new Signature(signature)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        // Tests pass TIMELINE or TIMELINE - 1 here to decide whether timeline sharing counts as
        // supported.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", sdkVersion);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** WeChat answers: the SDK's own channel builds the intent, which starts the entry activity. */
    public static void weChatAnswers(BaseResp resp, Class<? extends android.app.Activity> entry) {
        Context app = RuntimeEnvironment.getApplication();
        // A context that reports WeChat's package name, so the message goes out under WeChat's
        // name.
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = new Bundle();
        // resp writes its fields into the bundle that the entry activity reads back.
        resp.toBundle(args.bundle);
        // WeChat marks its answers with its token, which the SDK's handleIntent checks.
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(weChat, args);
        // send starts the activity through the application, so the intent is taken from the
        // application's shadow, and it must name the given entry class.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(entry.getName(), sent.getComponent().getClassName());
        // Building the entry activity with that intent runs its onCreate, which passes the intent
        // to WxSdk. Idling then runs anything posted to the page.
        Robolectric.buildActivity(entry, sent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

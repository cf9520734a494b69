/*
 * Robolectric tests of MainActivity's QQ sharing bridge. With no QQ package installed it answers
 * the page at once. With one installed it sends an intent to QQ and turns the activity result into
 * an onQQShareResult call. Installing a PackageInfo for Tencent.QQ_PACKAGE through the shadow
 * package manager is what makes QQ count as installed here.
 */
package com.welrotix.ttsproject;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.PageShadow.class)
public class QQShareTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = TestSupport.startMain();
    }

    private void assertResult(boolean success, int code, String msg) throws Exception {
        TestSupport.assertResult(activity, "onQQShareResult", success, code, msg);
    }

    /** Shares and returns the intent handed to QQ. */
    private Intent share(String json) {
        activity.shareToQQ(json);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Tencent.QQ_PACKAGE, sent.getPackage());
        return sent;
    }

    @Test
    public void shareWithoutQQAnswersMinus101() throws Exception {
        // Code -101 arrives without any activity being started.
        activity.shareToQQ("{\"title\":\"t\",\"targetUrl\":\"https://example.com\"}");
        assertResult(false, -101, "请先安装手机QQ");
    }

    @Test
    public void shareHandsTrimmedFieldsToQQAndItsAnswersReachThePage() throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = Tencent.QQ_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(qq);

        String json = new JSONObject().put("title", "标".repeat(200)).put("summary", "s".repeat(600))
                .put("imageUrl", "https://example.com/i.png").put("targetUrl", "https://example.com/a").toString();
        Intent sent = share(json);
        // The title is cut to 128 characters and the summary to 512: the 200- and 600-character
        // inputs show both limits. The URLs pass through unchanged.
        assertEquals("标".repeat(128), sent.getStringExtra("title"));
        assertEquals("s".repeat(512), sent.getStringExtra("summary"));
        assertEquals("https://example.com/i.png", sent.getStringExtra("imageUrl"));
        assertEquals("https://example.com/a", sent.getStringExtra("targetUrl"));
        // RESULT_OK with an empty intent counts as success, with code 0.
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, new Intent());
        assertResult(true, 0, "分享成功");

        // A cancel with no data maps to -4.
        shadowOf(activity).receiveResult(share(json), Activity.RESULT_CANCELED, null);
        assertResult(false, -4, "已取消分享");

        // An error code in the returned extras wins over RESULT_OK. Here -6 is passed on, and its
        // message is prefixed with 分享失败：.
        Intent error = new Intent().putExtra(Tencent.KEY_ERROR_CODE, -6)
                .putExtra(Tencent.KEY_ERROR_MESSAGE, "签名错误").putExtra(Tencent.KEY_ERROR_DETAIL, "");
        shadowOf(activity).receiveResult(share(json), Activity.RESULT_OK, error);
        assertResult(false, -6, "分享失败：签名错误");
    }
}

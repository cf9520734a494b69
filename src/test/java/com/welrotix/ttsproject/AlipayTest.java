/*
 * Robolectric tests of MainActivity's Alipay path: payFunc with a real or blank order string, and
 * the activity's handler turning Alipay's result map into a toast or a page callback. The page's
 * answer is read from the scripts PageShadow records. TestSupport.result idles the main looper and
 * parses the JSON argument of the last onPayResult call. Each test starts a fresh MainActivity.
 */
package com.welrotix.ttsproject;

import static com.welrotix.ttsproject.TestSupport.await;
import static com.welrotix.ttsproject.TestSupport.lastCall;
import static com.welrotix.ttsproject.TestSupport.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.PageShadow.class)
public class AlipayTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = TestSupport.startMain();
    }

    private JSONObject payResult() throws Exception {
        return result(activity, "onPayResult");
    }

    /** Alipay's answer, as PayTask hands it to the activity's handler. */
    private void alipayAnswers(String... keysAndValues) {
        Map<String, String> result = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            result.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Handler handler = ReflectionHelpers.getField(activity, "mHandler");
        handler.sendMessage(Message.obtain(handler, 1, result));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void payRunsPayTaskAndThePageHearsTheStatusMessage() throws Exception {
        // The order string only needs to be non-blank. await keeps idling the main looper until an
        // onPayResult call shows up, instead of idling once.
        activity.payFunc("app_id=2021000000000000&biz_content=%7B%7D&method=alipay.trade.app.pay&sign=x");
        await(() -> lastCall(activity, "onPayResult") != null);
        // Without Alipay's app the SDK answers 5000 at once.
        assertEquals("5000", payResult().getString("code"));
        assertTrue(payResult().getString("msg").startsWith("支付失败："));
    }

    @Test
    public void emptyOrderAnswersMinusOneAtOnce() throws Exception {
        // A blank string counts as empty: the page hears -1 at once, and no activity is started.
        activity.payFunc("  ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-1", payResult().getString("code"));
        assertEquals("订单信息为空", payResult().getString("msg"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void paidToastsAndTellsThePage() {
        // Status 9000 is the only case here that shows a toast and calls callJsFuncPay, and it
        // makes no onPayResult call at all.
        alipayAnswers("resultStatus", "9000", "memo", "");
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.heard(activity).contains("javascript:callJsFuncPay()"));
        assertNull(lastCall(activity, "onPayResult"));
    }

    @Test
    public void otherStatusesTellThePageTheirMessage() throws Exception {
        // Each status has its own message. For 4000 the sub_code and sub_msg are joined as
        // 拉起失败(code)：msg. For 8000 the memo is shown in a toast and also appended after 支付失败：.
        alipayAnswers("resultStatus", "6001", "memo", "取消");
        assertEquals("用户取消支付", payResult().getString("msg"));
        alipayAnswers("resultStatus", "6002", "memo", "网络");
        assertEquals("网络异常，请检查网络后重试", payResult().getString("msg"));
        alipayAnswers("resultStatus", "4000", "memo", "系统异常", "sub_code", "ACQ.INVALID", "sub_msg", "参数无效");
        assertEquals("拉起失败(ACQ.INVALID)：参数无效", payResult().getString("msg"));
        assertEquals("4000", payResult().getString("code"));
        alipayAnswers("resultStatus", "8000", "memo", "处理中");
        assertEquals("支付失败：处理中", payResult().getString("msg"));
        assertEquals(false, payResult().getBoolean("success"));
        assertEquals("处理中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payResultReadsItsFiveKeys() {
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "4000");
        raw.put("result", "{}");
        raw.put("memo", "m");
        raw.put("sub_code", "c");
        raw.put("sub_msg", "s");
        raw.put("other", "x");
        PayResult r = new PayResult(raw);
        assertEquals("resultStatus={4000};memo={m};result={{}};sub_code={c};sub_msg={s}", r.toString());
    }
}

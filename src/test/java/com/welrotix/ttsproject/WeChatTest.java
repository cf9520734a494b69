/*
 * Robolectric tests of MainActivity's WeChat pay and share bridges and of WxSdk's thumbnail
 * loader. A test first installs a WeChat package at a chosen SDK version. It then checks both the
 * request the SDK sends to WeChat and the page callback produced when WeChat's reply returns
 * through WXPayEntryActivity or WXEntryActivity. Share thumbnails come from a local HTTP server,
 * which tearDown stops.
 */
package com.welrotix.ttsproject;

import static com.welrotix.ttsproject.TestSupport.await;
import static com.welrotix.ttsproject.TestSupport.installWeChat;
import static com.welrotix.ttsproject.TestSupport.weChatAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.welrotix.yj.wxapi.WXEntryActivity;
import com.welrotix.yj.wxapi.WXPayEntryActivity;
import com.welrotix.yj.wxapi.WxSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Random;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.PageShadow.class)
public class WeChatTest {
    /**
     * The lowest reported SDK version at which timeline sharing counts as supported: installing
     * TIMELINE gives true, and TIMELINE - 1 gives false.
     */
    private static final int TIMELINE = 0x21020001;
    /**
     * The page sends mchid, prepay_id and noncestr. The request checks below show them arriving as
     * partnerId, prepayId and nonceStr.
     */
    private static final String PAY = "{\"appid\":\"wx1\",\"mchid\":\"1900\",\"prepay_id\":\"wx20\","
            + "\"noncestr\":\"n1\",\"timestamp\":\"1700\",\"sign\":\"s1\"}";

    private MainActivity activity;
    /**
     * Set only by serveImage, so tearDown stops it only in tests that started one.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        activity = TestSupport.startMain();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void assertResult(String fn, boolean success, int code, String msg) throws Exception {
        TestSupport.assertResult(activity, fn, success, code, msg);
    }

    /** Waits for the request the SDK sends to WeChat's app. */
    private static Intent sentToWeChat() throws Exception {
        // The lambda cannot assign a local variable, so the intent found on a poll is kept in a
        // one-element array.
        Intent[] sent = new Intent[1];
        await(() -> (sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm", sent[0].getComponent().getPackageName());
        return sent[0];
    }

    /**
     * Sets the error code that decides the page's answer, and returns resp so the call can sit
     * inline.
     */
    private static <T extends BaseResp> T answer(T resp, int errCode) {
        resp.errCode = errCode;
        return resp;
    }

    /** A noisy image served on this machine, too large for a thumbnail until loadThumb shrinks it. */
    private String serveImage() throws Exception {
        // 600 × 600 random pixels compress poorly, so the PNG is large. The fixed seed makes it
        // the same on every run.
        BufferedImage image = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 600; x++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 takes a free loopback port, which is read back to build the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/thumb.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/thumb.png";
    }

    @Test
    public void payWithoutWeChatAnswersMinusOne() throws Exception {
        // wxPay returns false, and the page hears -1 before anything is sent.
        assertFalse(activity.wxPay(PAY));
        assertResult("onWXPayResult", false, -1, "请先安装微信");
    }

    @Test
    public void payRefusesBadJsonAndMissingFields() throws Exception {
        installWeChat(TIMELINE);
        assertFalse(activity.wxPay("not json"));
        assertResult("onWXPayResult", false, -2, "支付参数解析失败");
        // Valid JSON that lacks required fields gets a different message from unparseable text,
        // though both use code -2.
        assertFalse(activity.wxPay("{\"appid\":\"wx1\",\"partnerid\":\"1900\",\"prepayid\":\"wx20\"}"));
        assertResult("onWXPayResult", false, -2, "支付参数不完整");
    }

    @Test
    public void paySendsTheRequestAndWeChatsAnswersReachThePage() throws Exception {
        installWeChat(TIMELINE);
        assertTrue(activity.wxPay(PAY));
        PayReq req = new PayReq();
        req.fromBundle(sentToWeChat().getExtras());
        assertEquals("wx1", req.appId);
        assertEquals("1900", req.partnerId);
        assertEquals("wx20", req.prepayId);
        assertEquals("n1", req.nonceStr);
        assertEquals("1700", req.timeStamp);
        assertEquals("s1", req.sign);
        // packageValue is always Sign=WXPay rather than a value taken from the JSON.
        assertEquals("Sign=WXPay", req.packageValue);

        // Each reply goes through the pay entry activity, and OK, cancel and other errors map to
        // 0, -2 and -1.
        weChatAnswers(answer(new PayResp(), BaseResp.ErrCode.ERR_OK), WXPayEntryActivity.class);
        assertResult("onWXPayResult", true, 0, "支付成功");
        weChatAnswers(answer(new PayResp(), BaseResp.ErrCode.ERR_USER_CANCEL), WXPayEntryActivity.class);
        assertResult("onWXPayResult", false, -2, "用户取消支付");
        weChatAnswers(answer(new PayResp(), BaseResp.ErrCode.ERR_COMM), WXPayEntryActivity.class);
        assertResult("onWXPayResult", false, -1, "支付失败");
    }

    @Test
    public void shareWithoutWeChatAnswersMinusOne() throws Exception {
        assertFalse(activity.shareToWeChat("{\"targetUrl\":\"https://example.com/a\"}"));
        assertResult("onWXShareResult", false, -1, "请先安装微信");
    }

    @Test
    public void shareRefusesAnEmptyLinkAndTimelineOnAnOldWeChat() throws Exception {
        // TIMELINE - 1 means WeChat is installed but too old for the timeline. A missing targetUrl
        // is refused with -2, and the timeline scene with -5.
        installWeChat(TIMELINE - 1);
        assertFalse(activity.shareToWeChat("{\"title\":\"t\"}"));
        assertResult("onWXShareResult", false, -2, "分享链接为空");
        assertFalse(activity.shareToWeChat("{\"targetUrl\":\"https://example.com/a\",\"scene\":\"WXSceneTimeline\"}"));
        assertResult("onWXShareResult", false, -5, "请升级微信版本后再分享到朋友圈");
    }

    @Test
    public void shareSendsWithThumbnailAndWeChatsAnswersReachThePage() throws Exception {
        installWeChat(TIMELINE);
        // The scene WXSceneTimeline in the JSON selects the SDK's timeline constant, and the image
        // URL is fetched and turned into thumbData.
        assertTrue(activity.shareToWeChat(new JSONObject().put("targetUrl", "https://example.com/a")
                .put("title", "标题").put("summary", "摘要").put("imageUrl", serveImage())
                .put("scene", "WXSceneTimeline").toString()));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(sentToWeChat().getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("标题", req.message.title);
        assertEquals("摘要", req.message.description);
        assertEquals("https://example.com/a", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.thumbData.length > 0);

        // Share replies come through WXEntryActivity. Cancel gives -2, auth denied gives -4, and
        // -6 has its own message. Any other code passes through unchanged with 分享失败.
        weChatAnswers(answer(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK), WXEntryActivity.class);
        assertResult("onWXShareResult", true, 0, "分享成功");
        weChatAnswers(answer(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL), WXEntryActivity.class);
        assertResult("onWXShareResult", false, -2, "用户拒绝");
        weChatAnswers(answer(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED), WXEntryActivity.class);
        assertResult("onWXShareResult", false, -4, "已取消分享");
        weChatAnswers(answer(new SendMessageToWX.Resp(), -6), WXEntryActivity.class);
        assertResult("onWXShareResult", false, -6, "签名校验失败，请检查开放平台包名与签名");
        weChatAnswers(answer(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_SENT_FAILED), WXEntryActivity.class);
        assertResult("onWXShareResult", false, BaseResp.ErrCode.ERR_SENT_FAILED, "分享失败");
    }

    @Test
    public void loadThumbKeepsWithin24KiBAndFailsOnABadUrl() throws Exception {
        // The served image is larger than a thumbnail allows, so loadThumb must shrink it to 24
        // KiB or less. A string that is not a URL returns null instead of throwing.
        byte[] thumb = WxSdk.loadThumb(serveImage());
        assertNotNull(thumb);
        assertTrue(thumb.length + " bytes", thumb.length <= 24 * 1024);
        assertNull(WxSdk.loadThumb("not a url"));
    }

    @Test
    public void weChatChecksAnswerFromTheInstalledAppAndItsVersion() {
        // With no package installed both checks are false. Installing the newer version over the
        // older turns timeline support on.
        assertFalse(activity.isWeChatInstalled());
        assertFalse(activity.isTimelineSupported());
        installWeChat(TIMELINE - 1);
        assertTrue(activity.isWeChatInstalled());
        assertFalse(activity.isTimelineSupported());
        installWeChat(TIMELINE);
        assertTrue(activity.isTimelineSupported());
    }
}

/*
 * Wraps one process-wide IWXAPI handle for sharing web pages, starting payments and passing WeChat
 * responses to a single registered handler. get() creates the instance on first use and re-runs
 * init on every call. init builds the API once, registers the AppID again, and installs the
 * refresh receiver only once. Responses reach the app only through handleIntent, which forwards
 * onResp to whatever callback is set when the response arrives. loadThumb and scaleToFit are
 * static helpers that fetch an image and shrink it to a JPEG byte array within THUMB_MAX_BYTES for
 * sendWebpage.
 */
package com.welrotix.yj.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微信 OpenSDK 全局单例。
 */
public final class WxSdk {

    /** 微信开放平台 AppID */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /** 分享 thumb data 上限（字节） */
    private static final int THUMB_MAX_BYTES = 24 * 1024;
    private static final String TAG = "WxSdk";

    /**
     * Lives for the whole process; get() is synchronized so two concurrent first calls cannot
     * build two instances.
     */
    private static WxSdk sInstance;

    private IWXAPI api;
    private IWXAPIEventHandler callback;
    /**
     * Needed because init runs on every get(); without it each call would add another receiver.
     */
    private boolean receiverRegistered;

    private WxSdk() {}

    public static synchronized WxSdk get(Context context) {
        if (sInstance == null) {
            sInstance = new WxSdk();
        }
        // The application context keeps the API and receiver from holding on to an Activity.
        sInstance.init(context.getApplicationContext());
        return sInstance;
    }

    private void init(Context appContext) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(appContext, APP_ID, true);
        }
        api.registerApp(APP_ID);
        if (!receiverRegistered) {
            // 微信刷新广播到来时重新注册 AppID
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    if (api != null) {
                        api.registerApp(APP_ID);
                    }
                }
            };
            IntentFilter filter = new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
            // The flag overload exists from API 33; the exported flag lets a broadcast sent by
            // another app reach this receiver.
            if (Build.VERSION.SDK_INT >= 33) {
                appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                appContext.registerReceiver(receiver, filter);
            }
            receiverRegistered = true;
        }
    }

    public boolean isWXAppInstalled() {
        try {
            // A null api or any Throwable from the SDK reports as not installed instead of
            // propagating.
            return api != null && api.isWXAppInstalled();
        } catch (Throwable t) {
            Log.w(TAG, "isWXAppInstalled fail", t);
            return false;
        }
    }

    /** getWXAppSupportAPI ≥ 0x21020001 表示支持朋友圈 */
    public boolean isTimelineSupported() {
        try {
            return api != null && api.getWXAppSupportAPI() >= 0x21020001;
        } catch (Throwable t) {
            // A query that throws counts as supported, while a null api still yields false.
            return true;
        }
    }

    public void registerCallback(IWXAPIEventHandler cb) {
        // Only one handler is held, so a later call replaces the earlier one.
        this.callback = cb;
        if (api != null) {
            api.registerApp(APP_ID);
        }
    }

    public void unregisterCallback() {
        // Responses arriving after this are dropped by the forwarder in handleIntent.
        this.callback = null;
    }

    public void handleIntent(Intent intent) {
        if (api == null || intent == null) return;
        try {
            api.handleIntent(intent, new IWXAPIEventHandler() {
                @Override
                public void onResp(BaseResp resp) {
                    // The field is read when the response arrives, so the handler current at that
                    // moment receives it. The local copy keeps the null check and the call on the
                    // same object.
                    IWXAPIEventHandler current = callback;
                    if (current != null) {
                        current.onResp(resp);
                    }
                }

                @Override
                public void onReq(BaseReq req) {
                    // 忽略
                }
            });
        } catch (Throwable t) {
            Log.e(TAG, "handleIntent fail", t);
        }
    }

    /**
     * 调微信分享 SDK。
     * @param timeline false=好友会话，true=朋友圈
     */
    public boolean sendWebpage(String url,
                               String title,
                               String description,
                               byte[] thumbData,
                               boolean timeline) {
        if (api == null) return false;
        // A null or empty url returns false and sends nothing.
        if (TextUtils.isEmpty(url)) return false;

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // A null or empty thumb leaves thumbData unset rather than attaching zero bytes.
        if (thumbData != null && thumbData.length > 0) {
            msg.thumbData = thumbData;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The id is based on the clock, so two shares in the same millisecond get the same id.
        req.transaction = "wx_" + System.currentTimeMillis();
        req.message = msg;
        req.scene = timeline
                ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;

        try {
            // Reports only whether the request was handed off; the user's result arrives later
            // through onResp via handleIntent.
            return api.sendReq(req);
        } catch (Throwable t) {
            Log.e(TAG, "sendReq fail", t);
            return false;
        }
    }

    /**
     * 调微信支付 SDK，参数来自服务端统一下单的结果。
     */
    public boolean sendPayReq(String appId,
                              String partnerId,
                              String prepayId,
                              String nonceStr,
                              String timeStamp,
                              String sign) {
        if (api == null) return false;

        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        // Fixed value; the other fields pass through unchecked and must match what the server
        // signed.
        req.packageValue = "Sign=WXPay";
        req.sign = sign;

        try {
            return api.sendReq(req);
        } catch (Throwable t) {
            Log.e(TAG, "sendReq fail", t);
            return false;
        }
    }

    /**
     * 同步加载并压缩 thumb（200×200）。主线程调用需自己确保不卡。
     * 任何环节失败返回 null。
     */
    public static byte[] loadThumb(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) return null;
        HttpURLConnection conn = null;
        InputStream in = null;
        Bitmap bmp = null;
        try {
            conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            // Connect and each read are bounded at 8 s, so a slow host can block the caller for a
            // while.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setInstanceFollowRedirects(true);
            conn.connect();
            in = conn.getInputStream();
            bmp = BitmapFactory.decodeStream(in);
            if (bmp == null) return null;

            Bitmap scaled = scaleToFit(bmp, 200, 200);
            // scaleToFit returns the same object when the image already fits, and that object must
            // not be recycled.
            if (scaled != null && scaled != bmp) {
                bmp.recycle();
                bmp = scaled;
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int quality = 85;
            // Six encodes at most: quality 85, 70, 55, 40 at the first size, then 85, 70 after one
            // 75% shrink.
            for (int i = 0; i < 6; i++) {
                bos.reset();
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                byte[] bytes = bos.toByteArray();
                if (bytes.length <= THUMB_MAX_BYTES) {
                    return bytes;
                }
                quality -= 15;
                // Fires when quality would drop to 25. The image then shrinks and quality restarts
                // at 85, since very low quality alone was not enough.
                if (quality <= 35) {
                    // 缩到原来 75%
                    Bitmap smaller = scaleToFit(bmp,
                            Math.max(1, (int) (bmp.getWidth() * 0.75f)),
                            Math.max(1, (int) (bmp.getHeight() * 0.75f)));
                    // If scaleToFit returns null, encoding continues at the old size with quality
                    // reset.
                    if (smaller != null && smaller != bmp) {
                        bmp.recycle();
                        bmp = smaller;
                    }
                    quality = 85;
                }
            }
            Log.w(TAG, "thumb too large, give up thumbData");
            return null;
        } catch (Throwable t) {
            Log.w(TAG, "loadThumb fail: " + imageUrl, t);
            return null;
        } finally {
            if (in != null) try { in.close(); } catch (Throwable ignore) {}
            if (conn != null) conn.disconnect();
            // Recycles whichever bitmap is current on every exit path, including early returns and
            // errors. The returned byte array does not depend on the bitmap.
            if (bmp != null && !bmp.isRecycled()) bmp.recycle();
        }
    }

    private static Bitmap scaleToFit(Bitmap src, int maxW, int maxH) {
        try {
            float sw = (float) maxW / src.getWidth();
            float sh = (float) maxH / src.getHeight();
            float s = Math.min(sw, sh);
            // An image already inside the box is returned as is: 120×80 into 200×200 gives s≈1.67.
            // By contrast, 400×300 gives s=0.5 and becomes 200×150.
            if (s >= 1f) return src;
            int nw = Math.max(1, (int) (src.getWidth() * s));
            // max(1, …) keeps a very thin image from scaling to a zero dimension.
            int nh = Math.max(1, (int) (src.getHeight() * s));
            // On failure the method returns null, and callers keep their current bitmap.
            return Bitmap.createScaledBitmap(src, nw, nh, true);
        } catch (Throwable t) {
            Log.w(TAG, "scaleToFit fail", t);
            return null;
        }
    }
}

/*
 * Hosts a page loaded from the app's assets in a WebView and exposes this activity to its
 * JavaScript under two names, so the page can drive text-to-speech, Alipay and WeChat payment, and
 * QQ and WeChat sharing. Results go back to the page by evaluating JavaScript on the WebView's
 * thread. Most outcomes pass through postShareResultTo as a {success, code, msg} object for a
 * named window callback, while speech completion and Alipay success call fixed global functions
 * instead. onInit records in isTTS whether the speech engine is ready, and a CountDownTimer polls
 * the engine to find out when speech has ended. Blocking work (Alipay's payV2, WeChat thumbnail
 * loading and request sending) runs off the main thread, and failures are posted back to the UI
 * thread.
 */
package com.welrotix.ttsproject;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.welrotix.yj.wxapi.WxSdk;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Implements OnInitListener so that the TextToSpeech built in init reports its readiness to onInit
 * on this instance.
 */
public class MainActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {

    private static final String TAG = "MainActivity";
    private Activity activity;

    private boolean isPlaying;
    private TextToSpeech textToSpeech;
    private WebView webView;

    /**
     * Stays false until onInit reports SUCCESS. speakStartPlay uses it to choose between speaking
     * and telling the page through callJsFuncTTS.
     */
    private boolean isTTS;

    /**
     * Holds at most one live timer and is null when none is running. Only startCountdown and
     * stopCountdown assign it.
     */
    private CountDownTimer countdown;

    private static final int MY_PERMISSIONS_REQUEST_INTERNET = 1;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;

    // 分离两个线程池。分享和支付可以并发，各自有自己的单线程串行。
    private final ExecutorService mShareExecutor =
            Executors.newSingleThreadExecutor();
    private final ExecutorService mPayExecutor =
            Executors.newSingleThreadExecutor();

    /**
     * The WebView's pending file-chooser callback. The WebView expects exactly one value per
     * callback, so every path that drops this reference answers it first.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    /**
     * Lets onActivityResult tell image-picker results apart from the QQ SDK results that arrive
     * through the same method.
     */
    private static final int REQUEST_FILE_CHOOSER = 1001;

    // ========== QQ SDK ==========
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private Tencent mTencent;
    /**
     * Replaced on every doShare call and handed to Tencent.onActivityResultData, so only the
     * latest share's result reaches the page.
     */
    private IUiListener mShareListener;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 在 setContentView 之前调用
        Tencent.setIsPermissionGranted(true);

        // 传入 FileProvider 的 authority
        mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext(), getPackageName() + ".tencent.fileprovider");

        setContentView(R.layout.activity_main);

        // Hide the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        webView = findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);//开启本地DOM存储
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);

        // Both names refer to the same object, so window.$Android and window.android expose the
        // same @JavascriptInterface methods.
        webView.addJavascriptInterface(this, "$Android");
        webView.addJavascriptInterface(this, "android");

        webView.loadUrl("file:///android_asset/index.html");

        // Only the app's own pages load in this WebView, where they get the bridge; links to
        // anything else are handed to a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load asset pages itself. Returning true marks
                // the URL as handled here, even when no app can open it and the error is only
                // logged.
                if (url.startsWith("file:///android_asset/")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "无法打开链接 " + url, e);
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The return value tells the WebView whether the callback will be answered later.
                return MainActivity.this.openFileChooser(filePathCallback);
            }
        });

        // ====== 微信 SDK 回调 ======
        WxSdk.get(this).registerCallback(mWxCallback);

        // ====== 替代 onBackPressed：使用新的 OnBackPressedDispatcher ======
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // 调用默认行为（退出或返回上一个界面）
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });

        init();
    }

    // ================= 文件选择 / 相册 =================

    private boolean openFileChooser(ValueCallback<Uri[]> filePathCallback) {
        // A chooser that is still pending gets null (nothing picked) before it is replaced, so it
        // is not left unanswered.
        if (null != mFilePathCallback) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;

        try {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // Only image content is offered, wrapped in a system chooser titled for picking an
            // image.
            i.setType("image/*");
            Intent chooser = Intent.createChooser(i, "选择图片");
            startActivityForResult(chooser, REQUEST_FILE_CHOOSER);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "打开文件选择器错误", e);
            // On failure the reference is dropped without being answered, and false tells the
            // WebView that no answer will come.
            mFilePathCallback = null;
            Toast.makeText(this, "无法打开相册，请重试", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ====== QQ SDK ActivityResult ======
        if (mTencent != null && mShareListener != null) {
            // Runs for every result before the request-code check, so QQ share results that return
            // under the SDK's own request code still reach mShareListener.
            boolean handled = Tencent.onActivityResultData(requestCode, resultCode, data, mShareListener);
            Log.d(TAG, "onActivityResultData handled = " + handled);
        }

        if (requestCode != REQUEST_FILE_CHOOSER) {
            return;
        }
        if (null == mFilePathCallback) return;

        // Stays null when the user cancels or no data comes back. ClipData is read first, and
        // getData is used only when there is no ClipData.
        Uri[] results = null;
        if (resultCode == RESULT_OK && data != null) {
            if (data.getClipData() != null) {
                int count = data.getClipData().getItemCount();
                results = new Uri[count];
                for (int i = 0; i < count; i++) {
                    results[i] = data.getClipData().getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                results = new Uri[]{data.getData()};
            }
        }
        // Answered and then cleared, so a later chooser request does not answer this callback
        // again.
        mFilePathCallback.onReceiveValue(results);
        mFilePathCallback = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 页面回到前台时，重新注册回调
        WxSdk.get(this).registerCallback(mWxCallback);
    }

    private void init() {
        // The engine reports to onInit asynchronously. Until then isTTS is false and
        // speakStartPlay only notifies the page.
        textToSpeech = new TextToSpeech(this, this);
        // These listeners only log. End of speech is detected by the polling timer in
        // startCountdown instead.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                Log.d(TAG, "onStart  utteranceId   " + utteranceId);

            }

            @Override
            public void onDone(String utteranceId) {
                Log.d(TAG, "onDone  utteranceId   " + utteranceId);
            }

            @Override
            public void onError(String utteranceId) {
                Log.d(TAG, "onError  utteranceId   " + utteranceId);
            }
        });

        // 设置音调（默认1.0）
        textToSpeech.setPitch(1.0F);
        // 设置语速（0.5表示一半，2表示两倍）
        textToSpeech.setSpeechRate(1.0F);
    }


    /**
     * 设置朗读速度
     */
    @JavascriptInterface
    public void setSpeed(float rate) {
        // The rate is kept only until the next speakStartPlay, which sets its own rate before
        // speaking.
        Log.d(TAG, "打印  speed " + rate);
        // 设置语速
        textToSpeech.setSpeechRate(rate);
    }

    private void startCountdown(int time) {
        // Time is in seconds. For example, 180 gives 180000 ms checked every 500 ms, so at most
        // 360 ticks. JS hears about the end only from a tick that finds TTS silent. If the window
        // runs out first, onFinish just cancels and the page is not told. A timer still running
        // from an earlier call is cancelled first, so only one checks at a time.
        stopCountdown();
        countdown = new CountDownTimer(time * 1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 检查TTS是否仍在播放，如果已停止则通知 JS
                if (!textToSpeech.isSpeaking()) {  // 每次隔500毫秒检查一次
                    Log.d(TAG, "  textToSpeech.isSpeaking  ====  " + textToSpeech.isSpeaking());
                    // Stopping before notifying makes each timer report completion to the page at
                    // most once.
                    stopCountdown();
                    androidToJsFunc();
                }
            }

            @Override
            public void onFinish() {
                // 倒计时结束时清理资源
                stopCountdown();
            }
        }.start();
    }

    private void stopCountdown() {
        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }
    }

    /**
     * 朗读完之后 android 调用 js方法
     */
    private void androidToJsFunc() {
        // Bridge methods run on a WebView background thread, and evaluateJavascript must run on
        // the WebView's UI thread, hence the post.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // callJsFunc must be a global function on the page. Its return value is only
                // logged.
                webView.evaluateJavascript("javascript:callJsFunc()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.d(TAG, "  value  ====  " + value);
                    }
                });
            }
        });
    }

    /**
     * 开始朗读
     */
    @JavascriptInterface
    public void speakStartPlay(String voiceChar, float speedPlay) {
        // Without a ready engine nothing is spoken, and the page is told through callJsFuncTTS
        // instead.
        if (isTTS) {
            // 每次开始朗读时设置一次语速
            textToSpeech.setSpeechRate(speedPlay);

            isPlaying = true;
            // QUEUE_ADD appends to speech already queued rather than replacing it.
            textToSpeech.speak(voiceChar, TextToSpeech.QUEUE_ADD, null);
            // 开启倒计时，检查TTS状态
            startCountdown(180);
        } else {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("javascript:callJsFuncTTS()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.d(TAG, "  value  ====  ");
                        }
                    });

                }
            });

        }

    }


    /**
     * js调用java方法－暂停朗读
     */
    @JavascriptInterface
    public void pauseSpeaking() {

        // The timer is cancelled before stop(), so a tick cannot see the silenced engine and
        // report a finished reading.
        stopCountdown();

        // stop() discards queued text, so resuming needs the text again, which is why
        // resumeSpeaking takes voiceChar.
        textToSpeech.stop();
        isPlaying = false;
    }


    /**
     * js调用java方法－继续朗读
     */
    @JavascriptInterface
    public void resumeSpeaking(String voiceChar) {
        isPlaying = true;
        // Unlike speakStartPlay, this does not check isTTS or reset the rate, and it polls for 60
        // s instead of 180 s.
        textToSpeech.speak(voiceChar, TextToSpeech.QUEUE_ADD, null);
        // 开启倒计时，检查TTS状态
        startCountdown(60);
    }

    /**
     * js调用java方法－停止朗读
     */
    @JavascriptInterface
    public void stopSpeaking() {
        isPlaying = false;
        textToSpeech.stop();
        stopCountdown();
    }


    @Override
    public void onInit(int status) {
        Log.d(TAG, "status" + status);
        if (status == TextToSpeech.SUCCESS) {
            Log.d(TAG, "init success");
            isTTS = true;
        } else {
            Log.d(TAG, "init fail");
            isTTS = false;
        }
    }

    // ====== 微信回调 ======
    private final IWXAPIEventHandler mWxCallback = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq baseReq) {}

        @Override
        public void onResp(BaseResp resp) {
            // Pay responses return here, so every other response type is treated as a share result
            // and goes to onWXShareResult.
            if (resp instanceof PayResp) {
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        postWXPayResult(true, 0, "支付成功");
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        postWXPayResult(false, -2, "用户取消支付");
                        break;
                    default:
                        postWXPayResult(false, resp.errCode, "支付失败");
                        break;
                }
                return;
            }
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    postWXShareResult(true, 0, "分享成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    postWXShareResult(false, -2, "用户拒绝");
                    break;
                // ERR_AUTH_DENIED is reported to the page as code -4 with the same cancelled-share
                // message that the QQ path uses for onCancel.
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    postWXShareResult(false, -4, "已取消分享");
                    break;
                // ERR_BAN (-6) gets its own message. Every other unlisted code is passed to JS
                // unchanged.
                case BaseResp.ErrCode.ERR_BAN:
                    postWXShareResult(false, -6, "签名校验失败，请检查开放平台包名与签名");
                    break;
                default:
                    postWXShareResult(false, resp.errCode, "分享失败");
                    break;
            }
        }
    };

    // ====== 微信支付 ======
    /** 微信支付结果回传（走 evaluateJavascript） */
    private void postWXPayResult(final boolean ok, final int code, final String msg) {
        // Pay results use the same posting path as shares. Only the JS callback name,
        // onWXPayResult, differs.
        postShareResultTo("onWXPayResult", ok, code, msg);
    }

    
    /**
     * Tags the message that the pay thread sends. handleMessage does not check it.
     */
    private static final int SDK_PAY_FLAG = 1;


    /**
     * Created during activity construction on the main thread, so handleMessage runs on the UI
     * thread and can show toasts and touch webView.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            Log.d(TAG,"init success"+msg);
            // msg.obj is the map returned by payV2 in payFunc.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            /**
             * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            String resultStatus = payResult.getResultStatus();
            Log.d(TAG,"init success"+payResult.getResultStatus());
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                Log.d(TAG,"进入了if   "+payResult.getResultStatus());
                // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                Toast.makeText(MainActivity.this,
                        "支付成功！",
                        Toast.LENGTH_SHORT).show();
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:callJsFuncPay()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                Log.d(TAG, "  value  ====  ");
                            }
                        });
                    }
                });

            } else {
                // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                String tip;
                // Statuses 6001, 6002 and 4000 get the tips shown here. Any other status falls
                // back to the SDK's memo text.
                if (TextUtils.equals(resultStatus, "6001")) {
                    tip = "用户取消支付";
                } else if (TextUtils.equals(resultStatus, "6002")) {
                    tip = "网络异常，请检查网络后重试";
                } else if (TextUtils.equals(resultStatus, "4000")) {
                    tip = "拉起失败(" + payResult.getSubCode() + ")：" + payResult.getSubMsg();
                } else {
                    tip = "支付失败：" + payResult.getMemo();
                }
                // The status is passed as a String, so the page receives e.g. "6001" as a string
                // code, unlike the numeric codes of the WeChat and QQ callbacks.
                postShareResultTo("onPayResult", false, payResult.getResultStatus(), tip);
                Toast.makeText(MainActivity.this,
                        payResult.getMemo(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    @JavascriptInterface
    public void payFunc(final String orderInfo) {
        // 入口日志：确认 JS 真的调到了支付
        Log.e(TAG, "[ALIPAY] orderInfo len=" + (orderInfo == null ? 0 : orderInfo.length())
                + " head=" + (orderInfo == null ? "null" : orderInfo.substring(0, Math.min(240, orderInfo.length()))));


        // A null or blank order is rejected before any thread starts, and the page gets code "-1"
        // as a string.
        if (orderInfo == null || orderInfo.trim().isEmpty()) {
            postShareResultTo("onPayResult", false, "-1", "订单信息为空");
            return;
        }

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MainActivity.this);
                // payV2 blocks until the Alipay flow ends, so it runs on its own thread and hands
                // the result to mHandler.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.e(TAG, "[ALIPAY] raw result = " + result);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // Each call starts a new thread, so several Alipay calls can run at once, unlike WeChat
        // pay, which mPayExecutor runs one at a time.
        new Thread(payRunnable).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isPlaying = false;
        // Unregistering stops later WeChat responses from reaching this destroyed activity.
        // shutdown() lets queued executor tasks finish but refuses new ones.
        WxSdk.get(this).unregisterCallback();
        mShareExecutor.shutdown();
        mPayExecutor.shutdown();
        textToSpeech.stop();
        // Releases the speech engine. The timer is cancelled after it, so no later tick polls the
        // engine.
        textToSpeech.shutdown();
        stopCountdown();
    }

    /**
     * JS: wxPay(JSON.stringify({appId, partnerId, prepayId, nonceStr, timeStamp, sign}))
     */
    @JavascriptInterface
    public boolean wxPay(final String payJson) {
        final WxSdk wx = WxSdk.get(this);
        // Each early failure is reported twice: as false to the caller and through
        // window.onWXPayResult.
        if (!wx.isWXAppInstalled()) {
            postWXPayResult(false, -1, "请先安装微信");
            return false;
        }
        final String appId, partnerId, prepayId, nonceStr, timeStamp, sign;
        try {
            JSONObject j = new JSONObject(payJson);

            // 统一字段名别名：appId 优先，兼容 appid
            appId      = optStr(j, "appId", "appid");
            partnerId  = optStr(j, "partnerId", "partnerid", "mchid");
            prepayId   = optStr(j, "prepayId", "prepayid", "prepay_id");
            nonceStr   = optStr(j, "nonceStr", "noncestr", "nonce_str");
            timeStamp  = optStr(j, "timeStamp", "timestamp", "time_stamp");
            sign       = optStr(j, "sign");
        } catch (Throwable e) {
            postWXPayResult(false, -2, "支付参数解析失败");
            return false;
        }
        // Only appId, partnerId, prepayId and sign are required. An empty nonceStr or timeStamp is
        // still sent.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(partnerId) || TextUtils.isEmpty(prepayId) || TextUtils.isEmpty(sign)) {
            postWXPayResult(false, -2, "支付参数不完整");
            return false;
        }
        // true means only that the request was queued. The real outcome arrives later through
        // mWxCallback.onResp, and only a failed send is reported from here, on the UI thread.
        mPayExecutor.execute(new Runnable() {
            @Override public void run() {
                boolean ok = wx.sendPayReq(appId, partnerId, prepayId, nonceStr, timeStamp, sign);
                if (!ok) mainPost(new Runnable() { @Override public void run() { postWXPayResult(false, -3, "支付请求发送失败，请稍后重试"); } });
            }
        });
        return true;
    }
    /**
     * Returns the first non-empty value among the keys, or "" if none has one. For example,
     * {"appid":"x"} with no "appId" gives "x".
     */
    private static String optStr(JSONObject j, String... keys) {
        for (String k : keys) {
            String v = j.optString(k, "");
            if (!TextUtils.isEmpty(v)) return v;
        }
        return "";
    }

    /**
     * 设置状态栏的显示状态
     */
    @JavascriptInterface
    public void setTransparentHide(final boolean flag) {
        Log.d(TAG, "进入了设置状态栏的方法" + flag);
        final View decorView = getWindow().getDecorView();
        // The new thread only hops back through runOnUiThread, where all window changes happen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (flag) {
                            // 低调模式并设置状态栏颜色
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                            // 0x00FFFFFF has alpha 0, so the status bar becomes fully transparent.
                            getWindow().setStatusBarColor(0x00FFFFFF);

                        } else {
                            // Only the visibility flags are restored here. The status bar color
                            // set above stays as it was.
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        }
                    }
                });
            }
        }).start();
    }


    // ========== QQ 分享 ==========
    /**
     * JS 侧调用：window.android.shareToQQ(JSON.stringify({title, summary, imageUrl, targetUrl}))
     */
    @JavascriptInterface
    public void shareToQQ(final String payloadJson) {
        // Moves to the UI thread, since doShare launches the QQ SDK's share flow and assigns
        // mShareListener, which onActivityResult reads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doShare(MainActivity.this, payloadJson);
            }
        });
    }

    private void doShare(Activity activity, String payloadJson) {
        if (mTencent == null) {
            postShareResult(false, -1, "QQ SDK 未初始化");
            return;
        }

        // 清除 QQ 应用信息缓存
        Tencent.resetTargetAppInfoCache();

        // Codes -101 and -102 reuse the values that onError below maps to install and launch
        // messages.
        if (!mTencent.isQQInstalled(activity)) {
            postShareResult(false, -101, "请先安装手机QQ");
            return;
        }

        if (!Tencent.isSupportShareToQQ(activity)) {
            postShareResult(false, -102, "请将手机 QQ 升级到最新版本");
            return;
        }

        String title, summary, imageUrl, targetUrl;
        try {
            // optString returns "" for a missing key, so the length checks below never see null.
            // Only malformed JSON takes the catch.
            JSONObject json = new JSONObject(payloadJson);
            title = json.optString("title");
            summary = json.optString("summary");
            imageUrl = json.optString("imageUrl");
            targetUrl = json.optString("targetUrl");
        } catch (Exception e) {
            postShareResult(false, -2, "参数解析失败");
            return;
        }

        // QQ 长度限制
        if (title.length() > 128) title = title.substring(0, 128);
        if (summary.length() > 512) summary = summary.substring(0, 512);

        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("imageUrl", imageUrl);
        params.putString("targetUrl", targetUrl);
        params.putString("site", "示例阅读");
        params.putString("appName", "示例阅读");

        mShareListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                Log.d(TAG, "shareToQQ onComplete: " + response);
                postShareResult(true, 0, "分享成功");
            }

            @Override
            public void onWarning(int code) {
                // Warnings are only logged. The page hears nothing until onComplete, onError or
                // onCancel.
                Log.w(TAG, "shareToQQ warning: " + code);
            }

            @Override
            public void onError(UiError e) {
                Log.e(TAG, "shareToQQ error: " + e.errorCode + " " + e.errorMessage + " " + e.errorDetail);
                String msg;
                switch (e.errorCode) {
                    case -101:
                        msg = "请先安装手机 QQ";
                        break;
                    case -102:
                        msg = "请先启动手机 QQ";
                        break;
                    case -1012000000:
                        msg = "分享参数不合法，请检查图片链接";
                        break;
                    default:
                        msg = "分享失败：" + e.errorMessage + e.errorDetail;
                        break;
                }
                postShareResult(false, e.errorCode, msg);
            }

            @Override
            public void onCancel() {
                postShareResult(false, -4, "已取消分享");
            }
        };

        mTencent.shareToQQ(activity, params, mShareListener);
    }

    /**
     * 把分享结果回传给 JS。
     * JS 侧需要在 WebView 页面定义：
     *   window.onQQShareResult = function(r) { ... }
     * r = { success:boolean, code:number, msg:string }
     */
    private void postShareResult(final boolean ok, final int code, final String msg) {
        postShareResultTo("onQQShareResult", ok, code, msg);
    }

    /** 通用回传：可指定 JS 回调函数名（QQ / WeChat 分别使用不同名字） */
    private void postShareResultTo(final String jsFn, final boolean ok, final Object code, final String msg) {
        // Results are dropped silently when the WebView is gone or the activity is finishing, so
        // callers don't need to check either.
        if (webView == null) return;
        if (isFinishing() || isDestroyed()) return;
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject r = new JSONObject();
                    r.put("success", ok);
                    // code is an Object so the callback can carry both ints and the String
                    // statuses from the Alipay path.
                    r.put("code", code);
                    r.put("msg", msg);
                    // The && guard skips the call when the page has not defined the function. For
                    // example, a QQ success gives window.onQQShareResult &&
                    // window.onQQShareResult({"success":true,"code":0,"msg":"分享成功"}).
                    String js = "window." + jsFn + " && window." + jsFn + "(" + r.toString() + ")";
                    webView.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.d(TAG, jsFn + " ==== " + value);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "postShareResultTo error", e);
                }
            }
        });
    }

    // ========== 微信分享 ==========
    /**
     * JS 侧调用：window.android.shareToWeChat(JSON.stringify({
     *     title, summary, imageUrl, targetUrl, scene: 'WXSceneSession' | 'WXSceneTimeline'
     * }))
     *
     * 回调：window.onWXShareResult = function(r) {...} r = {success, code, msg}
     */
    @JavascriptInterface
    public boolean shareToWeChat(final String payloadJson) {
        final WxSdk wx = WxSdk.get(this);
        if (!wx.isWXAppInstalled()) {
            postWXShareResult(false, -1, "请先安装微信");
            return false;
        }
        final String targetUrl, title, summary, imageUrl;
        final boolean timeline;
        try {
            JSONObject j = new JSONObject(payloadJson);
            targetUrl = j.optString("targetUrl");
            title     = j.optString("title");
            summary   = j.optString("summary");
            imageUrl  = j.optString("imageUrl");
            // Any scene other than exactly "WXSceneTimeline", including a missing one, shares to a
            // chat.
            timeline  = "WXSceneTimeline".equals(j.optString("scene"));
        } catch (Throwable e) {
            postWXShareResult(false, -2, "参数解析失败");
            return false;
        }
        // Only targetUrl is required. Title, summary and imageUrl may be empty.
        if (TextUtils.isEmpty(targetUrl)) {
            postWXShareResult(false, -2, "分享链接为空");
            return false;
        }
        if (timeline && !wx.isTimelineSupported()) {
            postWXShareResult(false, -5, "请升级微信版本后再分享到朋友圈");
            return false;
        }
        // 缩略图下载与发送请求放到后台线程
        mShareExecutor.execute(new Runnable() {
            @Override public void run() {
                // Loading the thumbnail and sending happen on the single share thread, so shares
                // are sent one at a time. Only a failed send is reported from here.
                byte[] thumb = WxSdk.loadThumb(imageUrl);
                boolean ok = wx.sendWebpage(targetUrl, title, summary, thumb, timeline);
                if (!ok) mainPost(new Runnable() { @Override public void run() { postWXShareResult(false, -3, "分享请求发送失败，请稍后重试"); } });
            }
        });
        return true;
    }

    /** JS 侧：判断微信是否安装，用于隐藏/禁用入口 */
    @JavascriptInterface
    public boolean isWeChatInstalled() {
        // Answered synchronously to the page, which uses it to hide or disable WeChat entries
        // before calling the share or pay methods.
        return WxSdk.get(this).isWXAppInstalled();
    }

    /** JS 侧：判断是否支持朋友圈分享 */
    @JavascriptInterface
    public boolean isTimelineSupported() {
        return WxSdk.get(this).isTimelineSupported();
    }

    private void postWXShareResult(final boolean ok, final int code, final String msg) {
        postShareResultTo("onWXShareResult", ok, code, msg);
    }

    /**
     * Used by the executor tasks to report send failures from the UI thread.
     */
    private void mainPost(Runnable r) {
        runOnUiThread(r);
    }

}

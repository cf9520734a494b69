/*
 * Runs the launch screen, which lets the user into MainActivity only after the privacy agreement
 * is accepted. onCreate prepares a hidden viewer for the agreement pages. initDialog then reads
 * the stored agreement flag and either opens MainActivity at once or shows PrivacyDialog. Dialog
 * buttons 1 and 2 replace the dialog with the WebView showing one of the two documents, 3 stores
 * the flag and moves on, and 4 finishes the activity. The header buttons and the back key go
 * through goBackFromProtocol or closeProtocolPage, which hide the viewer and bring up a fresh
 * dialog.
 */
package com.welrotix.ttsproject.launch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.welrotix.ttsproject.MainActivity;
import com.welrotix.ttsproject.R;

/**
 * 启动页面，处理隐私协议确认。
 */
public class LaunchActivity extends AppCompatActivity {
    /**
     * Main-thread handler. onDestroy removes mJumpTask from it so that a queued jump cannot start
     * MainActivity after this activity is gone.
     */
    private final Handler mSplashHandler = new Handler(Looper.getMainLooper());
    private final Runnable mJumpTask = new Runnable() {
        @Override
        public void run() {
            jumpToMainActivity();
        }
    };

    @Override
    protected void onDestroy() {
        mSplashHandler.removeCallbacks(mJumpTask);
        // The dialog's window belongs to this activity and goes with it.
        if (_agrementDialog != null) {
            _agrementDialog.dismiss();
        }
        super.onDestroy();
    }
    /**
     * 协议窗口。
     */
    private PrivacyDialog _agrementDialog = null;
    /**
     * Preference key under which SPUtil keeps the agreement flag. initDialog reads it and the
     * agree button sets it to true.
     */
    private static String _agreedSymbol  = "AGREE_HQ_SERVICE";
    private ImageView imageView;
    /** 协议页面容器。 */
    private LinearLayout _bgLayout = null;
    private TextView _titleTxt = null;
    private WebView _webView = null;
    private ImageButton _backBtn = null;
    private ImageButton _exitBtn = null;
    /** 当前协议页面的基础 URL。 */
    private String _protocolBaseUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        // The translucent status bar lets content draw under it. The insets listener in initShow
        // then pads the viewer down by the bar's height.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        imageView = findViewById(R.id.image_id);

        // initShow must run first, because the dialog opened by initDialog calls loadUrl, which
        // uses the views found in initShow.
        initShow();
        initDialog();

        initBackHandling();
    }

    @Override
    public boolean onSupportNavigateUp() {
        return super.onSupportNavigateUp();
    }

    private void initShow() {
        _bgLayout = findViewById(R.id.launch_con_node);
        _titleTxt = findViewById(R.id.launch_title);
        _backBtn = findViewById(R.id.launch_backBtn);
        _exitBtn = findViewById(R.id.launch_exitBtn);

        ViewCompat.setOnApplyWindowInsetsListener(_bgLayout, (v, insets) -> {
            // With a 24px status bar the container gets 24px of top padding. The value is replaced
            // rather than added, so repeated inset passes do not stack.
            int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
            v.setPadding(v.getPaddingLeft(), statusBarHeight, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });

        // Return to the policy dialog or navigate inside the WebView history.
        _backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackFromProtocol();
            }
        });

        // 直接关闭 WebView 容器并回到原始政策窗口。
        _exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeProtocolPage();
            }
        });

        _webView = findViewById(R.id.launch_WebView);
        WebSettings settings = _webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // 让 HTML 内容与 WebView 宽度保持自适应。
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The viewer starts hidden, so goBackFromProtocol returns false until loadUrl makes it
        // visible.
        _bgLayout.setVisibility(View.GONE);
    }

    /**
     * 未同意协议时显示隐私弹窗，否则直接进入主页面。
     */
    private void initDialog() {
        // The default false means that, with no stored flag, the dialog is shown. The stored value
        // is unboxed to a primitive boolean.
        boolean status = (boolean) SPUtil.get(getApplication(), _agreedSymbol,false);
        if (status == false) {
            showPrivacyDialog();
        } else {
            jumpToMainActivity();
        }
    }

    // 显示隐私协议弹窗。
    private void showPrivacyDialog() {
        // Any previous dialog is dismissed and dropped before a new one is made, so
        // closeProtocolPage can call this again without stacking dialogs.
        if (_agrementDialog != null) {
            if (_agrementDialog.isShowing()) {
                _agrementDialog.dismiss();
            }
            _agrementDialog = null;
        }
        _agrementDialog = new PrivacyDialog(this);
        _agrementDialog.setOnBtnClickListener(new PrivacyDialog.OnBtnClickListener() {
            @Override
            public void onClick(int btnFlag) {
                // Flags other than 1 to 4 fall through to default and are ignored.
                switch(btnFlag){
                    case 1:
                        //加载用户协议
                        loadUrl(getResources().getString(R.string.url_service), getResources().getString(R.string.user_service));
                        break;
                    case 2:
                        //加载用户隐私协议
                        loadUrl(getResources().getString(R.string.url_private), getResources().getString(R.string.user_private));
                        break;
                    case 3:
                        //同意
                        _agrementDialog.dismiss();
                        // 记录用户已同意协议。
                        SPUtil.put(getApplication(), _agreedSymbol, true);
                        // The flag is written before the jump, so the next launch skips the
                        // dialog.
                        jumpToMainActivity();
                        break;
                    case 4:
                        //不同意
                        // 用户拒绝隐私政策时直接关闭页面。
                        _agrementDialog.dismiss();
                        // Nothing is stored, so the dialog appears again on the next launch.
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        _agrementDialog.show();
    }

    /**
     * 在内嵌 WebView 中显示协议页面。
     */
    private void loadUrl(String url,String title) {
        // The dialog is discarded here. closeProtocolPage later builds a new one through
        // showPrivacyDialog.
        if (_agrementDialog != null) {
            _agrementDialog.dismiss();
            _agrementDialog = null;
        }
        _bgLayout.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        _titleTxt.setText(title);
        // Kept so that goBackFromProtocol can tell whether the WebView is still on this document's
        // first page.
        _protocolBaseUrl = url;
        _webView.loadUrl(url);
        _webView.clearHistory();
        _webView.loadUrl(url);
    }

    /**
     * 跳转到主Activity。
     */
    public void jumpToMainActivity() {
        Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the launch screen from the back stack, so back from MainActivity does
        // not return here.
        finish();
    }

    /**
     * 注册返回键处理。
     */
    private void initBackHandling() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // When no viewer is open, the callback disables itself before re-dispatching.
                // Without that, onBackPressed would call this same callback again instead of
                // reaching the default handling.
                if (!goBackFromProtocol()) {
                    // 没有激活的 WebView 时回退给 BackPressedDispatcher。
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
    }

    /**
     * 处理 WebView 返回栈与关闭按钮逻辑。
     *
     * @return 如果事件已被本页面消费则返回 true，否则保持系统默认行为。
     */
    private boolean goBackFromProtocol() {
        // The viewer counts as open only while its container is visible.
        boolean webViewActive = _bgLayout != null && _bgLayout.getVisibility() == View.VISIBLE;
        if (!webViewActive) {
            return false;
        }
        String currentUrl = _webView == null ? null : _webView.getUrl();
        // 仍在协议根页面或无法后退时关闭页面，否则在 WebView 历史中后退。
        boolean atRoot = currentUrl == null || _protocolBaseUrl == null || currentUrl.startsWith(_protocolBaseUrl);
        // Also closes when the WebView has no history, so goBack is never called with nothing to
        // go back to.
        if (atRoot || !_webView.canGoBack()) {
            closeProtocolPage();
        } else {
            _webView.goBack();
        }
        // Returns true even when the page was closed, because the back event has been used either
        // way.
        return true;
    }

    /**
     * 关闭协议 WebView，返回隐私政策窗口。
     */
    private void closeProtocolPage() {
        if (_webView != null) {
            _webView.stopLoading();
            // Stopping and clearing here means the next document starts with no history to go back
            // into.
            _webView.clearHistory();
        }
        // Reset so that a stale base cannot affect the root check for the next document.
        _protocolBaseUrl = null;
        _bgLayout.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        // The dialog was dropped in loadUrl, so a fresh one is built and shown.
        showPrivacyDialog();
    }

}

/*
 * Passes each intent WeChat returns to the WxSdk singleton and finishes at once. onNewIntent first
 * calls setIntent so that getIntent returns the newest intent.
 */
package com.welrotix.yj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 微信回调入口：把微信带回的结果交给 WxSdk，再关闭自己。
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxSdk.get(this).handleIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WxSdk.get(this).handleIntent(intent);
        finish();
    }
}

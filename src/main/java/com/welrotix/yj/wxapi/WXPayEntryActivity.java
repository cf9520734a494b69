package com.welrotix.yj.wxapi;

/**
 * 微信支付回调入口，处理方式与 WXEntryActivity 相同。
 */
public class WXPayEntryActivity extends WXEntryActivity {
}

// Stand-in for QQ's open SDK (com.tencent.tauth.Tencent), which no registry serves. Only the members
// MainActivity calls: it looks QQ's package up on the device, hands a share's Bundle to QQ with
// startActivityForResult and turns QQ's answer into IUiListener calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
    /** QQ's package. */
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /** Request code of shareToQQ; onActivityResultData handles only this one. */
    public static final int REQUEST_SHARE = 0x5151;
    /** Extras of QQ's answer: an error code other than 0 means the share failed. */
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_ERROR_MESSAGE = "error_message";
    public static final String KEY_ERROR_DETAIL = "error_detail";
    public static final String KEY_RESPONSE = "response";
    /** Extra that names the sharing app to QQ. */
    public static final String KEY_APP_ID = "app_id";

    /** QQ's package info, looked up once until resetTargetAppInfoCache. */
    private static PackageInfo sQQInfo;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    /**
     * Context and authority are ignored here, unlike the real SDK, which keeps the context and
     * uses the authority to share files through a FileProvider.
     */
    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(appId);
    }

    /** The stand-in collects nothing about the device, so there is nothing for this to allow. */
    public static void setIsPermissionGranted(boolean granted) {
    }

    public static void resetTargetAppInfoCache() {
        sQQInfo = null;
    }

    public boolean isQQInstalled(Context context) {
        return qqInfo(context) != null;
    }

    public static boolean isSupportShareToQQ(Context context) {
        return qqInfo(context) != null;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(QQ_PACKAGE)
                .putExtras(params)
                .putExtra(KEY_APP_ID, mAppId);
        try {
            activity.startActivityForResult(intent, REQUEST_SHARE);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-101, "QQ not found", e.getMessage()));
        }
    }

    /**
     * Turns QQ's answer to a share into a listener call: an error code → onError, RESULT_OK →
     * onComplete with QQ's response, anything else → onCancel. False for other requests.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_SHARE) {
            return false;
        }
        int errorCode = data == null ? 0 : data.getIntExtra(KEY_ERROR_CODE, 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra(KEY_ERROR_MESSAGE),
                    data.getStringExtra(KEY_ERROR_DETAIL)));
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data == null ? null : data.getStringExtra(KEY_RESPONSE));
        } else {
            listener.onCancel();
        }
        return true;
    }

    private static PackageInfo qqInfo(Context context) {
        if (sQQInfo == null) {
            try {
                sQQInfo = context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return sQQInfo;
    }
}

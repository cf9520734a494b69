/*
 * Holds the fields of a payment result that arrives as a string map. The constructor copies five
 * known keys into fields and ignores any other key. Every field stays null when the map is null or
 * lacks that key, and nothing after construction changes them.
 */
package com.welrotix.ttsproject;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Map;

public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String subCode;
    private String subMsg;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }

        // Keys must match exactly. The map's sub_code and sub_msg keys fill subCode and subMsg. A
        // key that maps to null leaves its field null.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            } else if (TextUtils.equals(key, "sub_code")) {
                subCode = rawResult.get(key);
            } else if (TextUtils.equals(key, "sub_msg")) {
                subMsg = rawResult.get(key);
            }
        }
    }

    @NonNull
    @Override
    public String toString() {
        // A missing field prints as null, so a map holding only resultStatus gives memo={null} and
        // the same for the other three.
        return "resultStatus={" + resultStatus + "};memo={" + memo
                + "};result={" + result + "};sub_code={" + subCode
                + "};sub_msg={" + subMsg + "}";
    }

    /**
     * 获取交易状态码
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * 获取交易提示信息
     */
    public String getMemo() {
        return memo;
    }

    /**
     * 获取支付返回结果
     */
    public String getResult() {
        return result;
    }

    /**
     * 获取错误代码
     */
    public String getSubCode() {
        return subCode;
    }

    /**
     * 获取错误原因
     */
    public String getSubMsg() {
        return subMsg;
    }
}

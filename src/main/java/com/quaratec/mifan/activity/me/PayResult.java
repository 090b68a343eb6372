/*
 * Holds the resultStatus and result entries from a payment result map; a null map or a missing key
 * leaves the matching field null.
 */
package com.quaratec.mifan.activity.me;

import java.util.Map;

/**
 * 支付宝支付结果：读取 PayTask.payV2 返回的结果表（resultStatus、result）
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}

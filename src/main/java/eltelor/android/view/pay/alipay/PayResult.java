/*
 * Parses the raw string from an Alipay pay call of the form resultStatus={…};memo={…};result={…}
 * and keeps only the resultStatus value. The string is split on ";" and the text inside braces is
 * cut out of the part that starts with resultStatus.
 */
package eltelor.android.view.pay.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果，解析 PayTask.pay 返回的 resultStatus={..};memo={..};result={..}
 * resultStatus：9000 成功，8000 处理中，其它为失败或取消
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        // Empty or null input leaves resultStatus null, which is different from the empty string
        // that getValue returns for a malformed part.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String resultParam : rawResult.split(";")) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        int end = content.lastIndexOf("}");
        // For "resultStatus={9000}", start is 0, the prefix length is 14 and end is 18, so the
        // result is "9000". A missing prefix or a missing closing brace gives "".
        if (start < 0 || end < start + prefix.length()) {
            return "";
        }
        return content.substring(start + prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }
}

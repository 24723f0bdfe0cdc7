package com.rallerel.imgo.activity.account.bean;

/**
 * 支付宝返回结果 resultStatus={..};memo={..};result={..}
 */
public class PayResult {
    private String resultStatus = "";
    private String result = "";

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                resultStatus = value(part, "resultStatus=");
            } else if (part.startsWith("result=")) {
                result = value(part, "result=");
            }
        }
    }

    private static String value(String part, String key) {
        String value = part.substring(key.length());
        if (value.startsWith("{") && value.endsWith("}")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}

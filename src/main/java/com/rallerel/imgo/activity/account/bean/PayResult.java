/*
 * Parses a payment result string made of key={value} pairs joined by semicolons, keeping only the
 * resultStatus and result values. Both stay empty when the input is null or the key is absent.
 */
package com.rallerel.imgo.activity.account.bean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝返回结果 resultStatus={..};memo={..};result={..}
 */
public class PayResult {
    /**
     * A value is matched lazily up to the first '}' that is followed by ';word={' or by the end of
     * the string, so a '}' inside a value stays part of it; e.g. result={a}b};memo={} gives result
     * "a}b".
     */
    private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)");
    private String resultStatus = "";
    private String result = "";

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        Matcher m = FIELD.matcher(rawResult);
        // Keys other than resultStatus and result, such as memo, are skipped; if a key repeats,
        // the last value found wins.
        while (m.find()) {
            if ("resultStatus".equals(m.group(1))) {
                resultStatus = m.group(2);
            } else if ("result".equals(m.group(1))) {
                result = m.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}

package com.alipay;

/**
 * Alipay's answer, as PayTask.pay returns it: fields such as resultStatus={9000};result={...};memo={...},
 * separated by ";". A missing field reads as "", as AlipayUtils uses the status without a null check.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        String fields = ";" + rawResult;
        resultStatus = getValue(fields, "resultStatus");
        result = getValue(fields, "result");
    }

    /** The text between ";key={" and the "}" that ends the field, so a value may hold braces. */
    private static String getValue(String fields, String key) {
        String prefix = ";" + key + "={";
        int start = fields.indexOf(prefix);
        if (start < 0) {
            return "";
        }
        start += prefix.length();
        int end = fields.indexOf("};", start);
        if (end < 0) {
            end = fields.lastIndexOf("}");
        }
        return end < start ? "" : fields.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}

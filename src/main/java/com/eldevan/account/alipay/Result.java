/*
 * Parses a pay answer into its resultStatus and memo fields.
 */
package com.eldevan.account.alipay;

/** A pay answer: resultStatus={code};memo={text};result={...}. */
public class Result {
    private String mResultStatus;
    private String mMemo;

    public Result(String raw) {
        mResultStatus = getValue(raw, "resultStatus");
        mMemo = getValue(raw, "memo");
    }

    /**
     * Example: for raw "a={7};memo={done}" and key "memo", start lands after "memo={" and end at
     * the next "}", giving "done". A null raw or an absent key gives ""; with no closing brace the
     * rest of the string is returned.
     */
    private static String getValue(String raw, String key) {
        String prefix = key + "={";
        int start = raw == null ? -1 : raw.indexOf(prefix);
        if (start < 0) {
            return "";
        }
        start += prefix.length();
        int end = raw.indexOf("}", start);
        return end < 0 ? raw.substring(start) : raw.substring(start, end);
    }

    public String getResultStatus() {
        return mResultStatus;
    }

    /** The text the pay service gave for its answer (memo). */
    public String getMemo() {
        return mMemo;
    }
}

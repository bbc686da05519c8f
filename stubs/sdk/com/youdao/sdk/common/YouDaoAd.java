// Stand-in for the Youdao ads SDK's entry point (options only; no ads).
package com.youdao.sdk.common;

public class YouDaoAd {
    private static final YouDaoOptions sOptions = new YouDaoOptions();

    public static YouDaoOptions getYouDaoOptions() {
        return sOptions;
    }
}

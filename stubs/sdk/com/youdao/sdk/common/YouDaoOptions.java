// Stand-in for the Youdao ads SDK's options (no ads are served).
package com.youdao.sdk.common;

public class YouDaoOptions {
    public enum LOCATION_SDK { UNKNOWN }

    public void setLocationSdk(LOCATION_SDK sdk) {
    }
}

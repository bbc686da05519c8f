// Stand-in for the Youdao ads SDK's ad request parameters (data only).
package com.youdao.sdk.nativeads;

import android.location.Location;

import java.util.EnumSet;

public class RequestParameters {
    public enum NativeAdAsset { TITLE, TEXT, ICON_IMAGE, MAIN_IMAGE, CALL_TO_ACTION_TEXT }

    private Location mLocation;
    private String mKeywords;
    private EnumSet<NativeAdAsset> mAssets;

    public static class Builder {
        private final RequestParameters mParams = new RequestParameters();

        public Builder location(Location location) {
            mParams.mLocation = location;
            return this;
        }

        public Builder keywords(String keywords) {
            mParams.mKeywords = keywords;
            return this;
        }

        public Builder desiredAssets(EnumSet<NativeAdAsset> assets) {
            mParams.mAssets = assets;
            return this;
        }

        public RequestParameters build() {
            return mParams;
        }
    }
}

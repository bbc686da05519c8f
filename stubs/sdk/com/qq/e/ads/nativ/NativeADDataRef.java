// Stand-in for the GDT native ads SDK's ad item (only made by a test's own call).
package com.qq.e.ads.nativ;

import android.view.View;

public class NativeADDataRef {
    private final String mDesc, mIconUrl;

    public NativeADDataRef(String desc, String iconUrl) {
        mDesc = desc;
        mIconUrl = iconUrl;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void onClicked(View view) {
    }
}

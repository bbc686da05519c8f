// Stand-in for the Baidu location service: start() delivers the place set with setPlace, else nothing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static BDLocation sPlace;
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mStarted;

    /** Sets the place later starts deliver; a null province means no location. */
    public static void setPlace(String province, String city, String district) {
        sPlace = province == null ? null : new BDLocation(province, city, district);
    }

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        mStarted = true;
        final BDLocation place = sPlace;
        if (place == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) return;
                for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) l.onReceiveLocation(place);
            }
        });
    }

    public void stop() {
        mStarted = false;
    }
}

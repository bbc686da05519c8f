// Stand-in for the GDT native ads SDK: no ads unless a test/run queued some with queueAds.
package com.qq.e.ads.nativ;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {
    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(int errorCode);

        void onADStatusChanged(NativeADDataRef ad);
    }

    private static final List<NativeADDataRef> sQueue = new ArrayList<NativeADDataRef>();
    private final NativeAdListener mListener;

    /** Queues ads for the next loadAD calls; null empties the queue. */
    public static synchronized void queueAds(List<NativeADDataRef> ads) {
        if (ads == null) sQueue.clear();
        else sQueue.addAll(ads);
    }

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        mListener = listener;
    }

    public void loadAD(int count) {
        List<NativeADDataRef> ads = new ArrayList<NativeADDataRef>();
        synchronized (NativeAD.class) {
            while (ads.size() < count && !sQueue.isEmpty()) ads.add(sQueue.remove(0));
        }
        if (ads.isEmpty()) mListener.onNoAD(501);
        else mListener.onADLoaded(ads);
    }
}

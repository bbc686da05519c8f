/*
 * Registers a receiver as soon as it is constructed. The caller must later call unregisterReceiver
 * once on the same object. mConnected is seeded from NetworkUtils before registering, so the first
 * broadcast, which matches that state, is dropped. Later broadcasts reach the listener only when
 * the state differs from the last one seen.
 */
package com.eldevan.newscenterlib.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Watches connectivity for one screen. The listener hears only real changes of the connected
 * state, never the sticky broadcast that registering delivers.
 */
public class NetStateUtils {

    public interface OnNetStateChangeListener {
        void netStateChange(boolean netState);
    }

    private final Context mContext;
    private OnNetStateChangeListener mListener;
    /**
     * The last state seen, read and written only from onReceive after construction.
     */
    private boolean mConnected;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = NetworkUtils.isConnected(context);
            // Duplicate broadcasts with an unchanged state are ignored. For example, a connected
            // device switching networks gives true and true, so the listener hears nothing.
            if (connected != mConnected) {
                mConnected = connected;
                // A listener may be set any time; changes seen before one is set still update
                // mConnected, but go unreported.
                if (mListener != null) {
                    mListener.netStateChange(connected);
                }
            }
        }
    };

    private NetStateUtils(Context context) {
        mContext = context;
        mConnected = NetworkUtils.isConnected(context);
        // The context passed here is the one unregisterReceiver uses, so it must outlive the time
        // the receiver stays registered.
        context.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static NetStateUtils newInstance(Context context) {
        return new NetStateUtils(context);
    }

    public void setOnNetStateChangeListener(OnNetStateChangeListener listener) {
        mListener = listener;
    }

    public void unregisterReceiver() {
        mContext.unregisterReceiver(mReceiver);
    }
}

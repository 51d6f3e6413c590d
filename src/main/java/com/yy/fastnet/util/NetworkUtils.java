/*
 * Tracks network connectivity for the whole process. One broadcast receiver, registered by init,
 * handles each connectivity broadcast: it records the connected network's type and tells change
 * listeners when that type is replaced, then tells every update listener that a broadcast arrived.
 * The listener lists and the current type are static and shared by all callers. The lists are
 * copy-on-write, so a listener can be added or removed while a notification loop is running. The
 * availability checks query the system directly and do not depend on the receiver.
 */
package com.yy.fastnet.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import tv.athena.klog.api.KLog;

import unnamed.LogFormatter;

/**
 * 网络判断工具类
 */
public class NetworkUtils {

    private static final String TAG = "FastNet-NetworkUtils";

    private static CopyOnWriteArrayList<NetworkUpdateListener> mListenerList = new CopyOnWriteArrayList();
    private static CopyOnWriteArrayList<INetworkChangeListener> mNetworkChangeListener = new CopyOnWriteArrayList();
    private static BroadcastReceiver sNetWorkBroadcastReceiver;
    /**
     * -1 means no connected network has been seen yet. The first connected broadcast replaces it
     * without notifying anyone.
     */
    private static AtomicInteger mCurrentNetworkType = new AtomicInteger(-1);
    private static long receiveTime = 0;


    /**
     * 注册启动Monitor
     */
    public static void init(Context context) {
        registerNetWorkReceiver(context);
    }

    public static void addListenerList(NetworkUpdateListener networkUpdateListener) {
        mListenerList.add(networkUpdateListener);
    }

    public static void removeListenerList(NetworkUpdateListener networkUpdateListener) {
        mListenerList.remove(networkUpdateListener);
    }

    public static void addNetworkChangeListener(INetworkChangeListener changeListener) {
        mNetworkChangeListener.add(changeListener);
    }

    /**
     * 取消注册Monitor
     */
    public static void unInit(Context context) {
        if (sNetWorkBroadcastReceiver != null) {
            context.unregisterReceiver(sNetWorkBroadcastReceiver);
            sNetWorkBroadcastReceiver = null;
        }
    }

    /**
     * Runs on every broadcast, whether or not the type changed, and skips null entries.
     */
    private static void networkUpdate() {
        for (NetworkUpdateListener networkUpdateListener : mListenerList) {
            if (networkUpdateListener != null) {
                networkUpdateListener.networkUpdate();
            }
        }
    }

    /**
     * Being synchronized and checking for null means repeated init calls register only one
     * receiver. A registration failure is logged and swallowed, and the field keeps the receiver
     * anyway.
     */
    private synchronized static void registerNetWorkReceiver(Context context) {
        if (sNetWorkBroadcastReceiver == null) {

            sNetWorkBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    KLog.d(TAG, "onReceive ConnectivityManager.CONNECTIVITY_ACTION");
                    // The type is updated and change listeners are notified before update
                    // listeners run, so update listeners that call currentNetworkType see the new
                    // value.
                    networkTypeChange(ctx, intent);
                    networkUpdate();
                    receiveTime = System.currentTimeMillis();
                }
            };
            try {
                IntentFilter filter = new IntentFilter(
                        ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(sNetWorkBroadcastReceiver, filter);
            } catch (Throwable t) {
                KLog.e(TAG, "keep empty");
            }
        }
    }

    private static void networkTypeChange(Context context, Intent intent) {
        NetworkInfo networkInfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // When there is no network, or it is unavailable, the method returns early and the stored
        // type keeps its last connected value.
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return;
        }
        int newType = networkInfo.getType();
        KLog.d(TAG, "network hashcode:" + networkInfo.hashCode());
        if (networkInfo.isConnected()) {
            KLog.d(TAG, "network networkInfo.isConnected type:" + newType);
            int oldType = mCurrentNetworkType.get();
            // Example: the first connected broadcast of type 1 moves the stored value from -1 to 1
            // silently. A later broadcast of type 0 swaps 1 for 0 and notifies listeners with old
            // 1 and new 0. A broadcast of the same type also succeeds and notifies with equal
            // types. If another thread changed the value in between, the swap fails and no
            // notification is sent.
            if (oldType == -1) {
                mCurrentNetworkType.set(newType);
            } else {
                boolean checkAndSet = mCurrentNetworkType.compareAndSet(oldType, newType);
                if (checkAndSet) {
                    LogFormatter.logValues(oldType, newType, "network notify listener oldType:", ",newType:", TAG);
                    for (INetworkChangeListener listener : mNetworkChangeListener) {
                        listener.networkChange(NetworkTypeKt.getNetworkType(oldType), NetworkTypeKt.getNetworkType(newType));
                    }
                }
            }
        }
    }

    public static NetworkType currentNetworkType() {
        KLog.d("magic", "mCurrentNetworkType=" + mCurrentNetworkType);
        // Returns the mapping of -1 until a connected broadcast has been handled.
        return NetworkTypeKt.getNetworkType(mCurrentNetworkType.get());
    }

    /**
     * 判断当前是否有可用网络，包括 2g/3g/4g wifi 或者以太网等
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context, or any exception thrown while querying, yields false.
        if (context == null) {
            return false;
        }

        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                // A network that is available but not connected counts as unavailable.
                return info.isConnected();
            } else {
                return false;
            }
        } catch (Throwable t) {
            KLog.i(TAG, "isNetworkAvailable failed!" + t);
            return false;
        }
    }

    @Deprecated
    public static boolean isNetworkAvailable2(Context mContext) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks at every network, not just the active one. It returns true as soon as any of them
        // has a Wi-Fi, cellular or Ethernet transport, without checking whether that network is
        // connected.
        Network[] networks = connectivityManager.getAllNetworks();
        if (networks == null || networks.length == 0) {
            return false;
        }

        for (Network network : networks) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                return true;
            }
        }
        return false;
    }


    /**
     * Called after every connectivity broadcast, even when the type did not change.
     */
    public interface NetworkUpdateListener {

        void networkUpdate();
    }

    /**
     * Called only when a connected type replaces an earlier known type. Both raw values are mapped
     * through NetworkTypeKt.getNetworkType.
     */
    public interface INetworkChangeListener {

        void networkChange(NetworkType oldType, NetworkType newType);
    }
}

/*
 * Stand-in for the analytics SDK entry point: it hands out the device id (hdid) it made and
 * options, and keeps the times events it is given (nothing is sent: the servers can't be had).
 */
package com.yy.hiidostatis.api;

import android.app.Application;
import android.content.Context;

import com.yy.hiidostatis.defs.StatisAPI;
import com.yy.hiidostatis.defs.controller.OaidController;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.hiidostatis.inner.util.hdid.DeviceProxy;

public class HiidoSDK {
    private static final HiidoSDK INSTANCE = new HiidoSDK();
    private final Options options = new Options();
    private Context context;
    private final java.util.List<String> timesEvents = new java.util.ArrayList<>();

    public interface HdidReceiver {
        void onHdidReceived(String hdid);
    }

    public static HiidoSDK instance() {
        return INSTANCE;
    }

    public Options getOptions() {
        return options;
    }

    public Context getContext() {
        return context;
    }

    public String getHdid(Context context) {
        return DeviceProxy.getHdid(context);
    }

    public String getHdidSync(Context context) {
        return DeviceProxy.getHdid(context);
    }

    public void getHdid(Context context, HdidReceiver receiver) {
        receiver.onHdidReceived(DeviceProxy.getHdid(context));
    }

    public void appStartLaunchWithAppKey(Context context, StatisOption option, OnStatisListener listener) {
        this.context = context.getApplicationContext();
    }

    public void registerActivityLifecycleMonitor(Application application) {
    }

    public void setUserAgreed(boolean agreed) {
    }

    public void appRun() {
    }

    public StatisAPI createNewStatisApi() {
        return new StatisAPI();
    }

    public synchronized void reportTimesEvent(long uid, String eventId, String label, Property property) {
        timesEvents.add(uid + "|" + eventId + "|" + label + "|" + (property == null ? "" : property.getConnectedPropertys()));
    }

    /** The times events given so far, as "uid|eventId|label|key=value,...", oldest first. */
    public synchronized java.util.List<String> getTimesEvents() {
        return new java.util.ArrayList<>(timesEvents);
    }

    public void reportCount(int scode, String uri, String countName, long count) {
    }

    public void reportReturnCode(int scode, String uri, long code, String msg) {
    }

    /** Settings of the SDK; they change nothing here. */
    public static class Options {
        public String testServer;
        public long defaultMetricsExpire = 60;

        public String getTestServer() {
            return testServer;
        }

        public long getDefaultMetricsExpire() {
            return defaultMetricsExpire;
        }

        public Options setActLogEnable(boolean enable) {
            return this;
        }

        public Options setLogOn(boolean on) {
            return this;
        }

        public Options setOutputDebugLog(boolean on) {
            return this;
        }

        public Options setUseOaid(boolean use) {
            return this;
        }

        public Options setWaitGrant(boolean wait) {
            return this;
        }

        /** No OAID is read on this machine: the listener is told so at once. */
        public void addOaidInitListener(OaidController.OaidInitListener listener) {
            listener.initFinish(false, "", "none");
        }
    }
}

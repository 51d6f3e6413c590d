/*
 * The push options the app chose (PushMgr.setOptionConfig); defaults until then.
 */
package com.yy.pushsvc.base;

public class AppInfo {
    private static final AppInfo INSTANCE = new AppInfo();
    private volatile OptionConfig mOptConfig = new OptionConfig.Builder().build();

    public static AppInfo instance() {
        return INSTANCE;
    }

    public OptionConfig getOptConfig() {
        return mOptConfig;
    }

    public void setOptConfig(OptionConfig config) {
        mOptConfig = config;
    }
}

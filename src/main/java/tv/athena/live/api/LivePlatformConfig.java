/*
 * Holds the setup for the live platform. Shared values (application context, app id, log delegate)
 * live in one CommonConfig, which the getters and setters read and write directly. Per-module
 * BaseConfig objects are kept in a list. setCompAppId and setLogDelegate return this so they can
 * be chained; setApplicationContext returns nothing.
 */
package tv.athena.live.api;

import android.content.Context;

import java.util.ArrayList;

import tv.athena.live.common.BaseConfig;

import unnamed.CommonConfig;

public class LivePlatformConfig {
    private final CommonConfig commonConfig = new CommonConfig();
    private final ArrayList<BaseConfig> moduleConfigs = new ArrayList<>();

    /**
     * Null configs and configs already in the list (compared by equals) are ignored, so adding the
     * same config twice keeps one entry.
     */
    public void addModelConfig(BaseConfig config) {
        if (config == null || moduleConfigs.contains(config)) {
            return;
        }
        moduleConfigs.add(config);
    }

    public Context getApplicationContext() {
        return commonConfig.applicationContext;
    }

    public CommonConfig getCommonConfig() {
        return commonConfig;
    }

    public String getCompAppId() {
        return commonConfig.compAppId;
    }

    public ILogDelegate getLogDelegate() {
        return commonConfig.logDelegate;
    }

    /**
     * Returns the live list itself, so anything added through it skips the null and duplicate
     * checks in addModelConfig.
     */
    public ArrayList<BaseConfig> getModuleConfigs() {
        return moduleConfigs;
    }

    /**
     * Stores the context's application context rather than the context passed in; a null argument
     * throws NullPointerException.
     */
    public void setApplicationContext(Context context) {
        commonConfig.applicationContext = context.getApplicationContext();
    }

    public LivePlatformConfig setCompAppId(String compAppId) {
        commonConfig.compAppId = compAppId;
        return this;
    }

    public LivePlatformConfig setLogDelegate(ILogDelegate logDelegate) {
        commonConfig.logDelegate = logDelegate;
        return this;
    }

    @Override
    public String toString() {
        return "LivePlatformConfig{" +
                "commonConfig=" + commonConfig +
                ", moduleConfigs=" + moduleConfigs +
                '}';
    }
}

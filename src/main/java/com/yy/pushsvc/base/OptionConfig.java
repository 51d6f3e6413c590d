/*
 * Builds an immutable snapshot of push-service options. A caller sets values on the nested
 * Builder, and build() passes the Builder to the constructor, which copies each field through the
 * Builder's static getters and then logs the result. Every option is a primitive, so later changes
 * to the same Builder never reach a config that was already built. Many setters are deprecated
 * no-ops that only return the Builder, so old chained calls still compile but have no effect on
 * the result.
 */
package com.yy.pushsvc.base;

import com.yy.pushsvc.util.PushLog;

public final class OptionConfig {
    /**
     * 小米推送通道
     */
    public static final int SUBSCRIBE_XIAOMI = 1;
    /**
     * vivo推送通道
     */
    public static final int SUBSCRIBE_VIVO = 2;
    /**
     * Each option is set once in the constructor and cannot change afterwards.
     */
    public final int optDelayPush;
    public final boolean optScreenOn;
    public final int optMaxDelayShowTime;
    public final boolean optScreenUnLock;
    public final boolean optInnerOnShow;
    public final long firstDelayTime;
    public final int optTestModle;
    public final boolean optClickFromSvc;
    public final boolean optEnableFcm;
    /**
     * This holds whatever int was passed to setOptSubscribeChannel; nothing in this class checks
     * it against SUBSCRIBE_XIAOMI or SUBSCRIBE_VIVO.
     */
    public final int optSubscribeChannel;

    /**
     * A null builder throws NullPointerException on the first getter call. Fields that were never
     * set keep the Builder defaults, for example optMaxDelayShowTime = 5.
     */
    public OptionConfig(Builder builder) {
        this.optDelayPush = Builder.getOptDelayPush(builder);
        this.optScreenOn = Builder.getOptScreenOn(builder);
        this.optMaxDelayShowTime = Builder.getOptMaxDelayShowTime(builder);
        this.optScreenUnLock = Builder.getOptScreenUnLock(builder);
        this.optInnerOnShow = Builder.getOptInnerOnShow(builder);
        this.firstDelayTime = Builder.getFirstDelayTime(builder);
        this.optTestModle = Builder.getOptTestModle(builder);
        this.optClickFromSvc = Builder.getOptClickFromSvc(builder);
        this.optEnableFcm = Builder.getOptEnableFcm(builder);
        this.optSubscribeChannel = Builder.getOptSubscribeChannel(builder);
    }

    /**
     * Each field after the first goes on its own line through ",\n", and optScreenUnLock is
     * printed before optMaxDelayShowTime, which differs from the declaration order.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OptionConfig{optDelayPush=");
        sb.append(this.optDelayPush);
        sb.append(",\n optScreenOn=");
        sb.append(this.optScreenOn);
        sb.append(",\n optScreenUnLock=");
        sb.append(this.optScreenUnLock);
        sb.append(",\n optMaxDelayShowTime=");
        sb.append(this.optMaxDelayShowTime);
        sb.append(",\n optInnerOnShow=");
        sb.append(this.optInnerOnShow);
        sb.append(",\n firstDelayTime=");
        sb.append(this.firstDelayTime);
        sb.append(",\n optTestModle=");
        sb.append(this.optTestModle);
        sb.append(",\n optClickFromSvc=");
        sb.append(this.optClickFromSvc);
        sb.append(",\n optEnableFcm=");
        sb.append(this.optEnableFcm);
        sb.append(",\n optSubscribeChannel=");
        sb.append(this.optSubscribeChannel);
        sb.append('}');
        return sb.toString();
    }

    public static class Builder {
        private int optDelayPush = 0;

        private boolean optScreenOn = false;

        /**
         * This is the only option with a non-zero default; this class does not state its unit.
         */
        private int optMaxDelayShowTime = 5;

        private boolean optScreenUnLock = false;

        private boolean optInnerOnShow = false;

        private boolean optClickFromSvc = false;

        private boolean optEnableFcm = false;

        //此处存放开启的推送通道，包括小米、vivo等
        private int optSubscribeChannel = 0;

        /**
         * firstDelayTime and optTestModle have no initializer, so they start at the Java default
         * of 0.
         */
        private long firstDelayTime;

        private int optTestModle;

        public Builder() {
        }

        /**
         * Each call creates a new OptionConfig and logs its toString output, so one Builder can
         * produce several independent configs.
         */
        public OptionConfig build() {
            OptionConfig config = new OptionConfig(this);
            PushLog.log("OptionConfig AB:" + config);
            return config;
        }

        @Deprecated
        public Builder setEnableFetchOutlineMsg(boolean enable) {
            return this;
        }

        /**
         * The value is stored as given, with no range check, and this class does not state its
         * unit.
         */
        public Builder setFirstDelayTime(long firstDelayTime) {
            this.firstDelayTime = firstDelayTime;
            return this;
        }

        public Builder setClickFromSvc(boolean optClickFromSvc) {
            this.optClickFromSvc = optClickFromSvc;
            return this;
        }

        /**
         * Although the parameter is named channel, it is stored directly as optDelayPush without
         * validation.
         */
        public Builder setOptDelayPush(int channel) {
            this.optDelayPush = channel;
            return this;
        }

        public Builder setOptEnableFcm(boolean enable) {
            this.optEnableFcm = enable;
            return this;
        }

        @Deprecated
        public Builder setOptHonorSysChannel(int channel) {
            return this;
        }

        @Deprecated
        public Builder setOptHonorUseHms(boolean enable) {
            return this;
        }

        public Builder setOptInnerOnShow(boolean enable) {
            this.optInnerOnShow = enable;
            return this;
        }

        /**
         * Zero or negative values are accepted and stored unchanged.
         */
        public Builder setOptMaxDelayShowTime(int maxDelayTime) {
            this.optMaxDelayShowTime = maxDelayTime;
            return this;
        }

        @Deprecated
        public Builder setOptOnGtKeepALive(boolean enable) {
            return this;
        }

        @Deprecated
        public Builder setOptOnLocalPush(boolean enable) {
            return this;
        }

        public Builder setOptScreenOn(boolean enable) {
            this.optScreenOn = enable;
            return this;
        }

        public Builder setOptScreenUnLock(boolean enable) {
            this.optScreenUnLock = enable;
            return this;
        }

        /**
         * 设置小米、vivo等推送通道的开启情况
         */
        public Builder setOptSubscribeChannel(int optSubscribeChannel) {
            this.optSubscribeChannel = optSubscribeChannel;
            return this;
        }

        /**
         * The value is an int, not a boolean, and any number is stored as is.
         */
        public Builder setOptTestModle(int isTestModle) {
            this.optTestModle = isTestModle;
            return this;
        }

        @Deprecated
        public Builder setOptUpushALive(boolean enable) {
            return this;
        }

        @Deprecated
        public Builder setOptUseBdPush(boolean enable) {
            return this;
        }

        @Deprecated
        public Builder setOptUseCronetHttp(boolean enable) {
            return this;
        }

        @Deprecated
        public Builder setOptUseFnServer(boolean enable) {
            return this;
        }

        @Deprecated
        public Builder setOptUseIpv6(int channel) {
            return this;
        }

        @Deprecated
        public Builder setOptYYChannelModle(int channel) {
            return this;
        }

        @Deprecated
        public Builder setOptYYSuportTemp(boolean enable) {
            return this;
        }

        @Deprecated
        public Builder setUseFnService(boolean enable) {
            return this;
        }

        /**
         * The constructor uses these public static accessors to read the Builder's current values.
         * Each one dereferences the argument, so it throws on null.
         */
        public static long getFirstDelayTime(Builder builder) {
            return builder.firstDelayTime;
        }

        public static boolean getOptClickFromSvc(Builder builder) {
            return builder.optClickFromSvc;
        }

        public static int getOptDelayPush(Builder builder) {
            return builder.optDelayPush;
        }

        public static boolean getOptEnableFcm(Builder builder) {
            return builder.optEnableFcm;
        }

        public static boolean getOptInnerOnShow(Builder builder) {
            return builder.optInnerOnShow;
        }

        public static int getOptMaxDelayShowTime(Builder builder) {
            return builder.optMaxDelayShowTime;
        }

        public static boolean getOptScreenOn(Builder builder) {
            return builder.optScreenOn;
        }

        public static boolean getOptScreenUnLock(Builder builder) {
            return builder.optScreenUnLock;
        }

        public static int getOptSubscribeChannel(Builder builder) {
            return builder.optSubscribeChannel;
        }


        public static int getOptTestModle(Builder builder) {
            return builder.optTestModle;
        }
    }
}

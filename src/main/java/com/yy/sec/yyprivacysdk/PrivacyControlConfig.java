/*
 * Carries two immutable switches, debug mode and caching of sensitive-value lookups, set through
 * the fluent Builder below; build() passes the Builder to the constructor, which copies the values
 * it holds at that moment.
 */
package com.yy.sec.yyprivacysdk;

/**
 * App在SDK初始化阶段，可以配置SDK的功能开关，或者敏感信息的缓存策略。
 **/
public class PrivacyControlConfig {
	/** sdk是否处于调试模式 **/
	public final boolean isDebug;
	/** 是否缓存敏感信息的获取结果(获取的信息将过期失效，隔段时间重新真实获取) **/
	public final boolean valueCache;
	public PrivacyControlConfig(Builder builder) {
		isDebug = Builder.getIsDebug(builder);
		valueCache = Builder.getValueCache(builder);
	}
	public static class Builder {
		/**
		 * Both switches default to false, so a Builder whose setters are never called yields a
		 * config with debug and caching off.
		 */
		private boolean valueCache = false;
		private boolean isDebug = false;
		public static boolean getIsDebug(Builder b){
			return b.isDebug;
		}
		public static boolean getValueCache(Builder b){
			return b.valueCache;
		}
		public PrivacyControlConfig build() {
			return new PrivacyControlConfig(this);
		}
		public Builder setDebugModel(boolean debug) {
			this.isDebug = debug;
			return this;
		}
		public Builder setCacheSwitch(boolean valueCache) {
			this.valueCache = valueCache;
			return this;
		}
	}
}

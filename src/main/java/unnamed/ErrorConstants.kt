/*
 * Holds shared ApiResult.Failure instances, each with a fixed negative code and message. Callers
 * can return the same object for each known refusal case: offline data, a zero uid, and local-only
 * user config.
 */
package unnamed

internal object ErrorConstants {
	/**
	 * 使用离线数据错误
	 */
	internal val offlineDataError =
		ApiResult.Failure(-120, "please using beauty offline data")

	/**
	 * 用户没有登录的错误
	 */
	internal val uidZeroError =
		ApiResult.Failure(-130, "uid is 0, ignore network request")

	/**
	 * 只使用本地的用户配置，不上云端的配置
	 */
	internal val localConfigError =
		ApiResult.Failure(-220, "only use local user config")
}

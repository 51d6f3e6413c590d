/*
 * Models the readiness of beauty data as a closed set of states: preparing, a final result that is
 * either ready or failed, and offline with a flag for whether beauty may be enabled. Because the
 * interfaces are sealed, a when over them can cover every case without an else branch.
 */
package tv.athena.live.beauty.core.api.bean

/**
 * 美颜数据准备状态
 */
sealed interface BeautyDataReadyState {

    /**
     * 准备结果：Readied(准备完成) / Failure(准备失败)
     */

    sealed interface BeautyDataReadyResult : BeautyDataReadyState {
        object Readied : BeautyDataReadyResult {
            override fun toString(): String {
                return "Readied"
            }
        }


        object Failure : BeautyDataReadyResult {
            override fun toString(): String {
                return "Failure"
            }
        }
    }

    /**
     * 准备中
     */
    object Preparing : BeautyDataReadyState {
        override fun toString(): String {
            return "Preparing"
        }
    }

    /**
     * 离线态
     *
     * @param allowLive 当前是否允许开启美颜
     */
    class Offline(val allowLive: Boolean) : BeautyDataReadyState {
        /**
         * Offline does not override equals, so two instances are equal only when they are the same
         * object.
         */
        override fun toString(): String {
            return "Offline(allowLive=$allowLive)"
        }
    }
}

/*
 * Declares the contract for a live room: callers read its data model, look up business component
 * APIs by their interface class, load components later from a ComponentConfig, update the uid, and
 * switch the room active with join parameters or inactive before destroying it. activeOn reports
 * its outcome through an optional IDataCallback carrying a JoinResult, whose code field can hold
 * RES_SUC or RES_FAI. The nested classes are plain mutable holders for init and join parameters,
 * and JoinStatus names the three join stages.
 */
package tv.athena.live.api

import androidx.annotation.Keep

import java.util.HashMap

import tv.athena.live.base.arch.IComponentApi

@Keep
interface IAthLiveRoom {
    /**
     * 获取直播间信息数据模型
     */
    fun getLiveRoomDataModel(): LiveRoomDataModel

    /***
     * 业务组件API调用
     */
    fun <T : IComponentApi> getLiveRoomComponentApi(apiClass: Class<T>?): T?

    /**
     * 延迟初始化组件
     *
     * @param config 业务组件配置
     */
    fun lazyLoadComponents(config: ComponentConfig)

    /**
     * 更新用户uid
     *
     */
    fun updateUid(uid: Long)

    /**
     * 设置直播间激活状态
     *
     */
    fun activeOn(joinParams: HashMap<String, Any?>?, callback: IDataCallback<JoinResult>? = null)

    /**
     * 设置直播间非激活状态
     *
     */
    fun activeOff()

    /**
     * 销毁直播间
     *
     */
    fun destroy()

    /**
     * 直播间初始化参数
     *
     */
    @Keep
    class AthLiveRoomInitParams {
        /**
         * 用户uid
         */
        var uid: Long? = null

        /**
         * 直播间sid
         */
        var roomId: String? = null

        /**
         * 直播间组件配置信息
         */
        var componentConfig: ComponentConfig? = null

        // Prints all three fields; componentConfig appears through its own toString, or as null
        // when unset.
        override fun toString(): String {
            return "AthLiveRoomInitParams(uid=$uid, roomId=$roomId, componentConfig=$componentConfig)"
        }
    }

    /**
     * 入会参数
     *
     */
    @Keep
    class AthJoinParams {
        /**
         * Defaults to 0 rather than null, so an unset uid cannot be told apart from a uid of 0.
         */
        var uid: Long = 0

        var userName: String? = null

        /**
         * Non-null with an empty default, unlike the other string fields, which start as null.
         */
        var sid: String = ""

        /**
         * 入会密码
         */
        var password: String? = null

        /**
         * token
         */
        var token: String? = null

        /**
         * 职位token
         */
        var positionToken: String? = null

        /**
         * 直播间扩展字段
         */
        var extend: String? = null

        /**
         * 直播间进入参数
         */
        var extendMap: HashMap<String, Any?>? = null

        /**
         * Prints every field, password and tokens included, with sid wrapped in single quotes.
         */
        override fun toString(): String {
            return "AthJoinParams(uid=$uid, userName=$userName, sid='$sid', password=$password, token=$token, positionToken=$positionToken, extend=$extend, extendMap=$extendMap)"
        }
    }

    /**
     * Open so subclasses can add fields; every field starts as null, so an unset code matches
     * neither RES_SUC nor RES_FAI.
     */
    @Keep
    open class JoinResult {
        var code: Int? = null
        var sid: String? = null
        var subSid: String? = null
        /**
         * Untyped payload; a reader must cast it to whatever type the producer stored.
         */
        var args: Any? = null

        companion object {
            const val RES_SUC = 0
            const val RES_FAI = 1
        }
    }

    @Keep
    enum class JoinStatus {
        /**
         * JOINING is the in-progress stage between UN_JOIN and JOINED.
         */
        JOINING, JOINED, UN_JOIN
    }
}

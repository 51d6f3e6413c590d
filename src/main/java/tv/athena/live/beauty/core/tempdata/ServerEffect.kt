/*
 * Holds one beauty or sticker effect as delivered by the server, plus extra settings packed into
 * the expandJson string. Each getter reads one key from expandJson with org.json on first use and
 * keeps the result in a private nullable field, where null means not parsed yet. Later calls
 * return that stored value without parsing again. The level-limit checks build on
 * getLevelLimitType, and checkHasDownLoad looks for cached resource files to set hasDownload.
 * equals and hashCode use only constructor properties, so cached values and the body's mutable
 * flags never affect identity.
 */
package tv.athena.live.beauty.core.tempdata

import androidx.annotation.Keep
import org.json.JSONObject
import unnamed.BeautyLog
import unnamed.CacheDir
import unnamed.EffectPaths
import unnamed.EffectUtils
import unnamed.LevelLockChecker

/**
 * 特效信息
 *
 * @param localSelectRes ：表示这个效果有本地资源要使用，选中图
 * @param localRes ： 表示这个效果有本地资源要使用，默认的无色彩图
 */
@Keep
data class ServerEffect(
        val id: Int,
        val orderNo: Int,
        val thumb: String?,
        val selectedThumb: String?,
        var url: String,
        var url2: String?,
        var auditSerialNo: String?,
        var name: String,
        var md5: String,
        var md52: String?,
        val filterType: String?,
        val displaySupport: String?, // 0 表示 竖屏，1 全部，2 横向
        val operationType: Int,
        val normalThumb: String?,
        val topicName: String?,
        var isBeauty: Boolean = false,
        val localRes: Int = 0, // 表示这个效果有本地资源要使用，默认的无色彩图
        val localSelectRes: Int = 0, // 表示这个效果有本地资源要使用，选中图
        val expandJson: String?,
        val baiduNormalThumb: String? = "",
        val baiduSelectedThumb: String? = "",
        val minValue: Float = 0f,
        val maxValue: Float = 1f,
        val channelDisplaySupport: String? = null,
        val useType: Int // 当此字段为1的时候代表为本地自定义
) {
    /**
     * 是否高亮项
     */
    private var isPartLight: Boolean? = null

    /**
     * 选择默认的绿幕背景
     */
    private var defaultGreenMattingBg: Int? = null

    /**
     * 点击提示
     */
    private var clickTips: String? = null

    /**
     * 多背景贴纸默认展示的文字
     */
    private var defaultMultiText: List<String>? = null

    /**
     * 贴纸内容
     */
    private var stickerContent: String? = null

    /**
     * 贴纸类型
     */
    private var topicType: String? = null

    /**
     * OVO动效类型
     */
    var ovoEmotionValue: Int? = null

    /**
     * 默认脸部参数值
     */
    private var faceDelValue: Float? = null

    /**
     * Public and writable: a value set here is returned by isMakeUpType without reading
     * expandJson, and isMakeUpType also stores its parsed result here.
     */
    var isMakeUp: Boolean? = null

    /**
     * Cache for getShowMultiplicand. It stays null until the first call, after which it holds the
     * parsed value or the 1.0 fallback.
     */
    private var showMultiplicand: Double? = null

    /**
     * Caches for the level-limit getters below. Each stays null until its getter runs once, and
     * then keeps that first answer.
     */
    private var minRequireLevel: String? = null   // 最小贵族
    private var levelLimitMessage: String? = null // 等级限制的提示语
    private var isLevelLimitRequire: Boolean? = null//是否限制最小贵族等级
    private var isLevelLocked: Boolean? = null // 是否是贵族限制的
    private var isLevelTimeLimited: Boolean? = null // 是否是次数限制的

    /**
     * Cache for isLevelLimitTimeRequireType, filled from the boolean key levelLimitTimeRequire.
     */
    private var isLevelLimitTimeRequire: Boolean? = null //是否显示次数
    /**
     * Cache for isMemberRightsEffect. It becomes true when rightsMemberLevelIds is found as a
     * non-empty array.
     */
    var isMemberRightsEffect: Boolean? = null   //是否是权益贴纸

    /**
     * Cache for getSupportBgSegment. It becomes true only when bgsegment equals 1.
     */
    private var supportBgSegment: Boolean? = null //是否支持换背景权限

    /**
     * Public like ovoEmotionValue. A value assigned here takes precedence over the
     * ovo_support_click key in getSupportClick.
     */
    var ovoSupportClick: Boolean? = null //是否支持点击事件

    /**
     * Cache for getLevelLimitType. A missing key or unreadable JSON leaves 0 here.
     */
    private var levelLimitType: Int? = null//贵族限制的类型  0:无限制 1:最小等级限制 2:次数限制 3:次数和最小等级同时限制  4:次数或最小等级限制

    /**
     * Set by checkHasDownLoad from the file lookups; it starts as false.
     */
    var hasDownload = false
    var groupBid: String? = null

    /** Whether a list shows this effect as the one applied (the gesture list marks its slot's). */
    var selected = false

    /**
     * Returns the ovo_click_tips text. An absent key or an empty expandJson gives an empty string,
     * which is cached like any other value.
     */
    fun getClickTip(): String {
        return clickTips ?: parseClickTip().also { clickTips = it }
    }

    /**
     * Returns the defaultGreenMattingBg number, or 0 when it is absent or unreadable. Unlike most
     * getters here, its parser does not filter out an empty expandJson first.
     */
    fun getDefaultGreenMattingBg(): Int {
        return defaultGreenMattingBg ?: parseDefaultGreenMattingBg().also { defaultGreenMattingBg = it }
    }

    /**
     * Returns the texts from the contents array. When there is no array the result is null, which
     * is not stored, so every call parses expandJson again.
     */
    fun getDefaultMultiText(): List<String>? {
        return defaultMultiText ?: parseMultiStickerDefaultText().also { defaultMultiText = it }
    }

    /**
     * Uses ovoEmotionValue if it was assigned. Otherwise it reads lpfm2OvoEmotionType, where a
     * missing key yields 0 because optInt falls back to 0.
     */
    fun getEmotionType(): Int {
        fun parseEmotionValue(): Int {
            return try {
                val expandJson = expandJson?.takeIf {
                    it.isNotEmpty()
                }
                expandJson?.let { json ->
                    JSONObject(json).optInt("lpfm2OvoEmotionType")
                } ?: 0
            } catch (e: Exception) {
                BeautyLog.logError("EffectParse", "parse parseEmotionValue json error")
                0
            }
        }
        // 解析结果不缓存
        return ovoEmotionValue ?: parseEmotionValue()
    }

    /**
     * Reads lpfm2OvoDefaultValue as a Double and narrows it to Float. A missing key makes
     * optDouble return NaN, so the result is NaN rather than null. An empty expandJson gives null,
     * which is parsed again on every call.
     */
    fun getFaceDelValue(): Float? {
        return faceDelValue ?: parseFaceDelValue().also { faceDelValue = it }
    }

    /**
     * Gives an empty string when the key or expandJson is missing. That empty value is cached and
     * returned on later calls.
     */
    fun getLevelEffectLimitMessage(): String {
        fun parseLevelLimitMessage(): String {
            return try {
                val expandJson = expandJson?.takeIf {
                    it.isNotEmpty()
                }
                expandJson?.let { json ->
                    JSONObject(json).optString("levelLimitMessage")
                }.orEmpty()
            } catch (e: Exception) {
                BeautyLog.logError("EffectParse", "parse parseLevelLimitMessage json error")
                ""
            }
        }
        return levelLimitMessage ?: parseLevelLimitMessage().also { levelLimitMessage = it }
    }

    /**
     * Codes 0 to 4 are listed on the levelLimitType field, and any other number is passed through
     * unchanged. A result of 0 stands both for no limit and for could not read.
     */
    fun getLevelLimitType(): Int{
        fun parseLevelLimitType(): Int {
            return try {
                val expandJson = expandJson?.takeIf {
                    it.isNotEmpty()
                }
                expandJson?.let { json ->
                    JSONObject(json).optInt("levelLimitType")
                } ?: 0
            } catch (e: Exception) {
                BeautyLog.logError("EffectParse", "parse parseLevelLimitType json error")
                0
            }
        }
        return levelLimitType ?: parseLevelLimitType().also { levelLimitType = it }
    }

    /**
     * Returns minRequireLevel as text. optString turns a numeric JSON value into its string form,
     * e.g. 5 becomes "5".
     */
    fun getMinRequireLevel(): String {
        fun parseMinRequireLevel(): String {
            return try {
                val expandJson = expandJson?.takeIf {
                    it.isNotEmpty()
                }
                expandJson?.let { json ->
                    JSONObject(json).optString("minRequireLevel")
                }.orEmpty()
            } catch (e: Exception) {
                BeautyLog.logError("EffectParse", "parse parseMinRequireLevel json error")
                ""
            }
        }
        return minRequireLevel ?: parseMinRequireLevel().also { minRequireLevel = it }
    }

    /**
     * Falls back to 1.0 in three cases: an empty expandJson, a missing showMultiplicand key, or a
     * parse error.
     */
    fun getShowMultiplicand(): Double {
        return showMultiplicand ?: parseShowMultiplicand().also { showMultiplicand = it }
    }

    /**
     * Empty content is replaced by a fixed placeholder text only when isDebuggable is true;
     * otherwise the empty string itself is returned. The parsed value, empty or not, is cached.
     */
    fun getStickerContentString(isDebuggable: Boolean): String {
        val content = stickerContent ?: parseStickerContent().also { stickerContent = it }
        if (content.isNullOrEmpty()) {
            return if (isDebuggable) "点点关注点点心"
            else content
        }
        return content
    }

    /**
     * Cached after the first call; parseSupportBgSegment decides the value.
     */
    fun getSupportBgSegment(): Boolean {
        return supportBgSegment ?: parseSupportBgSegment().also { supportBgSegment = it }
    }

    /**
     * ovoSupportClick wins if it was assigned beforehand. Otherwise the result is true only when
     * ovo_support_click equals 1, e.g. 2 or a missing key both give false.
     */
    fun getSupportClick(): Boolean {
        fun parseSupportClick(): Boolean {
            try {
                val expandJson = expandJson?.takeIf {
                    it.isNotEmpty()
                }
                expandJson?.let { json ->
                    val result = JSONObject(json).optInt("ovo_support_click")
                    // This return leaves parseSupportClick itself, not just the let block, because
                    // let is inline. The other parsers that return from inside let rely on the
                    // same rule.
                    return result == 1
                }
            } catch (e: Exception) {
                BeautyLog.logError("EffectParse", "parse ovo_click_tips json error")
                return false
            }
            return false
        }
        return ovoSupportClick ?: parseSupportClick().also { ovoSupportClick = it }
    }

    /**
     * An absent topicType key gives an empty string, which is cached. Only an empty expandJson or
     * a parse error gives null, and null is parsed again next time.
     */
    fun getTopicType(): String? {
        return topicType ?: parseTopicType().also { topicType = it }
    }

    /**
     * Reads the boolean levelLimitRequire; a missing key or empty expandJson gives false, and that
     * false is cached.
     */
    fun isLevelLimitRequireType(): Boolean {
        fun parseLevelEffectType(): Boolean {
            return try {
                val expandJson = expandJson?.takeIf {
                    it.isNotEmpty()
                }
                expandJson?.let { json ->
                    JSONObject(json).optBoolean("levelLimitRequire")
                } ?: false
            } catch (e: Exception) {
                BeautyLog.logError("EffectParse", "parse parseLevelEffectType json error")
                false
            }
        }
        return isLevelLimitRequire ?: parseLevelEffectType().also { isLevelLimitRequire = it }
    }

    /**
     * Same pattern as isLevelLimitRequireType, using the key levelLimitTimeRequire.
     */
    fun isLevelLimitTimeRequireType(): Boolean {
        fun parseLevelLimitTimeRequire(): Boolean {
            return try {
                val expandJson = expandJson?.takeIf {
                    it.isNotEmpty()
                }
                expandJson?.let { json ->
                    JSONObject(json).optBoolean("levelLimitTimeRequire")
                } ?: false
            } catch (e: Exception) {
                BeautyLog.logError("EffectParse", "parse parseLevelLimitTimeRequire json error")
                false
            }
        }
        return isLevelLimitTimeRequire ?: parseLevelLimitTimeRequire().also { isLevelLimitTimeRequire = it }
    }

    /**
     * Derives the lock flag from getLevelLimitType through LevelLockChecker, so calling it also
     * fills the levelLimitType cache. The answer is then kept in isLevelLocked.
     */
    fun isLevelLockedType(): Boolean {
        fun parseLevelLockedType(): Boolean {
            return LevelLockChecker.isLevelLocked(getLevelLimitType())
        }
        return isLevelLocked ?: parseLevelLockedType().also {
            isLevelLocked = it
        }
    }

    /**
     * Only type 2 counts. Types 3 and 4, which also involve a count limit, return false here.
     */
    fun isLevelTimeLimitedType(): Boolean {
        fun parseLevelTimeLimitedType(): Boolean {
            // 2: 次数限制
            return getLevelLimitType() == 2
        }
        return isLevelTimeLimited ?: parseLevelTimeLimitedType().also { isLevelTimeLimited = it }
    }

    /**
     * isMakeUp serves both as an outside override and as the cache.
     */
    fun isMakeUpType(): Boolean {
        return isMakeUp ?: parseIsMakeUpValue().also { isMakeUp = it }
    }

    /**
     * True once parseMemberRightsEffect finds a non-empty rightsMemberLevelIds array; the result
     * is cached.
     */
    fun isMemberRightsEffect(): Boolean {
        return isMemberRightsEffect ?: parseMemberRightsEffect().also { isMemberRightsEffect = it }
    }

    /**
     * True only when isHighlightItem equals 1; the result is cached.
     */
    fun isPartLight(): Boolean {
        return isPartLight ?: parsePartLight().also { isPartLight = it }
    }

    /**
     * 解析点击提示
     */
    private fun parseClickTip(): String {
        return try {
            val expandJson = expandJson?.takeIf {
                it.isNotEmpty()
            }
            expandJson?.let { json ->
                JSONObject(json).optString("ovo_click_tips")
            }.orEmpty()
        } catch (e: Exception) {
            BeautyLog.logError("EffectParse", "parse click tip json error")
            ""
        }
    }

    /**
     * 解析 metting资源默认图片
     */
    private fun parseDefaultGreenMattingBg(): Int {
        // There is no isNotEmpty filter here. An empty or malformed expandJson makes the
        // JSONObject constructor throw, which is logged with the exception and turned into 0.
        return expandJson?.let { json ->
            try {
                JSONObject(json).optInt("defaultGreenMattingBg")
            } catch (e: Exception) {
                BeautyLog.logErrorWithThrowable(
                        "EffectParse",
                        "[parseDefaultGreenMattingBg] $name parse expandJson:${expandJson} error",
                        e
                )
                0
            }
        } ?: 0
    }

    private fun parseFaceDelValue(): Float? {
        return try {
            val expandJson = expandJson?.takeIf {
                it.isNotEmpty()
            }
            expandJson?.let { json ->
                JSONObject(json).optDouble("lpfm2OvoDefaultValue").toFloat()
            }
        } catch (e: Exception) {
            BeautyLog.logError("EffectParse", "parse face delvalue json error")
            null
        }
    }

    /**
     * 是否是美妆效果
     */
    private fun parseIsMakeUpValue(): Boolean {
        try {
            val expandJson = expandJson?.takeIf {
                it.isNotEmpty()
            }
            expandJson?.let { json ->
                val result = JSONObject(json).optInt("isMakeupEffect")
                // This reads the filterType key inside expandJson, not the filterType constructor
                // property. Either key equal to 1 marks a makeup effect, e.g. isMakeupEffect 0
                // with filterType 1 gives true.
                val filterTypeFlag = JSONObject(json).optInt("filterType")
                return result == 1 || filterTypeFlag == 1
            }
        } catch (e: Exception) {
            BeautyLog.logError("EffectParse", "parse isMake up value json error")
        }
        return false
    }

    private fun parseMemberRightsEffect(): Boolean {
        try {
            val expandJson = expandJson?.takeIf {
                it.isNotEmpty()
            }
            expandJson?.let { json ->
                val array = JSONObject(json).optJSONArray("rightsMemberLevelIds")
                // An array that is present but empty does not make this a member-rights effect.
                return (array?.length() ?: 0) > 0
            }
        } catch (e: Exception) {
            BeautyLog.logError("EffectParse", "parse member rights json error")
        }
        return false
    }

    private fun parseMultiStickerDefaultText(): List<String>? {
        try {
            val expandJson = expandJson?.takeIf {
                it.isNotEmpty()
            }
            expandJson?.let { json ->
                val contentArray = JSONObject(json).optJSONArray("contents")
                return contentArray?.let { array ->
                    val out = ArrayList<String>()
                    // Keeps the order and length of the JSON array. An empty array yields an empty
                    // list, which is cached, unlike the null returned for a missing array.
                    for (ptr in 0 until array.length()) {
                        val string = array.optString(ptr)
                        out.add(string)
                    }
                    out
                }
            }
        } catch (e: Exception) {
            BeautyLog.logError("EffectParse", "parse multi sticker default text json error")
        }
        return null
    }

    private fun parsePartLight(): Boolean {
        try {
            val expandJson = expandJson?.takeIf {
                it.isNotEmpty()
            }
            expandJson?.let { json ->
                val result = JSONObject(json).optInt("isHighlightItem")
                return result == 1
            }
        } catch (e: Exception) {
            BeautyLog.logError("EffectParse", "parse part light json error")
            return false
        }
        return false
    }

    /**
     * 解析显示倍率
     */
    private fun parseShowMultiplicand(): Double {
        return try {
            val expandJson = expandJson?.takeIf {
                it.isNotEmpty()
            }
            expandJson?.let { json ->
                JSONObject(json).optDouble("showMultiplicand", 1.0)
            } ?: 1.0
        } catch (e: Exception) {
            BeautyLog.logError("EffectParse", "parse parseShowMultiplicand json error")
            1.0
        }
    }

    private fun parseStickerContent(): String {
        return try {
            val expandJson = expandJson?.takeIf {
                it.isNotEmpty()
            }
            expandJson?.let { json ->
                var content: String? = JSONObject(json).optString("content")
                // Turns each "&nbsp" marker into a CRLF line break, e.g. "a&nbspb" becomes "a",
                // CRLF, "b". The marker has no trailing semicolon, so "a&nbsp;b" keeps the
                // semicolon after the break.
                content = content?.replace("&nbsp", "\r\n")
                // Runs once per instance in normal use, because getStickerContentString caches the
                // result, including an empty one.
                BeautyLog.logInfo("EffectParse", "name=$name, defaultContent=$content")
                content
            }.orEmpty()
        } catch (e: Exception) {
            BeautyLog.logError("EffectParse", "parse sticker contentvalue json error")
            ""
        }
    }

    /**
     * 是否支持换背景
     */
    private fun parseSupportBgSegment(): Boolean {
        try {
            val expandJson = expandJson?.takeIf {
                it.isNotEmpty()
            }
            expandJson?.let { json ->
                val result = JSONObject(json).optInt("bgsegment")
                // Any bgsegment value other than 1, or a missing key, gives false.
                return result == 1
            }
        } catch (e: Exception) {
            BeautyLog.logError("EffectParse", "parse support bgsegment json error")
            return false
        }
        return false
    }

    private fun parseTopicType(): String? {
        return try {
            val expandJson = expandJson?.takeIf {
                it.isNotEmpty()
            }
            expandJson?.let { json ->
                JSONObject(json).optString("topicType")
            }
        } catch (e: Exception) {
            BeautyLog.logError("EffectParse", "parse parseTopicType json error")
            null
        }
    }

    /**
     * 检查特效资源是否已下载
     */
    fun checkHasDownLoad(effectCacheType: CacheDir, ignoreCheckUrl2: Boolean = false) {
        // 本地自定义(useType 为 1)且没有 md5 时视为未下载
        val hasDownload = if (useType != 1 || md5.isNotEmpty()) {
            // The main resource counts as present if either the cache-directory path or the effect
            // file path holds a valid resource.
            val hasDownloadWithType = EffectUtils.isEffectResourceValid(EffectPaths.getResourcePath(effectCacheType, id.toString(), name, md5, useType))
            val effectFilePath = id.toString()
            val hasDownloadNoType = EffectUtils.isEffectResourceValid(EffectPaths.getEffectFilePath(useType, effectFilePath, name, md5))
            hasDownloadWithType || hasDownloadNoType
        } else false

        // True means no separate landscape resource is needed. That is the case when
        // channelDisplaySupport is "0" (the DISPLAY_SUPPORT_PORT value), null or empty, or when
        // url2 is null or empty.
        val hasResourceUrl2 = channelDisplaySupport == "0" || channelDisplaySupport.isNullOrEmpty() || url2.isNullOrEmpty()

        // When ignoreCheckUrl2 is true or no landscape resource is needed, the landscape side
        // counts as present. Example: channelDisplaySupport "1", url2 set and ignoreCheckUrl2
        // false, so the four lookups below decide.
        val hasResourceUrl2Download = if (!ignoreCheckUrl2 && !hasResourceUrl2) {
            // 横屏资源以 name_landscape 存放，分别用 md5 和 md52 校验
            val resourceUrl2Name = "${name}_landscape"
            val hasResourceUrl2Download1 = EffectUtils.isEffectResourceValid(EffectPaths.getResourcePath(effectCacheType, id.toString(), resourceUrl2Name, md5, useType))
            val effectFilePath = id.toString()
            val hasResourceUrl2Download2 = EffectUtils.isEffectResourceValid(EffectPaths.getEffectFilePath(useType, effectFilePath, resourceUrl2Name, md5))
            // A null md52 is passed to the path helpers as an empty string.
            val resourceUrl2Name3 = md52 ?: ""

            val hasResourceUrl2Download3 = EffectUtils.isEffectResourceValid(EffectPaths.getResourcePath(effectCacheType, id.toString(), resourceUrl2Name, resourceUrl2Name3, useType))
            val effectFilePath3 = id.toString()
            val effectFilePath3MD = md52 ?: ""
            val hasResourceUrl2Download4 = EffectUtils.isEffectResourceValid(EffectPaths.getEffectFilePath(useType, effectFilePath3, resourceUrl2Name, effectFilePath3MD))
            hasResourceUrl2Download1 || hasResourceUrl2Download2 || hasResourceUrl2Download3 || hasResourceUrl2Download4
        } else true
        // Both sides must be present. For example, a main resource found without any valid
        // landscape copy gives false.
        this.hasDownload = hasDownload && hasResourceUrl2Download
    }

    /**
     * Checks field by field over the constructor properties only. Cached values, hasDownload,
     * groupBid and the public ovo flags are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ServerEffect) return false

        if (id != other.id) return false
        if (orderNo != other.orderNo) return false
        if (thumb != other.thumb) return false
        if (selectedThumb != other.selectedThumb) return false
        if (url != other.url) return false
        if (url2 != other.url2) return false
        if (auditSerialNo != other.auditSerialNo) return false
        if (name != other.name) return false
        if (md5 != other.md5) return false
        if (md52 != other.md52) return false
        if (filterType != other.filterType) return false
        if (displaySupport != other.displaySupport) return false
        if (operationType != other.operationType) return false
        if (normalThumb != other.normalThumb) return false
        if (topicName != other.topicName) return false
        if (isBeauty != other.isBeauty) return false
        if (localRes != other.localRes) return false
        if (localSelectRes != other.localSelectRes) return false
        if (expandJson != other.expandJson) return false
        if (baiduNormalThumb != other.baiduNormalThumb) return false
        if (baiduSelectedThumb != other.baiduSelectedThumb) return false
        // Floats are compared by bit pattern, so two NaN values are equal while 0.0f and -0.0f are
        // not. This matches Float.hashCode used in hashCode.
        if (minValue.toBits() != other.minValue.toBits()) return false
        if (maxValue.toBits() != other.maxValue.toBits()) return false
        if (channelDisplaySupport != other.channelDisplaySupport) return false
        if (useType != other.useType) return false

        return true
    }

    /**
     * Combines the same properties as equals with the 31-multiplier scheme. Because url, name, md5
     * and other vars take part, changing one after the instance is put into a HashSet or used as a
     * HashMap key changes its hash.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + orderNo
        result = 31 * result + (thumb?.hashCode() ?: 0)
        result = 31 * result + (selectedThumb?.hashCode() ?: 0)
        result = 31 * result + url.hashCode()
        result = 31 * result + (url2?.hashCode() ?: 0)
        result = 31 * result + (auditSerialNo?.hashCode() ?: 0)
        result = 31 * result + name.hashCode()
        result = 31 * result + md5.hashCode()
        result = 31 * result + (md52?.hashCode() ?: 0)
        result = 31 * result + (filterType?.hashCode() ?: 0)
        result = 31 * result + (displaySupport?.hashCode() ?: 0)
        result = 31 * result + operationType
        result = 31 * result + (normalThumb?.hashCode() ?: 0)
        result = 31 * result + (topicName?.hashCode() ?: 0)
        result = 31 * result + (if (isBeauty) 1 else 0)
        result = 31 * result + localRes
        result = 31 * result + localSelectRes
        result = 31 * result + (expandJson?.hashCode() ?: 0)
        result = 31 * result + (baiduNormalThumb?.hashCode() ?: 0)
        result = 31 * result + (baiduSelectedThumb?.hashCode() ?: 0)
        result = 31 * result + minValue.hashCode()
        result = 31 * result + maxValue.hashCode()
        result = 31 * result + (channelDisplaySupport?.hashCode() ?: 0)
        result = 31 * result + useType.hashCode()
        return result
    }

    /**
     * Short form for logs, carrying only id, name and topicName.
     */
    fun toSimpleString(): String {
        return "SE(id=${id}, name=$name, topicName=${topicName})"
    }

    /**
     * Lists constructor properties only, matching equals; the cached body fields are left out.
     */
    override fun toString(): String {
        return "ServerEffect(id=$id, orderNo=$orderNo, thumb=$thumb, selectedThumb=$selectedThumb, url=$url, url2=$url2, auditSerialNo=$auditSerialNo, name=$name, md5=$md5, md52=$md52, filterType=$filterType, displaySupport=$displaySupport, operationType=$operationType, normalThumb=$normalThumb, topicName=$topicName, isBeauty=$isBeauty, localRes=$localRes, localSelectRes=$localSelectRes, expandJson=$expandJson, baiduNormalThumb=$baiduNormalThumb, baiduSelectedThumb=$baiduSelectedThumb, minValue=$minValue, maxValue=$maxValue, channelDisplaySupport=$channelDisplaySupport, useType=$useType)"
    }

    /**
     * String codes for displaySupport. checkHasDownLoad tests channelDisplaySupport against the
     * same "0" literal as DISPLAY_SUPPORT_PORT.
     */
    companion object {
        const val DISPLAY_SUPPORT_PORT = "0"
        const val DISPLAY_SUPPORT_ALL = "1"
        const val DISPLAY_SUPPORT_LAND = "2"
    }
}

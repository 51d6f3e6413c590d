/*
 * Holds everything one feedback submission carries: the message, app and user identifiers, contact
 * and channel details, attachment lists, the log time window, the upload target and callbacks. The
 * nested Builder creates one FeedbackData, fills it through chained setters, and create() hands
 * back that same instance. The two listener interfaces declare callbacks for progress, completion,
 * failure with a reason and error code, and the outcome of compressing logs into a zip. Every
 * field is mutable, and defaults are empty strings, null, zero or false.
 */
package tv.athena.feedback.api

import android.net.Uri
import android.text.TextUtils
import java.io.File
import java.util.UUID

class FeedbackData {
    /**
     * 反馈的时候提交的信息
     */
    var feedbackMsg:String = ""
    /**
     * appId
     */
    var appId:String = ""
    /**
     * 联系信息
     */
    var contactInfo:String = ""
    /**
     *  市场渠道
     */
    var marketChannel:String = ""

    /**
     * Each instance starts with its own random UUID, which setGuid replaces only with a non-empty
     * value.
     */
    var guid:String=UUID.randomUUID().toString()

    var yyId:String = ""

    var uid:String = ""

    /**
     * The Builder sets this together with uid, which holds the same number as decimal text, so 42
     * gives uidLong 42 and uid "42".
     */
    var uidLong:Long = 0

    var contentType : String? = null

    var imagePathlist:List<String>? = null

    var uriPathlist:List<Uri>? = null

    var externPathlist:List<File>? = null

    var customPathlist:List<File>? = null

    var uploadUrl:String? = null

    var statusListener: FeedbackStatusListener? = null

    var taskId:String = ""
    // 是否是测试环境
    var isTest:Boolean = false
    // 拉取日志的开始时间
    var logTimeStart:Long = 0
    // 拉取日志的结束时间
    var logTimeEnd:Long = 0
    // log保存的名字
    var name:String? = ""

    var connectServiceHost:String? = null
    // 消息上报上来时获取图片的url
    var resUrl:String? = ""
    // 问题分类(这个是反馈平台的问题标识)
    var questionType:String? = ""
    // 标题(这个是反馈平台的问题标题)
    var title:String? = ""
    // 附加信息
    var busPayload:String? = ""
    // 是否需要压缩
    var isCompress:Boolean? = false
    // zip 包压缩完成监听器
    var zipListener:LogZipListener? = null
    // 设备id
    var hdid:String? = null


    interface FeedbackStatusListener{
        fun onProgressChange(progress:Int)
        fun onComplete()
        fun onFailure(failReason: FailReason , errorCode:Int)
        /**
         * Separates a failure while collecting logs from a failure during upload, so one onFailure
         * callback covers both.
         */
        enum class FailReason{
            CollectLogFail,UploadFail
        }
    }

    interface LogZipListener{
        fun compressZipCallback(success: Boolean, filePath: String?)
    }


    override fun toString(): String {
        return "FeedbackData(feedbackMsg='$feedbackMsg', appId='$appId', contactInfo='$contactInfo', marketChannel='$marketChannel', guid='$guid', yyId='$yyId', uid='$uid', uidLong=$uidLong, contentType=$contentType, imagePathlist=$imagePathlist, externPathlist=$externPathlist, customPathlist=$customPathlist, uploadUrl=$uploadUrl, statusListener=$statusListener, taskId='$taskId', isTest=$isTest, logTimeStart=$logTimeStart, logTimeEnd=$logTimeEnd, name=$name, resUrl=$resUrl, questionType=$questionType, title=$title, busPayload=$busPayload, isCompress=$isCompress, zipListener=$zipListener, hdid=$hdid)"
    }


    /**
     * Every setter changes the single FeedbackData held in feedbackData and returns this for
     * chaining, so setters called after create() still alter the returned object, and repeated
     * create() calls return the same instance.
     */
    class Builder{
        private val feedbackData = FeedbackData()
        /**
         * An empty appId or feedbackMsg leaves the empty-string default in place, while uid is
         * always stored both as Long and as text.
         */
        constructor(appId:String, uid: Long, feedbackMsg:String){
            if(!TextUtils.isEmpty(appId)){
                this.feedbackData.appId = appId
            }
            this.feedbackData.uid = uid.toString()
            this.feedbackData.uidLong = uid
            if(!TextUtils.isEmpty(feedbackMsg)){
                this.feedbackData.feedbackMsg = feedbackMsg
            }
        }

        fun create():FeedbackData{
            return feedbackData
        }

        fun setGuid(guid:String?):Builder{
            // A null or empty guid is ignored and the random UUID stays; the explicit null check
            // lets the compiler treat guid as a non-null String for the assignment.
            if(!TextUtils.isEmpty(guid) && guid != null){
                feedbackData.guid = guid
            }
            return this
        }

        fun setYYId(yyid:String?):Builder{
            if(!TextUtils.isEmpty(yyid) && yyid != null){
                feedbackData.yyId = yyid
            }
            return this
        }

        fun setContactInfo(contactInfo:String?):Builder{
            if(!TextUtils.isEmpty(contactInfo) && contactInfo != null){
                feedbackData.contactInfo = contactInfo
            }
            return this
        }

        fun setMarketChannel(channel:String?):Builder{
            if(!TextUtils.isEmpty(channel) && channel != null){
                feedbackData.marketChannel = channel
            }
            return this
        }

        fun setContentType(contentType:String?):Builder{
            // Null or empty input leaves contentType unchanged, which is null unless set before.
            if(!TextUtils.isEmpty(contentType)){
                feedbackData.contentType = contentType
            }
            return this
        }

        /**
         * The caller's list is stored by reference, so later changes to that list show through
         * this field.
         */
        fun setImagePathlist(imagePathlist:List<String>):Builder{
            feedbackData.imagePathlist = imagePathlist
            return this
        }

        fun setUriPathlist(uriPathlist:List<Uri>):Builder{
            feedbackData.uriPathlist = uriPathlist
            return this
        }

        fun setExternPathlist(externPathlist:List<File>):Builder{
            feedbackData.externPathlist = externPathlist
            return this
        }

        fun setCustomPathlist(customPathlist:List<File>):Builder{
            feedbackData.customPathlist = customPathlist
            return this
        }

        fun setUploadUrl(uploadUrl:String?):Builder{
            if(!TextUtils.isEmpty(uploadUrl)){
                feedbackData.uploadUrl = uploadUrl
            }
            return this
        }

        /**
         * Unlike the string setters, this assigns directly, so passing null clears any listener
         * already set.
         */
        fun setFeedbackStatusListener(feedbackStatusListener: FeedbackStatusListener?):Builder{
            feedbackData.statusListener = feedbackStatusListener
            return this
        }

        /**
         * This and the setters below assign without an emptiness check, so an empty string
         * overwrites the previous value.
         */
        fun setTaskId(taskId:String):Builder{
            feedbackData.taskId = taskId
            return this
        }

        fun setConnectServiceHost(connectServiceHost:String?):Builder{
            feedbackData.connectServiceHost = connectServiceHost
            return this
        }

        fun setIsTest(isTest:Boolean):Builder{
            feedbackData.isTest = isTest
            return this
        }

        /**
         * Start and end default to 0 and are stored exactly as given, with no ordering enforced
         * here.
         */
        fun setLogTimeStart(logTimeStart:Long):Builder{
            feedbackData.logTimeStart = logTimeStart
            return this
        }

        fun setLogTimeEnd(logTimeEnd:Long):Builder{
            feedbackData.logTimeEnd = logTimeEnd
            return this
        }

        fun setName(name:String):Builder{
            feedbackData.name = name
            return this
        }

        fun setResUrl(resUrl:String):Builder{
            feedbackData.resUrl = resUrl
            return this
        }

        fun setQuestionType(questionType:String):Builder{
            feedbackData.questionType = questionType
            return this
        }

        fun setTitle(title:String):Builder{
            feedbackData.title = title
            return this
        }

        fun setBusPayload(busPayload:String):Builder{
            feedbackData.busPayload = busPayload
            return this
        }

        /**
         * The field is a nullable Boolean, but this setter takes only true or false, so it never
         * makes the field null.
         */
        fun isCompress(isCompress:Boolean):Builder{
            feedbackData.isCompress = isCompress
            return this
        }

        fun setLogZipListener(zipListener:LogZipListener):Builder{
            feedbackData.zipListener = zipListener
            return this
        }

        /**
         *  设备 id
         */
        fun setHDid(hdid:String):Builder{
            feedbackData.hdid = hdid
            return this
        }
    }


}

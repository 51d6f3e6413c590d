/*
 * Answers the uploader's token requests with the session token from one fetched BOS token
 * response, logging the bucket and key asked for; every request gets the same token.
 */
package tv.athena.live.beauty.extension

import com.yy.lpfm2.livefile.domain.pb.nano.LiveAssistPB
import unnamed.BosUploader

/**
 * token provider
 */
internal class BosTokenProvider(
    private val uploader: LiveBeautyBosUploader,
    private val rsp: LiveAssistPB.GetBosTokeRsp,
) : BosUploader.TokenProvider {
    override fun getToken(bucket: String?, key: String?): String {
        uploader.logger?.i(
            LiveBeautyBosUploader.TAG,
            "uploadToBS2 getToken bucket:$bucket, key:$key, method:"
        )
        return rsp.st
    }
}

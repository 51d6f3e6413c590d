/*
 * The capability session's owner token: handed out by ownerHandle() so that callers can refer to
 * (and compare) the session that owns an input or output without holding the session API itself.
 */
package unnamed

import com.yy.yycampro.video.sdk.DefaultVideoCapabilitySession

internal class OwnerHandle(val session: DefaultVideoCapabilitySession)

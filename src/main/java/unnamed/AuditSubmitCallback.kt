package unnamed

/** The picture audit submit reply goes to ImageAuditCallback2. */
internal typealias AuditSubmitCallback = ImageAuditCallback2

package unnamed

/** The picture audit submit reply goes to ImageAuditSubmitCallback. */
internal typealias AuditSubmitCallback = ImageAuditSubmitCallback

/*
 * Passes the URL and both message descriptors straight to ThunderRequest, adding nothing.
 */
package unnamed

class RequestWrapper<T, R>(
    url: String,
    requestDescriptor: MessageDescriptor,
    responseDescriptor: MessageDescriptor
) : ThunderRequest<T, R>(url, requestDescriptor, responseDescriptor)

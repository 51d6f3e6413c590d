/*
 * How a revenue request travels: over HTTP or over the service channel; UNKNOW before it is set.
 */
package unnamed

enum class ProtocolType {
    HTTP,
    SERVICE,
    UNKNOW,
}

/*
 * Options for the local RTMP server of the streaming library; the server takes its defaults.
 */
package unnamed;

public class RtmpServerOptions {
}

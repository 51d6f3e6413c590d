/*
 * The live channels the start-mode screen knows of.
 */
package unnamed

data class ChannelList(val channels: List<Any?>)

/*
 * The source identity a processed camera frame carries is its frame identity.
 */
package unnamed

typealias VideoSourceIdentity = FrameIdentity

/*
 * The frame-sequence owner that FrameSequenceCounter reads (its INSTANCE); the first commit does not
 * hold it. FrameSequenceCounter calls no member of it, so it has none.
 */
package unnamed

object FrameSequenceGenerator

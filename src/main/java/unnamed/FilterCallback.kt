/*
 * Result callback of the filter and mixing setters of an effect render: told true once the value
 * reached the engine, false when the call was skipped (no effect loaded).
 */
package unnamed

import tv.athena.live.videoeffect.api.callback.IGLHandleResultCallback

interface FilterCallback : IGLHandleResultCallback<Any?>

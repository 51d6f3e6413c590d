package tv.athena.live.videoeffect.api

/**
 * Receives the effect engine's performance events; the host hands one in and the engine keeps it.
 */
interface IPerformanceEventHandler

package tv.athena.live.base.arch

/**
 * Marker for the public API a component exposes; callers look components up by their API class.
 */
interface IComponentApi

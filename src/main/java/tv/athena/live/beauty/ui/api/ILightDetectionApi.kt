package tv.athena.live.beauty.ui.api

/**
 * The light detection the beauty service offers its host.
 */
interface ILightDetectionApi

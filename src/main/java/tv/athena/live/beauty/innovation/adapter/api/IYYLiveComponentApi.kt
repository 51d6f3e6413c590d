package tv.athena.live.beauty.innovation.adapter.api

/**
 * Live components of the host: its publisher and its start-live state.
 */
interface IYYLiveComponentApi {
    fun getPublisherApi(): IPublisherApi

    fun getStartLiveStateProvider(): IStartLiveStateProvider?
}

package tv.athena.live.streambase.services.base;

/**
 * Why a service request was not answered.
 */
public enum LaunchFailure {
    SvcUnReady,
    RequestError,
    RequestTimeout
}

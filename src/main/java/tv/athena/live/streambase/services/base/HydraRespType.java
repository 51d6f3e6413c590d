package tv.athena.live.streambase.services.base;

/**
 * The kinds of message Hydra hands to a service; HydraListener prefixes its log lines with them.
 */
public enum HydraRespType {
    BROADCAST,
    RESPONSE,
    UNICAST
}

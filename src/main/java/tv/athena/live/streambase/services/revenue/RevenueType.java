package tv.athena.live.streambase.services.revenue;

/**
 * Kinds of revenue broadcasts a service subscribes to.
 */
public enum RevenueType {
    GIFT
}

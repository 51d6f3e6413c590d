/*
 * Process-wide static state: a ready flag that starts false and a ChannelNameProvider slot that
 * starts null.
 */
package unnamed;

/**
 * 一些静态变量 持有
 *
 */
public class ProviderHolder2 {

    public static boolean ready = false;

    public static ChannelNameProvider provider;
}

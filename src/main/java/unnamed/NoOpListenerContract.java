package unnamed;

/**
 * 默认空实现。
 */
public class NoOpListenerContract implements ListenerContract {
}

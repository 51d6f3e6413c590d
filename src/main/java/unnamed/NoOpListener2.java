package unnamed;

/**
 * 默认空实现。
 */
public class NoOpListener2 implements ListenerContract {
}

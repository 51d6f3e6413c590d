/*
 * Package-private BaseStrategy subclass adding only a no-argument constructor.
 */
package unnamed;

class EmptyStrategy extends BaseStrategy {

    public EmptyStrategy() {
    }
}

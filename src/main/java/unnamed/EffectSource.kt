/*
 * Where a type of beauty effect config stands: not loaded yet, from the network, from the local
 * cache, failed; and whether the effects it governs show (Default) or are hidden. The other names
 * the data classes use are the same states.
 */
package unnamed

enum class EffectSource(val code: Int) {
    Idle(0), Network(1), Cache(2), FAILED(3), Default(4), Hidden(5);

    companion object {
        @JvmField val None = Idle
        @JvmField val Unknown = Idle
        @JvmField val UNSET = Idle
        @JvmField val NotLoaded = Idle
        @JvmField val Server = Network
        @JvmField val SERVER = Network
        @JvmField val NET = Network
        @JvmField val Remote = Network
        @JvmField val Loaded = Cache
    }
}

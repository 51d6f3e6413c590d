package unnamed

/** Corner label of an effect cell: none, or the mark of an operation (campaign) effect. */
enum class EffectLabel(val value: Int) {
    DEFAULT(0),
    OPERATION(1),
}

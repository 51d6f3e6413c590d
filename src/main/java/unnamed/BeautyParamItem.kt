package unnamed

/** A basic beauty parameter as last used: its effect's name and id, its value and its key. */
data class BeautyParamItem(val name: String, val id: Int, val value: Float, val key: String)

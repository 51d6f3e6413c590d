/*
 * BaseModel holding one boolean flag, a plain Java field that defaults to false.
 */
package unnamed

class FlagModel : BaseModel() {
    @JvmField
    var flag: Boolean = false

    companion object
}

/*
 * Holds one named effect parameter with its current value, a 0-to-1 range and delValue, which
 * defaults to 0.5.
 */
package unnamed

class EffectParam(
    var curValue : Float,
    val paramName : String,
    val type : String?
) {
    var min : Float = 0.0f
    var max : Float = 1.0f
    var delValue : Float = 0.5f

    override fun toString(): String {
        return "EffectParam(paramName='$paramName', curValue=$curValue, min=$min, delValue=$delValue, max=$max, type='$type', title='')"
    }
}

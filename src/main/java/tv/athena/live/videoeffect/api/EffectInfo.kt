/*
 * Models a video effect's configuration as plain value objects. An EffectInfo holds filter lists,
 * an optional mixed config and a duration, and nested types cover filters, their parameters,
 * parameter values, mixed parameters and color parameters. Equality is structural and cascades:
 * comparing two EffectInfo compares its ArrayLists element by element in order, which calls
 * FilterInfo, ParamInfo and ParamValue equals in turn. Each hashCode folds the same fields as its
 * equals with the usual 31 multiplier, so equal objects hash alike. Nothing here checks ranges or
 * changes a list; the classes only carry, compare and print data.
 */
package tv.athena.live.videoeffect.api

/**
 * Two infos are equal only when renderId and all five constructor values match. filterList and
 * filterListV2 compare as ordered lists, so the same filters in another order make two infos
 * unequal.
 */
class EffectInfo(val effectId: String,
                 val duration: Long,
                 val filterList: ArrayList<FilterInfo>,
                 val mixedConfig: MixedConfig?,
                 val filterListV2: ArrayList<FilterInfoV2>
) {
  /**
   * Mutable, and read by equals, hashCode and toString, so assigning it after construction changes
   * the instance's hash, and two infos with the same config but different renderId values never
   * compare equal.
   */
  var renderId: String = ""

  /**
   * Prints only effectId for short log lines, while toString dumps every field.
   */
  fun toShortString(): String {
    return "EffectInfo(effectId=$effectId)"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true

    if (other !is EffectInfo) return false

    // renderId is checked first, so infos with equal config but different renderId values are
    // rejected before any list is walked.
    if (renderId != other.renderId) return false
    if (effectId != other.effectId) return false
    if (duration != other.duration) return false
    // ArrayList equality checks the size and then each pair in order through FilterInfo.equals.
    if (filterList != other.filterList) return false
    if (mixedConfig != other.mixedConfig) return false
    if (filterListV2 != other.filterListV2) return false

    return true
  }

  override fun hashCode(): Int {
    var result = renderId.hashCode()
    result = 31 * result + effectId.hashCode()
    // The term is the same for every instance, so it never tells two infos apart; the field order
    // here follows the order toString prints.
    result = 31 * result + "".hashCode() // resPath，恒为空
    result = 31 * result + duration.hashCode()
    result = 31 * result + filterList.hashCode()
    // A null mixedConfig adds 0, consistent with equals, where two nulls compare equal.
    result = 31 * result + (mixedConfig?.hashCode() ?: 0)
    result = 31 * result + filterListV2.hashCode()
    return result
  }

  override fun toString(): String {
    return "EffectInfo(" +
            "renderId=$renderId, " +
            "effectId=$effectId, " +
            "resPath=${""}, " +
            "duration=$duration, " +
            "filterList=$filterList, " +
            "mixedConfig=$mixedConfig, " +
            "filterListV2=$filterListV2" +
            ")"
  }

  /**
   * Equality covers renderId, effectId, filterIndex and the ordered filterParams list, whose
   * elements compare through ParamInfo.equals.
   */
  class FilterInfo(val effectId: String,
                   val filterIndex: Int,
                   val filterParams: ArrayList<ParamInfo>
  ) {
    var renderId: String = ""

    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is FilterInfo) return false

      if (renderId != other.renderId) return false
      if (effectId != other.effectId) return false
      if (filterIndex != other.filterIndex) return false
      if (filterParams != other.filterParams) return false

      return true
    }

    override fun hashCode(): Int {
      var result = renderId.hashCode()
      result = 31 * result + effectId.hashCode()
      result = 31 * result + filterIndex
      result = 31 * result + filterParams.hashCode()
      return result
    }

    /**
     * Leaves out effectId and renderId, so two FilterInfo that print the same may still be
     * unequal.
     */
    override fun toString(): String {
      return "FilterInfo(filterIndex=$filterIndex, filterParams=$filterParams)"
    }
  }

  class FilterInfoV2(val effectId: String,
                     val filterIndex: Int,
                     val filterParams: ArrayList<ColorParamInfo>
  ) {

    /**
     * Private, never assigned and starting empty, so the renderId checks in equals and hashCode
     * give the same answer for every FilterInfoV2 and only the other three fields decide.
     */
    private val renderId: String = ""

    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is FilterInfoV2) return false

      if (renderId != other.renderId) return false
      if (effectId != other.effectId) return false
      if (filterIndex != other.filterIndex) return false
      if (filterParams != other.filterParams) return false

      return true
    }

    override fun hashCode(): Int {
      var result = renderId.hashCode()
      result = 31 * result + effectId.hashCode()
      result = 31 * result + filterIndex
      result = 31 * result + filterParams.hashCode()
      return result
    }

    override fun toString(): String {
      // Uses the FilterInfo label, so in logs a V2 entry reads the same as a V1 one.
      return "FilterInfo(filterIndex=$filterIndex, filterParams=$filterParams)"
    }
  }

  /**
   * Holds a defaultValue and an ordered list of MixedParam entries; equality compares that list
   * element by element through MixedParam.equals.
   */
  class MixedConfig(
    val effectId: String,
    val defaultValue: Float,
    val mixedParams: ArrayList<MixedParam>) {
    var renderId: String = ""

    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is MixedConfig) return false

      if (renderId != other.renderId) return false
      if (effectId != other.effectId) return false
      if (defaultValue != other.defaultValue) return false
      if (mixedParams != other.mixedParams) return false

      return true
    }

    override fun hashCode(): Int {
      var result = renderId.hashCode()
      result = 31 * result + effectId.hashCode()
      result = 31 * result + defaultValue.hashCode()
      result = 31 * result + mixedParams.hashCode()
      return result
    }

    override fun toString(): String {
      return "MixedConfig(renderId=$renderId, " +
              "effectId=$effectId, " +
              "defaultValue=$defaultValue, " +
              "mixedParams=$mixedParams)"
    }
  }

  /**
   * MixedParam解析出来的数据结构
   */
  class MixedParam(
    val filterIndex: Int, //filter的id
    val paramName: String, //paramName名
    val defValue: Float, //默认值
    val maxValue: Float, //最大值
    val minValue: Float //最小值
  ) {
    /**
     * def is outside equals and hashCode but shown by toString, so two params that differ only in
     * def compare equal yet print differently.
     */
    var def: Float = 0.0f
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is MixedParam) return false

      if (filterIndex != other.filterIndex) return false
      if (paramName != other.paramName) return false
      if (defValue != other.defValue) return false
      if (maxValue != other.maxValue) return false
      if (minValue != other.minValue) return false

      return true
    }

    override fun hashCode(): Int {
      var result = filterIndex
      result = 31 * result + paramName.hashCode()
      result = 31 * result + defValue.hashCode()
      result = 31 * result + maxValue.hashCode()
      result = 31 * result + minValue.hashCode()
      return result
    }

    override fun toString(): String {
      return "MixedParam(filterIndex=$filterIndex, paramName='$paramName', defValue=$defValue, " +
              "maxValue=$maxValue, minValue=$minValue, def=$def)"
    }

  }

  /**
   * value, paramValue and renderId are mutable and all feed equals and hashCode, so changing a
   * parameter's value also changes its hash.
   */
  class ParamInfo(val effectId: String,
                  val filterIndex: Int,
                  val name: String,
                  var value: Float,
                  val delta: Float,
                  val min: Float,
                  val max: Float) {
    var paramValue: ParamValue? = null
    var renderId: String = ""

    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is ParamInfo) return false

      if (renderId != other.renderId) return false
      if (effectId != other.effectId) return false
      if (filterIndex != other.filterIndex) return false
      if (name != other.name) return false
      if (value != other.value) return false
      if (delta != other.delta) return false
      if (min != other.min) return false
      if (max != other.max) return false
      if (paramValue != other.paramValue) return false

      return true
    }

    override fun hashCode(): Int {
      var result = renderId.hashCode()
      result = 31 * result + effectId.hashCode()
      result = 31 * result + filterIndex
      result = 31 * result + name.hashCode()
      result = 31 * result + value.hashCode()
      result = 31 * result + delta.hashCode()
      result = 31 * result + min.hashCode()
      result = 31 * result + max.hashCode()
      result = 31 * result + (paramValue?.hashCode() ?: 0)
      return result
    }

    override fun toString(): String {
      // Labels are shortened to val and del, and filterIndex is left out of the output.
      return "ParamInfo(name=$name, val=$value, del=$delta, min=$min, max=$max, " +
              "paramValue=$paramValue, effectId=$effectId, renderId=$renderId)"
    }


  }

  /**
   * Tags the kind of object held in ParamValue.value; nothing in this file checks that the value
   * matches its tag.
   */
  enum class ValueType{
    Float,
    String,
    Color,
    Bool,
    UnKnow
  }

  /**
   * value is untyped, so equality rests on the runtime object's own equals, and a Float and a
   * String holding similar content never match.
   */
  class ParamValue(val type:ValueType, val value:Any?){
    override fun toString(): String {
      // delVal, minValue and maxValue always print as null; the class has no such fields.
      return "ParamValue(type=$type, value=$value, delVal=${null}, minValue=${null}, maxValue=${null})"
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ParamValue) return false

      if (type != other.type) return false
      if (value != other.value) return false

      return true
    }

    /**
     * Only type and value vary. Each null term adds 0, so the result is 31^3 times the two-field
     * hash: with type hash t and a null value it is 29791 * (31 * t), wrapping on Int overflow.
     * Enum hashCode is identity-based on the JVM, so the result can differ between process runs.
     */
    override fun hashCode(): Int {
      var result = type.hashCode()
      result = 31 * result + (value?.hashCode() ?: 0)
      result = 31 * result + (null?.hashCode() ?: 0)
      result = 31 * result + (null?.hashCode() ?: 0)
      result = 31 * result + (null?.hashCode() ?: 0)
      return result
    }

  }

  /**
   * paramType is a plain Int kept apart from ValueType, and value is untyped and set after
   * construction.
   */
  class ColorParamInfo(
    val effectId: String,
    val filterIndex: Int,
    val name: String,
    val paramType: Int) {
    /**
     * A public val fixed at its initial value, so it never separates two ColorParamInfo in equals
     * or hashCode.
     */
    val renderId: String = ""
    /**
     * Mutable and part of equals and hashCode, so assigning a color value changes the object's
     * hash.
     */
    var value: Any? = null
    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is ColorParamInfo) return false

      if (renderId != other.renderId) return false
      if (effectId != other.effectId) return false
      if (filterIndex != other.filterIndex) return false
      if (name != other.name) return false
      if (paramType != other.paramType) return false
      if (value != other.value) return false
      return true
    }

    override fun hashCode(): Int {
      var result = renderId.hashCode()
      result = 31 * result + effectId.hashCode()
      result = 31 * result + filterIndex
      result = 31 * result + name.hashCode()
      result = 31 * result + paramType
      result = 31 * result + (value?.hashCode() ?: 0)
      return result
    }

    override fun toString(): String {
      return "ColorParamInfo(name=$name, effectId=$effectId, renderId=$renderId " +
              "paramType=$paramType value=$value)"
    }
  }

}

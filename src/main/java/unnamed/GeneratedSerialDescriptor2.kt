/*
 * Describes a serializable type as a fixed number of named elements, filled in order by
 * addElement, with a per-element optional flag and annotations. Names resolve to indexes only
 * after every slot is filled. Child descriptors come lazily from the optional
 * ChildSerializersProvider, and both the cached hash and equals depend on them. Callers must add
 * exactly elementCount elements before name lookups work.
 */
package unnamed

@PublishedApi
internal open class GeneratedSerialDescriptor2(
  @JvmField val serialName: String,
  @JvmField val typeParameters: ChildSerializersProvider?,
  @JvmField val elementCount: Int
) : zb4, KeySource {
  /**
   * Starts at -1 so that the first addElement writes slot 0.
   */
  @JvmField
  var currentIndex: Int = -1

  @JvmField
  val elementNames: Array<String> = Array(elementCount) { "[UNINITIALIZED]" }

  @JvmField
  val elementAnnotations: Array<List<Annotation>?> = arrayOfNulls(elementCount)

  @JvmField
  val elementOptional: BooleanArray = BooleanArray(elementCount)

  @JvmField
  var indexByName: Map<String, Int> = emptyMap()

  /**
   * PUBLICATION mode lets racing threads compute the array more than once, but all of them see one
   * published result. A null provider yields an empty array.
   */
  @JvmField
  val childDescriptors: Lazy<Array<zi2<*>>> =
    lazy(LazyThreadSafetyMode.PUBLICATION) {
      typeParameters?.childSerializers() ?: emptyArray()
    }

  @JvmField
  val typeParameterDescriptors: Lazy<Array<zb4>> =
    lazy(LazyThreadSafetyMode.PUBLICATION) {
      (typeParameters?.typeParametersSerializers() ?: emptyArray()).map { serializer -> serializer.a() }.toTypedArray()
    }

  @JvmField
  val hashCodeValue: Lazy<Int> =
    lazy(LazyThreadSafetyMode.PUBLICATION) {
      GeneratedSerialDescriptor2.hashCodeImpl(
        typeParameterDescriptors.value
      )
    }

  final override fun i(index: Int): Boolean {
    return this.elementOptional[index]
  }

  fun addElement(name: String, isOptional: Boolean) {
    val index = this.currentIndex + 1
    this.currentIndex = index
    this.elementNames[index] = name
    this.elementOptional[index] = isOptional
    this.elementAnnotations[index] = null
    // Once the last element is added, build the name-to-index lookup
    if (index == this.elementCount - 1) {
      // With elementCount 2, adding a and then b fills slots 0 and 1 and builds {a=0, b=1}. A
      // repeated name keeps its last position, and adding past elementCount throws on the array
      // write.
      val map = HashMap<String, Int>()
      for (position in elementNames.indices) {
        map[elementNames[position]] = position
      }

      this.indexByName = map
    }
  }

  final override fun e(index: Int): String {
    return this.elementNames[index]
  }

  final override fun d(): Int {
    return this.elementCount
  }

  final override fun c(name: String): Int {
    // Unknown names resolve to -3, and so does every name until the last element has been added.
    return this.indexByName[name] ?: -3
  }

  final override fun keys(): Set<String> {
    return indexByName.keys
  }

  override val kind: lc4
    get() {
      return SessionState.Idle
    }

  final override val annotations: List<Annotation>
    get() {
      return emptyList()
    }

  final override fun h(): String {
    return this.serialName
  }

  final override fun f(index: Int): List<Annotation> {
    return this.elementAnnotations[index] ?: emptyList()
  }

  /**
   * Indexes the child serializers, one per element.
   */
  override fun g(index: Int): zb4 {
    return this.childDescriptors.value[index].a()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is GeneratedSerialDescriptor2) {
      return false
    }
    if (this.serialName != other.h()) {
      return false
    }
    if (!this.typeParameterDescriptors.value.contentEquals(
        other.typeParameterDescriptors.value
      )
    ) {
      return false
    }
    if (this.elementCount != other.d()) {
      return false
    }

    // Elements match when their child descriptors agree on name and kind; element names themselves
    // are not compared.
    val elementCount = this.elementCount
    for (index in 0 until elementCount) {
      if (this.g(index).h() != other.g(index).h() ||
        this.g(index).kind != other.g(index).kind
      ) {
        return false
      }
    }
    return true
  }

  override fun hashCode(): Int {
    return this.hashCodeValue.value
  }

  override fun toString(): String {
    return SignatureUtils.toSignatureString(this)
  }

  private companion object {
    /**
     * Mixes only the names of the type-parameter descriptors, starting from 17. One parameter with
     * name hash h gives 17*31+h = 527+h.
     */
    private fun hashCodeImpl(typeParams: Array<zb4>): Int {
      var acc = 17
      for (descriptor in typeParams) {
        acc = acc * 31 + descriptor.h().hashCode()
      }
      return acc
    }
  }
}

/*
 * Turns a grammar tree into a regex by recursing over its nodes, returning for each a RegexPart
 * with the pattern and the number of capturing groups it used. The index argument is the next free
 * group number. Concatenations advance it by each child's group count, and group nodes record
 * their index in the map under the null key.
 */
package unnamed

/**
 * Provides converters from a simple grammar to a regex.
 * See [toRegexPart] for more info on conversions.
 */
object RegexBuilder {
    /**
     * Converts a grammar element to a [RegexPart] object.
     *
     * @param element grammar element to be converted to a regex
     * @param map capturing group indices collected for group nodes
     * @param index index of first free capturing group
     * @param isNested set to true if the element is converted as part of another element
     */
    fun toRegexPart(
        element: ParentAdapter?,
        map: LinkedHashMap<Any?, ArrayList<Int>>,
        index: Int,
        isNested: Boolean
    ): RegexPart? {
        return when (element) {
            is StringPayloadEvent -> RegexPart(Regex.escape(element.value))
            is PlaceholderBase -> RegexPart("\\d")
            is GroupNode -> {
                val regexPart = toRegexPartWithDefaults(null, map, index + 1)!!
                // The null key collects every group node's index and is created on first use. The
                // group takes index itself, and its contents are numbered from index + 1.
                if (!map.containsKey(null)) map[null] = ArrayList()
                val groupIndex = index
                val indices = map[null]
                indices!!.add(groupIndex)

                RegexPart(regexPart.regex, regexPart.groupCount, true)
            }
            is ConcatNode -> {
                val builder = StringBuilder()
                // A nested concatenation starts one past index. Inside the lambda below, index is
                // the part position and shadows the parameter.
                var counter = if (isNested) index + 1 else index

                element.parts.forEachIndexed { index, composite ->
                    val part = toRegexPart(composite, map, counter, true)
                    val part2 = part!!
                    if (index != 0) {
                        // Parts are joined directly, with "|" only between the parts of an
                        // AlternationNode.
                        if (element is AlternationNode) {
                            builder.append("|")
                        }
                    }
                    builder.append(part2.regex)
                    counter = counter + part2.groupCount
                }

                // Here index is the parameter again. For example, nested at 3 with two one-group
                // parts: counter runs 4 to 6, groupCount is 3, and 2 is reported.
                val groupCount = counter - index
                val nestedGroupCount = if (isNested) groupCount - 1 else groupCount
                RegexPart(
                    builder.toString(),
                    nestedGroupCount,
                    isNested
                )
            }
            is ResultProvider -> {
                // Picks the quantifier by subtype, ?, * or +. Any other ResultProvider throws
                // IllegalStateException.
                val suffix = when (element) {
                    is NullCapabilityStub -> "?"
                    is FallbackNode -> "*"
                    is OneOrMoreWrapper -> "+"
                    else -> throw IllegalStateException("Unsupported simple grammar element: $element")
                }
                // The child is converted as nested and its group count is passed through
                // unchanged.
                val part = toRegexPart(element.provideResult(), map, index, true)!!
                RegexPart("${part.regex}$suffix", part.groupCount)
            }
            is FallbackAdapter -> RegexPart("[" + Regex.escape(null!!) + "]")
            is CharPair -> {
                // Builds a character class from first to second, with neither bound escaped.
                RegexPart("[${element.first}-${element.second}]")
            }
            else -> throw IllegalStateException("Unsupported grammar element: $element")
        }
    }

    /**
     * Helper function to call [toRegexPart] with a default for the index parameter
     * and without nesting.
     */
    fun toRegexPartWithDefaults(
        alternation: AlternationNode?, map: LinkedHashMap<Any?, ArrayList<Int>>, index: Int = 1
    ) = toRegexPart(alternation, map, index, isNested = false)
}

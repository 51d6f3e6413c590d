/*
 * Holds a compiled Regex as a TextMatcher; the class body declares nothing further.
 */
package unnamed

import java.util.LinkedHashMap

import kotlin.text.Regex

internal class RegexTextMatcher(
    val pattern: Regex,
    groups: LinkedHashMap<String, String>,
) : TextMatcher {
}

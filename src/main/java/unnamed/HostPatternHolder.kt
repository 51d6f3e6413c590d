/*
 * Holds one shared RegexParser for host addresses, built from grammar combinators rather than from
 * a hand-written pattern.
 */
package unnamed

internal class HostPatternHolder {
    companion object {

        // 以 "." 分隔的四组数字，或以方括号包围的十六进制数字与冒号
        @JvmField
        val ipAddressParser: RegexParser = run {
            val firstPart = Grammars.then(OneOrMoreGrammar(DigitGrammar()), StringGrammar("."))
            val secondPart = Grammars.then(Grammars.then(firstPart, OneOrMoreGrammar(DigitGrammar())), StringGrammar("."))
            val thirdPart = Grammars.then(Grammars.then(secondPart, OneOrMoreGrammar(DigitGrammar())), StringGrammar("."))
            val dottedAddress = Grammars.then(thirdPart, OneOrMoreGrammar(DigitGrammar()))
            // Accepts hex digits in either case or a colon; one or more of these between brackets
            // match "[fe80::1]".
            val hexOrColon = Grammars.or(
                Grammars.or(Grammars.or(DigitGrammar(), RangeGrammar('A', 'F')), RangeGrammar('a', 'f')),
                StringGrammar(":")
            )
            val bracketedAddress = Grammars.then(
                Grammars.then(StringGrammar("["), OneOrMoreGrammar(hexOrColon)),
                StringGrammar("]")
            )
            val address = Grammars.or(dottedAddress, bracketedAddress)
            val groups = LinkedHashMap<String, List<Int>>()
            // build fills groups with the capture groups of the generated pattern, and the parser
            // keeps that map beside the compiled Regex.
            val pattern = RegexBuilder.build(address, groups, 0, 6).regex
            RegexParser(Regex(pattern), groups)
        }

    }
}

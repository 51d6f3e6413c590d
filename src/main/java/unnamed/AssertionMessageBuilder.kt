/*
 * Formats an assertion failure, for example ("a digit", "x") gives "Expected a digit, but had 'x'
 * instead".
 */
package unnamed

/**
 * Composes the "Expected …, but had '…' instead" message from the expected
 * and the actual text.
 */
class AssertionMessageBuilder : (String, String) -> String {
    override fun invoke(expected: String, actual: String): String =
        "Expected $expected, but had '$actual' instead"
}

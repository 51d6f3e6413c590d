/*
 * A text matcher; RegexTextMatcher implements it and it declares no members.
 */
package unnamed

interface TextMatcher

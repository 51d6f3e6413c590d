/*
 * Pairs a response value with the type information expected for it.
 */
package unnamed

@Suppress("KDocMissingDocumentation")
public data class HttpResponseContainer(
    public val expectedType: TypeInfo,
    public val response: Any
)

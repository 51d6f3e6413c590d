/*
 * Defines one top-level AttributeKey named BodyTypeAttributeKey, holding TypeInfo values, built
 * once when the file's top-level properties initialize.
 */
package unnamed

import kotlin.reflect.typeOf

public val bodyTypeAttributeKey: AttributeKey<TypeInfo> =
    AttributeKey(
        "BodyTypeAttributeKey",
        TypeInfo(
            TypeInfo::class,
            // Falls back to no KType when typeOf fails
            try {
                typeOf<TypeInfo>()
            } catch (e: Throwable) {
                null
            }
        )
    )

/*
 * Builds a JSON format by seeding a settings builder from the Default instance, running the
 * caller's block on that builder, and then assembling the final settings. The block can change
 * only the builder's fields. Indent, class discriminator, discriminator mode, explicit nulls and
 * the module always come from Default.
 */
package unnamed

public fun JsonFactory(builderAction: JsonSettingsBuilder.() -> Unit): JsonFormat {
    val default = JsonFormat.Default
    // Only these six builder fields can be overridden by the caller's block.
    val builder = JsonSettingsBuilder().apply {
        useArrayPolymorphism = default.settings.useArrayPolymorphism
        isLenient = default.settings.isLenient
        ignoreUnknownKeys = default.settings.ignoreUnknownKeys
        coerceInputValues = default.settings.coerceInputValues
        allowSpecialFloatingPointValues = default.settings.allowSpecialFloatingPointValues
        allowTrailingComma = default.settings.allowTrailingComma
    }
    val prettyPrintIndent = default.settings.prettyPrintIndent
    val classDiscriminator = default.settings.classDiscriminator
    val classDiscriminatorMode = default.settings.classDiscriminatorMode
    val explicitNulls = default.settings.explicitNulls
    val module = default.serializersModule
    builder.builderAction()
    require(prettyPrintIndent == "    ") { "Indent should not be specified when default printing mode is used" }
    // JsonSettings takes its arguments by position, so this order must match its constructor.
    val conf = JsonSettings(
        builder.useArrayPolymorphism,
        builder.ignoreUnknownKeys,
        builder.coerceInputValues,
        builder.allowSpecialFloatingPointValues,
        builder.isLenient,
        prettyPrintIndent,
        classDiscriminator,
        builder.allowTrailingComma,
        explicitNulls,
        classDiscriminatorMode,
    )
    return EffectBinder(conf, module).apply {
        // A module other than the empty one is handed a DiscriminatorConfig built from the final
        // settings; the empty module skips this step.
        if (module != EmptySerializersModule) {
            module.accept(DiscriminatorConfig(conf))
        }
    }
}

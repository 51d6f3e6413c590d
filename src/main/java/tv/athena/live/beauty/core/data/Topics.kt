/*
 * Names of the skin topics whose effects the default config manager prepares besides "Opacity".
 */
package tv.athena.live.beauty.core.data

object Topics {
    const val ColorAdjust = "ColorAdjust"
    const val Tooth = "Tooth"
}

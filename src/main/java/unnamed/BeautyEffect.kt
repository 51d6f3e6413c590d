/*
 * Models the beauty effects a user can pick as a sealed family: a plain effect, plus an extended
 * group that holds makeup effects and combined filter-plus-makeup effects. Each effect carries an
 * intensity value mirrored into two state flows. latestValue receives every update, while
 * displayValue follows only until it has been set apart. Each effect also carries a time that is
 * set on construction and reset by updateTimestamp, and the reporting code sends it when an effect
 * is cancelled. Because these are data classes, equality and hashing use only the constructor
 * fields, never the mutable value, time or flows.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

sealed interface BeautyEffect {
    val effectId: Int
    val name: String
    fun updateTimestamp()

    data class CommonEffect(
        override val effectId: Int,
        override val name: String,
        /**
         * 滤镜的资源文件
         */
        val filterEffectFile: EffectFile
    ) : BeautyEffect{
        var timestamp: Long = System.currentTimeMillis()
            private set
        override fun updateTimestamp() {
            timestamp = System.currentTimeMillis()
        }

        var overrideValue: Float? = null
        var value: Float = 0.6f
            private set
        // Sets value only after the comparison, so displayValue is checked against the old value.
        // With value 0.6 and displayValue 0.6, updateValue(0.8) moves both to 0.8. If displayValue
        // had been set to 0.3, it stays 0.3 while latestValue becomes 0.8.
        fun updateValue(v: Float) {
            // 没有覆盖值且显示值仍跟随旧值时，同步更新显示值
            if (overrideValue == null) {
                if (displayValue.value == value) {
                    displayValue.value = v
                }
            }
            value = v
            latestValue.value = v
        }

        // Both flows start at the initial value because value is declared and set before them.
        val displayValue: MutableStateFlow<Float> = MutableStateFlow(value)
        val latestValue: MutableStateFlow<Float> = MutableStateFlow(value)
    }

    sealed interface ExtendedEffect : BeautyEffect {
        data class MakeUpEffectList(
            override val effectId: Int,
            override val name: String,
            val effectFileList: List<EffectFile>
        ) : ExtendedEffect{
            var overrideValue: Float? = null
            var value: Float = 0.5f
                private set
            var timestamp: Long = System.currentTimeMillis()
                private set
            override fun updateTimestamp() {
                timestamp = System.currentTimeMillis()
            }

            /**
             * Follows the same rule as CommonEffect.updateValue, starting from 0.5.
             */
            fun updateValue(v: Float) {
                // 没有覆盖值且显示值仍跟随旧值时，同步更新显示值
                if (overrideValue == null) {
                    if (displayValue.value == value) {
                        displayValue.value = v
                    }
                }
                value = v
                latestValue.value = v
            }

            val displayValue: MutableStateFlow<Float> = MutableStateFlow(value)
            val latestValue: MutableStateFlow<Float> = MutableStateFlow(value)
        }

        data class FilterUpEffect(
            override val effectId: Int,
            override val name: String,
            /**
             * 滤镜的资源文件
             */
            val filterEffectFile: EffectFile,
            /**
             * 美妆的资源文件
             */
            val makeUpEffectFile: EffectFile
        ) : ExtendedEffect {
            var overrideValue: Float? = null
            var secondaryOverride: Float? = null
            var lastUpdateTime: Long = System.currentTimeMillis()
                private set
            override fun updateTimestamp() {
                lastUpdateTime = System.currentTimeMillis()
            }

            var value: Float = 0.6f
                private set
            /**
             * Seeds defaultValueFlow and secondaryDefaultValueFlow at 0.5; later assignments to
             * defaultValue reach neither flow.
             */
            var defaultValue = 0.5f
            val displayValue: MutableStateFlow<Float> = MutableStateFlow(value)
            val defaultValueFlow: MutableStateFlow<Float> = MutableStateFlow(defaultValue)

            fun updateValue(v: Float) {
                // 没有覆盖值且显示值仍跟随旧值时，同步更新显示值
                if (overrideValue == null) {
                    if (displayValue.value == value) {
                        displayValue.value = v
                    }
                }
                value = v
                latestValue.value = v
            }

            val latestValue: MutableStateFlow<Float> = MutableStateFlow(value)
            val secondaryDefaultValueFlow: MutableStateFlow<Float> = MutableStateFlow(defaultValue)
        }
    }
}

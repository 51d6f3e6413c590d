/*
 * Blends the calibration and color matrices of two reference illuminants by a factor taken from
 * inverse color temperature. From the blend it derives as-shot neutral gains and a forward color
 * matrix for a requested kelvin. solveMatrices and computeDeviation both multiply the blended
 * calibration matrix by the blended color matrix and apply the result to the vector (x, 1, y) from
 * CctChromaticity. Without rawCalibrated, the results are null or positive infinity.
 */
package unnamed

/** 根据两档参考光源在逆色温轴上插值，计算白平衡增益和颜色矩阵。 */
class ColorCalibrationInterpolator(
    val lowReference: CameraReferenceIlluminant?,
    val highReference: CameraReferenceIlluminant?,
) {
    /** RAW 标定和两档参考元数据同时有效才允许执行插值计算。 */
    val rawCalibrated: Boolean = lowReference?.isValid == true &&
        highReference?.isValid == true &&
        lowReference.kelvin != highReference.kelvin
    /**
     * Cached as flat arrays only when rawCalibrated; computeDeviation returns infinity when any of
     * them is null.
     */
    val lowPrimaryValues = lowReference.takeIf { rawCalibrated }?.calibrationMatrix?.toFloatArray()
    val highPrimaryValues = highReference.takeIf { rawCalibrated }?.calibrationMatrix?.toFloatArray()
    val lowSecondaryValues = lowReference.takeIf { rawCalibrated }?.colorMatrix?.toFloatArray()
    val highSecondaryValues = highReference.takeIf { rawCalibrated }?.colorMatrix?.toFloatArray()

    /** 构造两档参考及校准状态信息。 */
    fun describe(): CameraWhiteBalanceCalibrationInfo =
        CameraWhiteBalanceCalibrationInfo(
            rawCalibrated = rawCalibrated,
            lowReference = lowReference?.let { ReferenceIlluminantInfo(it.exifLightSource, it.kelvin, it.colorMatrix) },
            highReference = highReference?.let { ReferenceIlluminantInfo(it.exifLightSource, it.kelvin, it.colorMatrix) },
            managedKelvinRange = (2000f..10000f).takeIf { rawCalibrated },
            unavailableReason = when {
                lowReference == null -> "缺少第一档参考光源或 RAW 标定矩阵"
                highReference == null -> "缺少第二档参考光源或 RAW 标定矩阵"
                !lowReference.isValid || !highReference.isValid -> "RAW 标定矩阵缺失、非有限或不可逆"
                lowReference.kelvin == highReference.kelvin -> "两档参考光源色温相同"
                else -> null
            },
        )

    /** 在采样两档参考的逆色温轴上映射目标色温，并夹紧到合法范围。 */
    fun interpolationFactor(kelvin: Float): Float {
        // Both references must exist with different kelvins, or the denominator is zero. With low
        // 2000, high 8000 and target 4000, the factor is (0.00025 − 0.000125) / (0.0005 −
        // 0.000125) = 1/3. Targets at or beyond the low reference clamp to 1.
        val low = lowReference!!
        val high = highReference!!
        return ((1f / kelvin - 1f / high.kelvin) / (1f / low.kelvin - 1f / high.kelvin)).coerceIn(0f, 1f)
    }

    /**
     * 由 RAW 标定结果求解合法色温增益，并把目标和中性灰都归一化为 G=1。
     * 最后对结果矩阵求逆验证。
     */
    fun solveMatrices(kelvin: Float): ColorCalibrationResult? {
        if (!kelvin.isFinite() || kelvin !in 2000f..10000f) return null
        val primary = if (rawCalibrated) {
            val a = lowReference!!
            val b = highReference!!
            val factor = interpolationFactor(kelvin)
            multiplyMatrices(
                blendLists(factor, a.calibrationMatrix, b.calibrationMatrix),
                blendLists(factor, a.colorMatrix, b.colorMatrix),
            )
        } else {
            null
        } ?: return null
        val inverseRaw = invertMatrix(primary) ?: return null
        val target = CctChromaticity.cctToChromaticity(kelvin)
        val targetRgb = listOf(target.x, 1f, target.y)
        // Camera response to the target white; a non-finite or non-positive gain rejects the
        // kelvin.
        val gains = multiplyMatrixVector(primary, targetRgb)
        if (gains.any { !it.isFinite() || it <= 0f }) return null
        val gGain = gains[1]
        // Normalises green to 1: gains (0.5, 1.0, 0.8) give a neutral of (2.0, 1.0, 1.25). Any
        // channel outside 1..3 rejects the kelvin.
        val asShotNeutral = gains.map { gGain / it }
        if (asShotNeutral.any { it !in 1f..3f }) return null
        val whiteBalance = D65WhitePoint
        val sourceResponse = multiplyMatrixVector(SrgbToXyzMatrix, targetRgb)
        val referenceResponse = multiplyMatrixVector(SrgbToXyzMatrix, whiteBalance)
        if (sourceResponse.any { it <= 0f }) return null
        val inverseSrgb = invertMatrix(SrgbToXyzMatrix)!!
        // Scales each channel by reference response over source response, with D65WhitePoint as
        // the reference, between SrgbToXyzMatrix and its inverse.
        val chromaticAdaptation = multiplyMatrices(
            multiplyMatrices(inverseSrgb, diagonalMatrix((0 until 3).map { index -> referenceResponse[index] / sourceResponse[index] })),
            SrgbToXyzMatrix,
        )
        val resultMatrix = multiplyMatrices(XyzToSrgbMatrix, chromaticAdaptation)
        // The product is XyzToSrgb · adaptation · inverseRaw · diag(1/neutral); only its
        // invertibility is tested, and the inverse is discarded.
        val forwardMatrix = multiplyMatrices(
            resultMatrix,
            multiplyMatrices(inverseRaw, diagonalMatrix(asShotNeutral.map { 1f / it })),
        )
        invertMatrix(forwardMatrix) ?: return null
        return ColorCalibrationResult(
            colorMatrix = forwardMatrix,
            asShotNeutral = listOf(asShotNeutral[0], asShotNeutral[1], asShotNeutral[1], asShotNeutral[2]),
            kelvin = kelvin,
        )
    }

    companion object {
        @JvmStatic
        fun blendLists(f: Float, a: List<Float>, b: List<Float>): ArrayList<Float> =
            (0 until 9).mapTo(ArrayList(9)) { a[it] * f + b[it] * (1f - f) }

        @JvmStatic
        fun computeDeviation(
            solver: ColorCalibrationInterpolator,
            values: FloatArray,
            deltaU: Float,
            deltaV: Float,
            kelvin: Float,
        ): Float {
            // values is the caller's scratch buffer of at least 21 floats and is overwritten: 0–8
            // hold the blended calibration matrix, 9–17 the blended color matrix, and 18–20 the
            // response.
            val a = solver.lowPrimaryValues ?: return Float.POSITIVE_INFINITY
            val b = solver.highPrimaryValues ?: return Float.POSITIVE_INFINITY
            val c = solver.lowSecondaryValues ?: return Float.POSITIVE_INFINITY
            val d = solver.highSecondaryValues ?: return Float.POSITIVE_INFINITY
            val f = solver.interpolationFactor(kelvin)
            kotlin.repeat(9) {
                values[it] = a[it] * f + b[it] * (1f - f)
                values[it + 9] = c[it] * f + d[it] * (1f - f)
            }
            val chromaticity = CctChromaticity.cctToChromaticity(kelvin)
            val xChroma = chromaticity.x
            val yChroma = chromaticity.y
            for (row in 0..2) {
                // cIndex/3 equals row and cIndex%3 equals col, so this row equals the gains that
                // solveMatrices computes for the same kelvin.
                values[row + 18] = (0..2).sumOf { col ->
                    val cIndex = row * 3 + col
                    val row2 = (cIndex / 3) * 3
                    val col2 = cIndex % 3
                    val product = (0..2).sumOf { k ->
                        (values[row2 + k] * values[9 + k * 3 + col2]).toDouble()
                    }.toFloat()
                    (product * when (col) {
                        0 -> xChroma
                        1 -> 1f
                        else -> yChroma
                    }).toDouble()
                }.toFloat()
            }
            val responseRed = values[18]
            val responseGreen = values[19]
            val responseBlue = values[20]
            if (!responseRed.isFinite() || responseRed <= 0f ||
                !responseGreen.isFinite() || responseGreen <= 0f ||
                !responseBlue.isFinite() || responseBlue <= 0f
            ) {
                return Float.POSITIVE_INFINITY
            }
            // Sum of squared log errors of R/G against deltaU and B/G against deltaV. It is zero
            // on an exact match; R/G at twice deltaU adds (ln 2)² ≈ 0.48. Both deltas must be
            // positive for a finite result.
            val residualU = kotlin.math.ln((responseRed / responseGreen / deltaU).toDouble()).toFloat()
            val residualV = kotlin.math.ln((responseBlue / responseGreen / deltaV).toDouble()).toFloat()
            return residualU * residualU + residualV * residualV
        }
    }

    class CctChromaticity {
        companion object {
            @JvmStatic
            fun cctToChromaticity(kelvin: Float): Chromaticity {
                // Clamps to 1667..25000 K. u is a piecewise cubic in 1/T split at 4000 K, and v is
                // a piecewise cubic in u split at 2222 K and 4000 K.
                val t = kelvin.coerceIn(1667f, 25000f)
                val t2 = t * t
                val t3 = t2 * t
                val u = when {
                    t <= 4000f -> 877.6956f / t + (-2.661239E8f / t3 - 234358.9f / t2) + 0.17991f
                    else -> 222.6347f / t + (2.107038E6f / t2 + -3.0258468E9f / t3) + 0.24039f
                }
                val u2 = u * u
                val u3 = u2 * u
                val v = when {
                    t <= 2222f -> 2.1855583f * u + (u3 * -1.1063814f - u2 * 1.3481102f) - 0.20219684f
                    t <= 4000f -> 2.09137f * u + (u3 * -0.9549476f - u2 * 1.3741859f) - 0.16748866f
                    else -> 3.7511299f * u + (u3 * 3.081758f - u2 * 5.873387f) - 0.37001482f
                }
                // Returns (u/v, (1−u−v)/v), so the middle entry of the (x, 1, y) vector that
                // callers build is 1.
                return Chromaticity(u / v, (1f - u - v) / v)
            }
        }
    }
}

/** A point on the chromaticity plane, as CctChromaticity gives it for a colour temperature. */
data class Chromaticity(val x: Float, val y: Float)

/** What solveMatrices finds for a kelvin: the forward colour matrix and the as-shot neutral. */
data class ColorCalibrationResult(
    val colorMatrix: List<Float>,
    val asShotNeutral: List<Float>,
    val kelvin: Float,
)

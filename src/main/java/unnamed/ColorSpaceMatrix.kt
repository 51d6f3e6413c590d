/*
 * Provides small 3x3 matrix helpers for colour conversion, all working on row-major lists of nine
 * numbers, plus constant matrices and a white point. Outputs of diagonalMatrix, invertMatrix and
 * multiplyMatrices can feed one another and finally multiplyMatrixVector, which transforms a
 * three-component colour.
 */
package unnamed

import kotlin.math.abs

val D65WhitePoint = listOf(0.95047f, 1.0f, 1.08883f)

/**
 * XYZ to sRGB conversion matrix (row-major)
 * Result = XyzToSrgbMatrix * xyz
 */
val XyzToSrgbMatrix = listOf(
    3.2404542f, -1.5371385f, -0.4985314f, // R
    -0.9692660f, 1.8760108f, 0.0415560f, // G
    0.0556434f, -0.2040259f, 1.0572252f  // B
)

/**
 * 3x3 conversion matrix (row-major)
 */
val SrgbToXyzMatrix = listOf(
    0.8951f, 0.2664f, -0.1614f,
    -0.7502f, 1.7135f, 0.0367f,
    0.0389f, -0.0685f, 1.0296f
)

private val MAX_VALUE_FLOAT = Float.MAX_VALUE

/**
 * Generate diagonal matrix from RGB scale factors
 * Result = diag([scale.r, scale.g, scale.b])
 */
fun diagonalMatrix(scale: List<Float>): List<Float> {
    // Reads only the first three entries of scale, so a list with fewer than three entries throws
    // IndexOutOfBoundsException.
    return listOf(
        scale[0], 0f, 0f,
        0f, scale[1], 0f,
        0f, 0f, scale[2]
    )
}

/**
 * Invert 3x3 matrix (row-major)
 * Input order: [m00, m01, m02, m10, m11, m12, m20, m21, m22]
 */
fun invertMatrix(m: List<Number>): ArrayList<Float>? {
    if (m.size != 9) return null

    // Check for invalid values (NaN or infinite)
    for (v in m) {
        // The negated comparison rejects NaN as well as infinity, because any comparison with NaN
        // is false.
        if (!(abs(v.toFloat()) <= MAX_VALUE_FLOAT)) return null
    }

    val a = m[0].toFloat()
    val b = m[1].toFloat()
    val c = m[2].toFloat()
    val d = m[3].toFloat()
    val e = m[4].toFloat()
    val f = m[5].toFloat()
    val g = m[6].toFloat()
    val h = m[7].toFloat()
    val i = m[8].toFloat()

    val det = a * (e * i - f * h) - b * (d * i - f * g) + c * (d * h - e * g)

    // A near-singular matrix, with an absolute determinant under 1e-6, is rejected just like a
    // non-finite one.
    if (!(abs(det) <= MAX_VALUE_FLOAT) || abs(det) < 1e-6f) return null

    // This is the adjugate divided by the determinant; for diag(2, 4, 5) the determinant is 40 and
    // the result is diag(0.5, 0.25, 0.2).
    val result = listOf(
        (e * i - f * h), (c * h - b * i), (b * f - c * e),
        (f * g - d * i), (a * i - c * g), (c * d - a * f),
        (d * h - e * g), (b * g - a * h), (a * e - b * d)
    ).mapTo(ArrayList(9)) { it / det }

    for (v in result) {
        if (!(abs(v) <= MAX_VALUE_FLOAT)) return null
    }
    return result
}

fun multiplyMatrices(A: List<Number>, B: List<Number>): ArrayList<Float> {
    val result = ArrayList<Float>(9)
    for (i in 0 until 9) {
        var sum = 0.0
        for (k in 0 until 3) {
            // Entry i sits at row i / 3 and column i % 3, so for i = 5 the loop sums A[3 + k] *
            // B[2 + 3k]. Each product is computed in float and then summed in double.
            val a = A[(i / 3) * 3 + k].toFloat()
            val b = B[(i % 3) + k * 3].toFloat()
            sum += (a * b).toDouble()
        }
        result.add(sum.toFloat())
    }
    return result
}

fun multiplyMatrixVector(M: List<Number>, v: List<Number>): ArrayList<Float> {
    val result = ArrayList<Float>(3)
    for (i in 0 until 3) {
        var sum = 0.0
        for (j in 0 until 3) {
            // Each result entry is row i of M dotted with v, so the identity matrix returns v
            // unchanged.
            val m = M[i * 3 + j].toFloat()
            val vj = v[j].toFloat()
            sum += (m * vj).toDouble()
        }
        result.add(sum.toFloat())
    }
    return result
}

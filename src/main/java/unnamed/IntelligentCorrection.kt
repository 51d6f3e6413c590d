/*
 * Immutable set of face measurements (mouth and eye ratios, center deviation, area ratio, and
 * roll, pitch and yaw angles) plus user parameters, a face data string and a mutable valid flag.
 * equals and hashCode are written out over the ten constructor fields, so instances compare by
 * content.
 */
package unnamed

import java.util.HashMap

class IntelligentCorrection(
    val mouthRatio: Double,
    val leftEyeRatio: Double,
    val rightEyeRation: Double,
    val faceCenterDeviate: Double,
    val faceAreaRatio: Double,
    val rollAngle: Double,
    val pitchAngle: Double,
    val yawAngle: Double,
    val userParams: HashMap<*, *>,
    val faceData: String
) {

    /*
    * valid = true 默认表示相机人脸数据有效
    * ->异常相机人像数据导致的反馈
    * */
    var valid: Boolean = true

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is IntelligentCorrection) return false

        if (mouthRatio.equals(other.mouthRatio).not()) return false
        if (leftEyeRatio.equals(other.leftEyeRatio).not()) return false
        if (rightEyeRation.equals(other.rightEyeRation).not()) return false
        if (faceCenterDeviate.equals(other.faceCenterDeviate).not()) return false
        if (faceAreaRatio.equals(other.faceAreaRatio).not()) return false
        if (rollAngle.equals(other.rollAngle).not()) return false
        if (pitchAngle.equals(other.pitchAngle).not()) return false
        if (yawAngle.equals(other.yawAngle).not()) return false
        // userParams is compared by map contents, not by identity.
        if (userParams.equals(other.userParams).not()) return false
        if (faceData.equals(other.faceData).not()) return false

        return true
    }

    /**
     * Folds the same fields in the same order as equals with factor 31, so equal objects hash
     * equally. Because userParams is mutable, changing its contents changes the hash.
     */
    override fun hashCode(): Int {
        var result = mouthRatio.hashCode()
        result = 31 * result + leftEyeRatio.hashCode()
        result = 31 * result + rightEyeRation.hashCode()
        result = 31 * result + faceCenterDeviate.hashCode()
        result = 31 * result + faceAreaRatio.hashCode()
        result = 31 * result + rollAngle.hashCode()
        result = 31 * result + pitchAngle.hashCode()
        result = 31 * result + yawAngle.hashCode()
        result = 31 * result + userParams.hashCode()
        result = 31 * result + faceData.hashCode()
        return result
    }

    override fun toString(): String {
        return "IntelligentCorrection(mouthRatio=$mouthRatio, leftEyeRatio=$leftEyeRatio, " +
                "rightEyeRation=$rightEyeRation, faceCenterDeviate=$faceCenterDeviate, faceAreaRatio=$faceAreaRatio," +
                " rollAngle=$rollAngle, pitchAngle=$pitchAngle, yawAngle=$yawAngle, userParams=$userParams, " +
                "faceData=$faceData)"
    }

}

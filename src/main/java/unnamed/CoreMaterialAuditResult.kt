/*
 * Carries the id of a pushed material audit result; toString always prints status 2.
 */
package unnamed

/**
 * 素材审核状态推送
 */
class CoreMaterialAuditResult(
    val materialId: String
    ) {

    override fun toString(): String {
        return "CoreMaterialAuditResultUnicast(materialId='$materialId', status=2)"
    }
}

/*
 * Holds an edit dialog's texts, and is Serializable so it fits in a Bundle.
 */
package tv.athena.live.beauty.ui.newui.effect.dialog

import java.io.Serializable

data class CommonEditDialogConfig(
    val title: String,
    val confirm: String,
    val cancel: String,
    val editHint: String = "",
    val editShow: String = ""
): Serializable {

}

/*
 * Shows a dialog with a fixed width, a transparent background, a title, one text field and confirm
 * and cancel actions, filled from a serialized config argument. The view is inflated in
 * onCreateView and filled in onViewCreated, and the window is sized in onStart once the dialog
 * exists. Cancel only dismisses; confirm hands a non-blank trimmed name back as a fragment result
 * (edit_request_key / bundle_key_edit_result) and then dismisses.
 */
package unnamed

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import tv.athena.live.beauty.ui.newui.effect.dialog.CommonEditDialogConfig
import tv.athena.live.beauty.R

class EditDialogFragment : DialogFragment() {

    val entries = LinkedHashMap<Any, Any>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_edit, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        entries.clear()
    }

    override fun onStart() {
        super.onStart()
        // Null when the fragment is not shown as a dialog, and then no window changes apply.
        val dialog = dialog
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            val params = attributes
            // 315 dp converted to pixels, with the height wrapping the content.
            params.width = DialogUtils.dpToPx(315f)
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = params
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument, or one that is not a config, gives null and keeps the layout's
        // default texts.
        val config = arguments?.getSerializable("arg_config") as? CommonEditDialogConfig

        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val etName = view.findViewById<EditText>(R.id.et_name)
        val btnConfirm = view.findViewById<Button>(R.id.btn_confirm)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)

        config?.let {
            tvTitle.text = it.title
            etName.hint = it.editHint
            etName.setText(it.editShow)
            btnConfirm.text = it.confirm
            tvCancel.text = it.cancel
        }

        // The field gets focus at once so typing can start.
        etName.requestFocus()
        btnConfirm.setOnClickListener {
            etName.clearFocus()
            // After trimming, input made only of spaces is empty: it is logged as invalid and the
            // dialog stays open. A valid name goes to the parent fragment manager as the
            // edit_request_key result (CommonDialogService listens there) under
            // bundle_key_edit_result, and the dialog then closes.
            val newName = etName.text.toString().trim()
            if (newName.isEmpty()) {
                BeautyLog.logError("CommonEditDialogFragment", "newName:$newName is invalid")
            } else {
                val bundle = Bundle()
                bundle.putString(RESULT_KEY_NAME, newName)
                parentFragmentManager.setFragmentResult(REQUEST_KEY, bundle)
                dismissAllowingStateLoss()
            }
        }
        tvCancel.setOnClickListener {
            dismiss()
        }
    }

    companion object {
        const val REQUEST_KEY = "edit_request_key"
        const val RESULT_KEY_NAME = "bundle_key_edit_result"
    }
}

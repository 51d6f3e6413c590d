/*
 * Sets up a bottom-anchored dialog for picking an area code, and declares the data class
 * describing one area-code entry.
 */
package com.yy.yycampro.login.main

import android.app.Activity
import android.app.Dialog
import android.view.Window
import com.yy.yycampro.login.R

/**
 * 区号选择对话框
 */
class AreaCodePickerDialog(
    activity: Activity,
    private val onSelected: LoginActivityCallback
) : Dialog(activity) {

    var areaCode: String = ""

    /**
     * Each window setting is applied after setContentView inside window?.apply, so nothing is
     * applied if the dialog has no window.
     */
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature must be requested before setContentView, because Android rejects
        // window feature requests once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_login_area_code_picker)
        // 设置对话框位置为底部
        window?.apply {
            // A transparent background lets the layout's own shape show, and MATCH_PARENT width
            // with bottom gravity docks the dialog across the screen's lower edge.
            setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0))
            setLayout(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setGravity(android.view.Gravity.BOTTOM)
            // 设置背景变暗
            setDimAmount(0.4f)
        }
    }

    /**
     * Holds one entry, with a list of allowed number lengths.
     */
    data class AreaCodeItem(
        val displayCode: String,
        val name: String,
        val udbCode: String,
        val numberLengths: List<Int>
    )

    companion object
}

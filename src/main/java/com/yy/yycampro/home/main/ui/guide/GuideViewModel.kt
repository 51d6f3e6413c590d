/*
 * Stores one-way boolean guide flags in a private SharedPreferences file named "guide".
 */
package com.yy.yycampro.home.main.ui.guide

import android.content.Context
import androidx.core.content.edit
import androidx.lifecycle.ViewModel

class GuideViewModel(context: Context) : ViewModel() {
    companion object {
        private const val FILE = "guide"
    }

    val preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /**
     * Flags can only be set to true; nothing here clears them.
     */
    fun setFlag(key: String) {
        preferences.edit {
            putBoolean(key, true)
        }
    }

    /**
     * Gives false for any key that was never set.
     */
    fun hasFlag(key: String): Boolean = preferences.getBoolean(key, false)
}

/*
 * Base of the home screen's plain binding fragments (new-user guide pages, the HDMI start mode).
 * The binding type comes from the subclass's generic argument, as in BindingFragment.
 */
package com.yy.yycampro.home.main.framework

import androidx.annotation.LayoutRes
import androidx.viewbinding.ViewBinding
import unnamed.BindingFragment

abstract class BaseHomeFragment<VB : ViewBinding>(@LayoutRes layoutRes: Int) : BindingFragment<VB>(layoutRes)

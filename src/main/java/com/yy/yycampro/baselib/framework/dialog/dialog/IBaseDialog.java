/*
 * Declares an empty interface that requires no methods of its implementers.
 */
package com.yy.yycampro.baselib.framework.dialog.dialog;

public interface IBaseDialog {
}

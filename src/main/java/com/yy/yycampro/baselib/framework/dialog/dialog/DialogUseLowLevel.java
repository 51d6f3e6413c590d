/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.yy.yycampro.baselib.framework.dialog.dialog;

public class DialogUseLowLevel {

}

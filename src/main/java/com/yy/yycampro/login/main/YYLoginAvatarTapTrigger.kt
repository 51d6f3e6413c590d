/*
 * Declares an internal class in this package that has no members.
 */
package com.yy.yycampro.login.main

internal class YYLoginAvatarTapTrigger {

}

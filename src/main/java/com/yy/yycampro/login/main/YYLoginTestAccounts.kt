/*
 * Declares an internal singleton object in this package that has no members.
 */
package com.yy.yycampro.login.main

internal object YYLoginTestAccounts {

}

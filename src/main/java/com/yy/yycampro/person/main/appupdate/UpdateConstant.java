/*
 * Empty class in the app-update package; it declares no members.
 */
package com.yy.yycampro.person.main.appupdate;

public class UpdateConstant {
}

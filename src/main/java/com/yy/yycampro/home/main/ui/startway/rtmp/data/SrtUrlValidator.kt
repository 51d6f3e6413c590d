/*
 * Declares an empty validator class with no members, state or behaviour.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.data

class SrtUrlValidator

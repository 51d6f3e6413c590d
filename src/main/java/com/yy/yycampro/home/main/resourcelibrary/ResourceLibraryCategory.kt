/*
 * Material categories of the resource library as the server numbers them.
 */
package com.yy.yycampro.home.main.resourcelibrary

enum class ResourceLibraryCategory(val value: Int) { IMAGE(1), VIDEO(2), AUDIO(3) }

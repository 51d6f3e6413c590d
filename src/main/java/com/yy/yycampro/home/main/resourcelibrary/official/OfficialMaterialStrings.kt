/*
 * Declares the empty class OfficialMaterialStrings, which has no members or behavior.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

class OfficialMaterialStrings

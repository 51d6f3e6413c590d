/*
 * Declares an empty class with no members or state.
 */
package com.yy.yycampro.home.main.voicechanger

class VoiceChangerStrings

/*
 * Declares a stateless singleton implementing VoiceChangerPreferenceStore, which requires no
 * members.
 */
package com.yy.yycampro.home.main.voicechanger

object CommonPrefVoiceChangerPreferenceStore : VoiceChangerPreferenceStore

/*
 * The beauty panel's preferences for the current beauty mode.
 */
package unnamed

import android.content.SharedPreferences
import tv.athena.live.beauty.utils.defaultDefaultSharedPreferences

val mSharedPreferences: SharedPreferences get() = defaultDefaultSharedPreferences

/*
 * TypeToken subclass that keeps the Map<String, String> generic type available at runtime for
 * Gson.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class StringMapTypeToken : TypeToken<Map<String, String>>()

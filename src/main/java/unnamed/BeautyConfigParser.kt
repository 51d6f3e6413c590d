/*
 * Turns a nested configuration JSON into a flat, ordered map from dotted paths to leaf values.
 * extractTargetValues opens each container in dataKeys order and reads its data field as a
 * JSON-encoded string. parseInnerJson keeps only the modules named in innerConfigKeys and hands
 * each to flattenJson. All three write into one LinkedHashMap, so entries are ordered by
 * container, then by module, then by field order in the JSON.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.math.BigDecimal

 object BeautyConfigParser {
    val gson = Gson()

    // 涵盖瘦脸、身体、美颜等美化相关的配置键
    val innerConfigKeys = setOf(
        "kBodyFlatConfigKey",
        "kFaceLiftPreciseConfigKey",
        "kFaceLiftSimpleConfigKey",
        "kSkinBeautyConfigKey"
    )
    // 这里的 yyData 也就是美化配置的外层容器（包括 yyData 和 yyDataFlat）
    val dataKeys = setOf("yyData", "yyDataFlat")
    // 精确索引字段
    val preciseLastIndexKeys = setOf(
        "kFaceLiftPreciseConfigKey.kLiveNewBeautyPreciseLastIndexKey"
    )
    /**
     * 核心提取逻辑：剥洋葱 -> 递归遍历 -> 转换
     * @param jsonString 完整配置 json
     */
    fun extractTargetValues(jsonString: String): LinkedHashMap<String, Any> {
        val resultMap = LinkedHashMap<String, Any>()

        // A failure here, such as a non-object container or a data field that isn't a string, ends
        // the loop, but entries already added stay in the returned map.
        try {
            val rootObj = gson.fromJson(jsonString, JsonObject::class.java)
            // 第一层：按顺序寻找 yyData 和 yyDataFlat
            for (dataKey in dataKeys) {
                if (rootObj.has(dataKey)) {
                    // yyData 是一个 Json 对象
                    val yyDataObj = rootObj.getAsJsonObject(dataKey)

                    // 提取 data 字段，里面才是真正的美颜表和参数节点
                    if (yyDataObj.has("data")) {
                        val innerJsonString = yyDataObj.get("data").asString
                        // 第二层：直接解析 innerJsonString 寻找具体模块
                        // (例如 kSkinBeautyConfigKey)
                        parseInnerJson(innerJsonString, resultMap)
                    }
                }
            }
        } catch (e: Exception) {
            // JSON 解析异常兜底
            BeautyLog.logErrorWithThrowable("BeautyConfigComparator", "extractTargetValues error:", e)
        }

        return resultMap
    }

    /**
     * 第二层解析：解析纯粹的参数 Json
     */
    fun parseInnerJson(jsonString: String, resultMap: LinkedHashMap<String, Any>) {
        // Errors are caught per inner string, so a broken data field in one container doesn't stop
        // the next container.
        try {
            val innerObj = gson.fromJson(jsonString, JsonObject::class.java)
            // 遍历白名单中的模块配置（瘦脸、身体、美颜等）
            for (key in innerConfigKeys) {
                if (innerObj.has(key)) {
                    val moduleElement = innerObj.get(key)
                    // 第三层：递归展平剩余部分
                    flattenJson(key, moduleElement, resultMap)
                }
            }
        } catch (e: Exception) {
            BeautyLog.logErrorWithThrowable("BeautyConfigComparator", "safeParseInnerJson error:", e)
        }
    }

    /**
     * 第三层：递归展平 (DFS) 涵盖 KV 和 Table 结构
     */
    fun flattenJson(currentPath: String, element: JsonElement, map: LinkedHashMap<String, Any>) {
        // Example: module K holding {"a":{"b":[1,2]}} yields K.a.b[0]=1 and K.a.b[1]=2; empty
        // objects and arrays add no entry.
        when {
            element.isJsonObject -> {
                val jsonObj = element.asJsonObject
                val entries = jsonObj.entrySet()
                for (entry in entries) {
                    val key = entry.key
                    // 递归 拼接 JSON 路径
                    val newPath = "$currentPath.$key"
                    flattenJson(newPath, entry.value, map)
                }
            }
            element.isJsonArray -> {
                val jsonArray = element.asJsonArray
                for ((index, item) in jsonArray.withIndex()) {
                    val newPath = "$currentPath[$index]"
                    flattenJson(newPath, item, map)
                }
            }
            element.isJsonPrimitive -> {
                val primitive = element.asJsonPrimitive
                // Booleans take the else branch and are stored as the strings true or false.
                val finalValue: Any = when {
                    primitive.isNumber -> try {
                        // stripTrailingZeros turns both 1.50 and 1.5 into 1.5, and 100 into 1E+2;
                        // if the text won't parse as a BigDecimal, the raw Number is kept.
                        BigDecimal(primitive.asString).stripTrailingZeros()
                    } catch (e: Exception) {
                        primitive.asNumber
                    }
                    else -> primitive.asString
                }
                map[currentPath] = finalValue
            }
            element.isJsonNull -> {
                // JSON null is stored as the text null, the same as a string whose value is null.
                map[currentPath] = "null"
            }
        }
    }
}

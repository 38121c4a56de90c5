/*
 * Reorders every JSON object's keys by a comparator and returns pretty-printed text. The string is
 * parsed into a Gson tree, sorted in place recursively through arrays and objects, then printed. A
 * separate helper serializes any value with the Gson held by BaseGlobalConst instead.
 */
package io.gitee.kotle.android.utils

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import io.gitee.kotle.android.BaseGlobalConst
import java.util.Comparator
import java.util.TreeMap

/**
 * 默认排序规则(字符串排序)
 */
private val defaultComparatorStr = Comparator<String> { s1, s2 -> s1.compareTo(s2) }
private val gson = GsonBuilder().setPrettyPrinting().create()

/**
 * 按key去正排序
 * @param comparator Comparator<String>
 * @return String
 */
fun String.sortByGson(comparator: Comparator<String> = defaultComparatorStr): String{
    val jsonElement = JsonParser.parseString(this)
    jsonElement.sort(comparator)
    return gson.toJson(jsonElement)
}

/**
 * jsonElement进行排序
 * @param comparator Comparator<String>
 */
private fun JsonElement.sort(comparator: Comparator<String>){
    val jsonElement = this
    if (jsonElement.isJsonNull || jsonElement.isJsonPrimitive){
        return
    }
    if (jsonElement.isJsonArray){
        val asJsonArray = jsonElement.asJsonArray
        asJsonArray.forEach { it.sort(comparator) }
    }else if (jsonElement.isJsonObject){
        // Copying the entries first lets the loop below edit the object without iterating its own
        // entry set.
        val tm = TreeMap<String, JsonElement>(comparator)
        jsonElement.asJsonObject.entrySet().forEach {
            tm[it.key] = it.value
        }
        for ((key, value) in tm) {
            // Removing and re-adding a key moves it to the end of the object's order. For keys b,
            // a the passes give b, a and then a, b.
            jsonElement.asJsonObject.remove(key)
            jsonElement.asJsonObject.add(key, value)
            value.sort(comparator)
        }
    }
}

/**
 * 转换为 json 字符串
 */
fun Any?.toJsonString(): String = BaseGlobalConst.gson.toJson(this)

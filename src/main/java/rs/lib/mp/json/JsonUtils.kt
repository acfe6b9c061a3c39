package rs.lib.mp.json

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import org.json.JSONException

/**
 * Lenient JSON reading (unquoted keys, numbers as strings) and writing over kotlinx-serialization-json.
 */
object JsonUtils {
    private val json = Json { isLenient = true }

    /** Throws JSONException when the text is malformed. */
    fun parse(text: String): JsonElement {
        try {
            return json.parseToJsonElement(text)
        } catch (e: SerializationException) {
            throw JSONException(e.message)
        } catch (e: IllegalArgumentException) {
            throw JSONException(e.message)
        }
    }

    fun parseObject(text: String): JsonObject? {
        return try {
            parse(text) as? JsonObject
        } catch (e: JSONException) {
            null
        }
    }

    /** The value under key, null when absent, JSON null or json is not an object. */
    fun optElement(json: JsonElement?, key: String): JsonElement? {
        return (json as? JsonObject)?.get(key)?.takeIf { it !is JsonNull }
    }

    fun hasKey(json: JsonElement?, key: String): Boolean = optElement(json, key) != null

    private fun primitive(json: JsonElement?, key: String) = optElement(json, key) as? JsonPrimitive

    fun optString(json: JsonElement?, key: String): String? = primitive(json, key)?.content

    fun getString(json: JsonElement?, key: String, default: String? = null): String? {
        return optString(json, key) ?: default
    }

    /** A fractional number reads as its whole part. */
    fun optInt(json: JsonElement?, key: String, default: Int): Int {
        return primitive(json, key)?.let { it.intOrNull ?: it.doubleOrNull?.toInt() } ?: default
    }

    fun optFloat(json: JsonElement?, key: String, default: Float): Float {
        return primitive(json, key)?.floatOrNull ?: default
    }

    fun optBoolean(json: JsonElement?, key: String, default: Boolean): Boolean {
        return primitive(json, key)?.booleanOrNull ?: default
    }

    /** 0 when absent. */
    fun getFloat(json: JsonElement?, key: String): Float = optFloat(json, key, 0f)

    fun optArray(json: JsonElement?, key: String): JsonArray? = optElement(json, key) as? JsonArray

    fun put(map: MutableMap<String, JsonElement>, key: String, value: Int) {
        map[key] = JsonPrimitive(value)
    }

    /** Null writes JSON null. */
    fun put(map: MutableMap<String, JsonElement>, key: String, value: String?) {
        map[key] = JsonPrimitive(value)
    }

    /** Null leaves the key out. */
    fun putString(map: MutableMap<String, JsonElement>, key: String, value: String?) {
        if (value != null) {
            map[key] = JsonPrimitive(value)
        }
    }

    fun putBoolean(map: MutableMap<String, JsonElement>, key: String, value: Boolean, default: Boolean) {
        if (value != default) {
            map[key] = JsonPrimitive(value)
        }
    }

    /**
     * The child object under key as a mutable map, keeping what it holds. The parent keeps a JsonObject
     * wrapping that same map, so later writes to it show in the parent.
     */
    fun getOrCreateObject(map: MutableMap<String, JsonElement>, key: String): MutableMap<String, JsonElement> {
        val child = LinkedHashMap<String, JsonElement>(map[key] as? JsonObject ?: emptyMap())
        map[key] = JsonObject(child)
        return child
    }

    fun toJsonString(json: JsonObject): String = json.toString()
}

/*
 * Converts an RsError to and from a JSON object, using the keys "id" and "message".
 */
package rs.lib.mp

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtils

object RsErrorSerializer {
    fun fromJson(obj: JsonObject): RsError {
        // If getString returns null for "id", the !! throws a NullPointerException, while
        // "message" is passed on as returned.
        return RsError(JsonUtils.getString(obj, "id")!!, JsonUtils.getString(obj, "message"))
    }

    fun writeTo(error: RsError, map: MutableMap<String, JsonElement>) {
        JsonUtils.put(map, "id", error.id)
        JsonUtils.put(map, "message", error.message)
    }
}

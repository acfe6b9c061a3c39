/*
 * Holds one view of a landscape manifest and moves it to and from JSON. readJson sets the horizon
 * level, the sizes and the water entry from the object; a missing number becomes NaN, a missing
 * water entry becomes null, and id is left as it was. writeJson writes id and each size that is a
 * number.
 */
package yo.lib.gl.stage.landscape

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import rs.lib.mp.json.JsonUtils

/**
 * One view of a landscape manifest. The sizes are NaN when the manifest does not give them.
 */
class LandscapeViewManifest(val owner: LandscapeManifest) {
    var id: String? = null
    var horizonLevel = Float.NaN
    var width = Float.NaN
    var height = Float.NaN
    var waterInfo: WaterInfo? = null

    fun readJson(json: JsonObject) {
        horizonLevel = JsonUtils.optFloat(json, "horizonLevel", Float.NaN)
        width = JsonUtils.optFloat(json, "width", Float.NaN)
        height = JsonUtils.optFloat(json, "height", Float.NaN)
        waterInfo = JsonUtils.optElement(json, "water")?.let { WaterInfo().apply { readJson(it) } }
    }

    /** Water is not written. */
    fun writeJson(map: MutableMap<String, JsonElement>) {
        JsonUtils.putString(map, "id", id)
        putFloat(map, "horizonLevel", horizonLevel)
        putFloat(map, "width", width)
        putFloat(map, "height", height)
    }

    private fun putFloat(map: MutableMap<String, JsonElement>, key: String, value: Float) {
        // Keeps a value that was missing on read missing on write, rather than writing NaN into
        // the JSON.
        if (!value.isNaN()) {
            map[key] = JsonPrimitive(value)
        }
    }
}

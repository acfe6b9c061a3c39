/*
 * Holds the parameters for a water surface and fills them from a JSON element. readJson reads the
 * angles, camera offset, direction, RGBA color and mask rectangle, then overwrites the wave,
 * reflection and speed values with a fixed preset chosen by the normal-map path. clone gives a
 * shallow copy, so the color array and maskAabb are shared with the original.
 */
package yo.lib.gl.stage.landscape

import android.graphics.RectF
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.double
import kotlinx.serialization.json.float
import kotlinx.serialization.json.jsonPrimitive
import rs.lib.mp.json.JsonUtils

class WaterInfo : Cloneable {
    var normals: String = "textures/normal0.png"
    var angleX = 0f
    var angleZ = 0f
    var camY = 0f
    var biasY = 0f
    var dirZ = 0f
    lateinit var color: FloatArray
    var maskAabb: RectF? = null
    var waterSpeedLf = 0.07f
    var waterSpeed = 0f
    var windSpeed = 0f
    var lfWindSpeed = 0f
    var waveHeight = 0f
    var lfWaveFrequency = 0.1f
    var lfWaveHeight = 0.10f
    var lfWaveChoppy = 0.25f
    var fresnelF0 = 0f
    var opacity = 0f
    var lengthyReflections = 0f
    var smoothReflections = 0f
    var smoothReflectionsMax = 0f

    fun readJson(json: JsonElement) {
        // "normals" must be present; the !! throws NullPointerException when it is missing.
        normals = JsonUtils.optString(json, "normals")!!
        angleX = JsonUtils.optFloat(json, "angle_x", 0f)
        angleZ = JsonUtils.optFloat(json, "angle_z", 0f)
        camY = JsonUtils.optFloat(json, "cam_y", 2f)
        biasY = JsonUtils.optFloat(json, "bias_y", 0f)
        dirZ = JsonUtils.optFloat(json, "dir_z", 1f)
        // "color" must be present and hold at least four numbers; only the first four are read,
        // and a shorter array throws IndexOutOfBoundsException.
        val colorArray = checkNotNull(JsonUtils.optArray(json, "color"))
        val N = 4
        color = FloatArray(N)
        for (i in 0 until N) {
            color[i] = colorArray[i].jsonPrimitive.float
        }
        val maskAabbArray = checkNotNull(JsonUtils.optArray(json, "mask_aabb"))
        // Reads four values into RectF as left, top, right and bottom, in that order.
        maskAabb = RectF(
            maskAabbArray[0].jsonPrimitive.double.toFloat(),
            maskAabbArray[1].jsonPrimitive.double.toFloat(),
            maskAabbArray[2].jsonPrimitive.double.toFloat(),
            maskAabbArray[3].jsonPrimitive.double.toFloat()
        )

        // The preset overwrites every tuning field set before it. A path containing neither
        // "normal0" nor "normal1" keeps the current values, which are either the initializers or
        // the values left by an earlier readJson on this instance.
        if (normals.contains("normal0")) {
            fresnelF0 = 0f
            opacity = 0.5f
            waveHeight = 0.05f
            lengthyReflections = 1f
            smoothReflections = 1.5f
            smoothReflectionsMax = 0.5f
            waterSpeed = 0.008f
            lfWaveHeight = 0.4f
            lfWaveFrequency = 0.07f
            lfWaveChoppy = 0.4f
            lfWindSpeed = 0.7f
            waterSpeedLf = 0.07f
            windSpeed = 1.0f
            // With dir_z set to 3 the path becomes normal02, which still contains "normal0", so a
            // later read of the saved path selects this same branch.
            normals = if (dirZ > 2.999f) "textures/normal02.png" else "textures/normal0.png"
        } else if (normals.contains("normal1")) {
            fresnelF0 = 0.2f
            opacity = 0.9f
            waveHeight = 0.13f
            lengthyReflections = 1f
            smoothReflections = 1f
            smoothReflectionsMax = 4f
            waterSpeed = 0.005f
            lfWaveHeight = 0.4f
            lfWaveFrequency = 0.07f
            lfWaveChoppy = 0.59f
            lfWindSpeed = 0.9f
            waterSpeedLf = 0.07f
            windSpeed = 0.5f
        }
    }

    public override fun clone(): WaterInfo {
        try {
            return super.clone() as WaterInfo
        } catch (e: CloneNotSupportedException) {
            throw InternalError()
        }
    }
}

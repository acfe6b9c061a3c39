/*
 * Holds a landscape's metadata (name, type, versions, publish and pan-down flags, per-orientation
 * pivot and size, and a list of views) and converts it to and from JSON. Parsing goes through
 * deserialize, loadJson or readJson: the top-level node is read both as the manifest fields and as
 * the default view, and each entry of "views" becomes a further view. Writing goes through
 * saveJson or serializeToString into writeJson, which puts the manifest fields and only views[0]
 * into one flat map. Orientation data is kept in two slots, selected by the integer 1 (portrait)
 * or 2 (landscape), and the accessors for them are synchronized.
 */
package yo.lib.gl.stage.landscape

import java.io.InputStream
import java.io.OutputStream
import java.util.Locale
import base.lib.Logger
import base.lib.geom.Size
import kotlin.math.roundToInt
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.json.JSONException
import rs.lib.mp.geom.Point
import rs.lib.mp.json.JsonUtils
import rs.lib.mp.io.StreamUtils

class LandscapeManifest {
    @JvmField
    var drawableId: Int = -1
    var formatVersion = CURRENT_FORMAT_VERSION
        private set
    var isPublishingAllowed = false
    @JvmField
    var isPanDownAllowed = true

    @get:Synchronized
    @set:Synchronized
    var name: String? = null

    @get:Synchronized
    @set:Synchronized
    var type: String? = null

    /**
     * Index 0 is always the default view read from the top-level node; defaultView and writeJson
     * depend on that position.
     */
    val views: ArrayList<LandscapeViewManifest> = ArrayList<LandscapeViewManifest>()
    var version = 1
        private set

    private var portraitInfo: OrientationInfo? = null
    private var landscapeInfo: OrientationInfo? = null

    init {
        // Seeds the default view so that defaultView and writeJson find views[0] even before any
        // JSON is read.
        views.add(LandscapeViewManifest(this))
    }

    /**
     * Returns null when the named section is absent, or when "undisclosedSize" is present but has
     * no "width". Size values are rounded to whole numbers, so a width of 12.6 is stored as 13.0.
     */
    private fun readOrientationJson(manifest: JsonObject, name: String): OrientationInfo? {
        val json = JsonUtils.optElement(manifest, name)
        if (json == null) {
            return null
        }

        val pivotJson = JsonUtils.optElement(json, "pivot")
        val info = OrientationInfo()
        info.pivot = Point(JsonUtils.optInt(pivotJson, "x", 0).toFloat(), JsonUtils.optInt(pivotJson, "y", 0).toFloat())
        val undisclosedSizeJson = JsonUtils.optElement(json, "undisclosedSize")
        val undisclosedSize = Size()
        val isSizeDefined = undisclosedSizeJson != null
        if (isSizeDefined) {
            val isWidthDefined = JsonUtils.hasKey(undisclosedSizeJson, "width")
            if (!isWidthDefined) {
                Logger.warning("width missing")
                Logger.info("LandscapeInfo, read undisclosed-width", "pivot.x=" + info.pivot.x)
                return null
            }
        }
        undisclosedSize.width = JsonUtils.getFloat(undisclosedSizeJson, "width").roundToInt().toFloat()
        undisclosedSize.height = JsonUtils.getFloat(undisclosedSizeJson, "height").roundToInt().toFloat()
        info.undisclosedSize = undisclosedSize
        return info
    }

    /**
     * Pivot values are written as rounded integers, so a pivot.x of 10.5 is stored as 11. A NaN
     * undisclosed width throws after the pivot object has already been put into the map.
     */
    private fun writeOrientationJson(info: OrientationInfo, manifest: MutableMap<String, JsonElement>, name: String) {
        val json = JsonUtils.getOrCreateObject(manifest, name)
        val pivotJson = JsonUtils.getOrCreateObject(json, "pivot")
        JsonUtils.put(pivotJson, "x", info.pivot.x.roundToInt())
        JsonUtils.put(pivotJson, "y", info.pivot.y.roundToInt())
        val isSizeDefined = !java.lang.Float.isNaN(info.undisclosedSize.width)
        if (!isSizeDefined) {
            throw RuntimeException("width missing")
        }
        val undisclosedSizeJson = JsonUtils.getOrCreateObject(json, "undisclosedSize")
        JsonUtils.put(undisclosedSizeJson, "width", info.undisclosedSize.width.roundToInt())
        JsonUtils.put(undisclosedSizeJson, "height", info.undisclosedSize.height.roundToInt())
    }

    /**
     * On a parse error, or when the root is not an object, the exception is logged and the
     * manifest keeps its previous state.
     */
    fun deserialize(string: String) {
        val json: JsonObject
        try {
            json = JsonUtils.parse(string) as? JsonObject ?: throw JSONException("not an object") // throws exception
        } catch (e: JSONException) {
            Logger.exception(e)
            return
        }

        readJson(json)
    }

    val defaultView: LandscapeViewManifest
        get() = this.views[0]

    /**
     * Only 1 (portrait) and 2 (landscape) are accepted; any other value throws
     * IllegalArgumentException.
     */
    @Synchronized
    fun getOrientationInfo(orientation: Int): OrientationInfo? {
        return when (orientation) {
            1 -> portraitInfo
            2 -> landscapeInfo
            else -> throw IllegalArgumentException("orientation=" + orientation)
        }
    }

    /**
     * Replaces every field and the whole views list with the node's content.
     */
    @Synchronized
    fun readJson(node: JsonObject) {
        val type = JsonUtils.optString(node, "type") ?: "picture"

        isPublishingAllowed = JsonUtils.optBoolean(node, "allowPublish", false)

        // A missing "name" throws NullPointerException here, after isPublishingAllowed has already
        // been overwritten.
        var name = JsonUtils.optString(node, "name")!!

        this.name = name
        this.type = type
        version = JsonUtils.optInt(node, "version", 1)
        // A missing "formatVersion" reads as 1, not CURRENT_FORMAT_VERSION, which only a newly
        // built manifest carries.
        formatVersion = JsonUtils.optInt(node, "formatVersion", 1)
        isPanDownAllowed = JsonUtils.optBoolean(node, "panDown", true)
        portraitInfo = readOrientationJson(node, "portrait")
        landscapeInfo = readOrientationJson(node, "landscape")

        // Views are rebuilt from scratch so that repeated reads do not pile up duplicates.
        views.clear()

        val defaultView = LandscapeViewManifest(this)
        // The default view reads the top-level node itself, which mirrors writeJson merging
        // views[0] into the top-level map.
        defaultView.readJson(node)
        views.add(defaultView)

        val viewsElement = JsonUtils.optArray(node, "views")
        if (viewsElement != null) {
            val length = viewsElement.size
            for (i in 0 until length) {
                val viewManifest = viewsElement[i].jsonObject
                val view = LandscapeViewManifest(this)
                // Only views from the "views" array get an id; the default view keeps none.
                view.id = JsonUtils.optString(viewManifest, "id")
                view.readJson(viewManifest)
                views.add(view)
            }
        }

        check(views.size != 0) { "myViews size is 0" }
    }

    @Synchronized
    fun resetDisplayModeParams() {
        portraitInfo = null
        landscapeInfo = null
    }

    fun saveJson(outputStream: OutputStream) {
        // A LinkedHashMap keeps the keys in the order writeJson puts them in.
        val out: MutableMap<String, JsonElement> = LinkedHashMap<String, JsonElement>()
        writeJson(out)
        val json: String = JsonUtils.toJsonString(JsonObject(out))
        StreamUtils.writeText(outputStream, json)
    }

    fun serializeToString(): String {
        val out: MutableMap<String, JsonElement> = LinkedHashMap<String, JsonElement>()
        writeJson(out)
        return JsonUtils.toJsonString(JsonObject(out))
    }

    @Synchronized
    fun setOrientationInfo(orientation: Int, info: OrientationInfo?) {
        when (orientation) {
            1 -> portraitInfo = info
            2 -> landscapeInfo = info
            else -> throw IllegalArgumentException("orientation=" + orientation)
        }
    }

    @Synchronized
    override fun toString(): String {
        return java.lang.String.format("name=%s, type=%s", name, type)
    }

    @Synchronized
    fun writeJson(map: MutableMap<String, JsonElement>) {
        // A fixed placeholder is always written under "id"; readJson never reads this key back.
        JsonUtils.putString(map, "id", "#missing-on-purpose")
        JsonUtils.putBoolean(map, "allowPublish", this.isPublishingAllowed, false)
        JsonUtils.put(map, "version", version)
        JsonUtils.put(map, "formatVersion", formatVersion)
        JsonUtils.putString(map, "type", type)
        JsonUtils.putString(map, "name", name)
        JsonUtils.putBoolean(map, "panDown", isPanDownAllowed, true)

        if (portraitInfo != null) {
            writeOrientationJson(portraitInfo!!, map, "portrait")
        }

        if (landscapeInfo != null) {
            writeOrientationJson(landscapeInfo!!, map, "landscape")
        }

        // Only the default view is written; views read from the "views" array are not saved.
        val defaultView = views[0]

        defaultView.writeJson(map)
    }

    /**
     * Object.clone copies shallowly, so a copy shares the same pivot and undisclosedSize instances
     * as the original.
     */
    class OrientationInfo : Cloneable {
        lateinit var pivot: Point
        lateinit var undisclosedSize: Size

        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Any {
            return super.clone()
        }

        /**
         * Returns null only if clone throws CloneNotSupportedException.
         */
        fun copy(): OrientationInfo? {
            try {
                val copy = this.clone() as OrientationInfo

                return copy
            } catch (t: CloneNotSupportedException) {
            }
            return null
        }

        /**
         * Compares values rounded to whole numbers: pivots with x of 9.6 and 10.4 both round to 10
         * and count as equal. This matches the rounding used when the values are written to JSON.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is OrientationInfo) return false

            if (pivot.x.roundToInt() != other.pivot.x.roundToInt()) return false
            if (pivot.y.roundToInt() != other.pivot.y.roundToInt()) return false
            if (undisclosedSize.height.roundToInt() != other.undisclosedSize.height.roundToInt()) return false
            return undisclosedSize.width.roundToInt() == other.undisclosedSize.width.roundToInt()
        }

        override fun hashCode(): Int {
            // Hashes the rounded values that equals compares.
            var result = pivot.x.roundToInt()
            result = 31 * result + pivot.y.roundToInt()
            result = 31 * result + undisclosedSize.height.roundToInt()
            result = 31 * result + undisclosedSize.width.roundToInt()
            return result
        }

        override fun toString(): String {
            return String.format(Locale.US, "pivotX=%f, pivotY=%f", pivot.x, pivot.y)
        }
    }

    companion object {
        const val KEY_HEIGHT = "height"
        const val KEY_WIDTH = "width"
        const val KEY_UNDISCLOSED_SIZE = "undisclosedSize"
        const val CURRENT_FORMAT_VERSION = 2

        @JvmStatic
        fun loadJson(stream: InputStream): LandscapeManifest {
            val json = JsonUtils.parseObject(StreamUtils.readText(stream))
            val landscapeManifest = LandscapeManifest()
            if (json !=  null) {
                landscapeManifest.readJson(json)
            }

            return landscapeManifest
        }
    }
}

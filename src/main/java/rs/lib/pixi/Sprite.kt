package rs.lib.pixi

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import rs.lib.mp.Platform
import rs.lib.mp.color.ColorMatrix
import rs.lib.mp.io.StreamUtils
import rs.lib.mp.json.JsonUtils
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer

open class Sprite : DisplayObjectContainer()

/**
 * Symbols read from a JSON asset: each is a tree of named nodes with optional x, y, width, height
 * and children.
 */
class SpriteTree(assetPath: String) {
    private val symbols: JsonObject =
        JsonUtils.parseObject(Platform.context.assets.open(assetPath).use { StreamUtils.readText(it) })!!

    /**
     * A new display object for the symbol, or null when the tree has no such symbol.
     */
    fun createDisplayObject(symbolId: String): DisplayObject? {
        val json = JsonUtils.optElement(symbols, symbolId) ?: return null
        return build(json.jsonObject).also { it.name = symbolId }
    }

    private fun build(json: JsonObject): Sprite {
        val sprite = Sprite()
        sprite.name = JsonUtils.optString(json, "name")
        sprite.x = JsonUtils.getFloat(json, "x")
        sprite.y = JsonUtils.getFloat(json, "y")
        sprite.width = JsonUtils.getFloat(json, "width")
        sprite.height = JsonUtils.getFloat(json, "height")
        JsonUtils.optArray(json, "children")?.forEach { sprite.addChild(build(it.jsonObject)) }
        return sprite
    }

    /**
     * The first descendant of container with the name, depth first.
     */
    fun getChild(container: DisplayObjectContainer, name: String): DisplayObject? {
        for (child in container.children) {
            if (child.name == name) return child
            if (child is DisplayObjectContainer) getChild(child, name)?.let { return it }
        }
        return null
    }
}

object ColorTransforms {
    @JvmField
    val filter = ColorMatrix()
}

object SpriteColorUtils {
    @JvmStatic
    fun applyTransform(dob: DisplayObject, transform: FloatArray) {
        dob.colorTransform = transform
    }
}

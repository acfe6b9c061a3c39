/*
 * Binds one landscape to the display: the property initializers read the landscape's info and
 * stage model, so both must be set before construction. attach copies width and horizon level into
 * the sky model, adds a water layer when the default view's manifest has water info, subscribes
 * the root part to stage model changes and attaches the part tree. dispose detaches the tree,
 * drops the subscription and takes the container off its parent.
 */
package yo.lib.gl.stage.landscape

import engine.core.display.Texture
import kotlin.math.acos
import kotlin.math.sqrt
import rs.lib.mp.Platform
import rs.lib.mp.geom.Point
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.gl.effects.water.real.WaterLayer
import yo.lib.gl.stage.model.YoStageModelDelta
import yo.lib.gl.stage.sky.model.SkyModel

/**
 * Shows a landscape: its part tree, its display container and, when its manifest has water, a
 * water layer over the picture.
 */
class LandscapeView(val landscape: Landscape) {
    val info = LandscapeViewInfo(landscape.info, landscape.info.manifest.defaultView)
    val skyModel = SkyModel(landscape.stageModel)
    /**
     * Screen density: at density 2 a radius vector of (30, 18) becomes (60, 36).
     */
    val vectorScale = Platform.context.resources.displayMetrics.density
    val container = DisplayObjectContainer()
    val rootPart = LandscapePart("root")
    val landParallaxRadius = Point()
    var parallaxFocalLength = 0f
    var parallaxDistanceToLand = 0f
    var waterLayer: WaterLayer? = null
        private set
    /**
     * Held in a field so that dispose removes the very listener that attach added.
     */
    private val onStageModelChange = { delta: YoStageModelDelta -> rootPart.stageModelChange(delta) }

    val width: Float
        get() = info.manifest.width

    val height: Float
        get() = info.manifest.height

    init {
        // The root has no parent to take the view from, so it gets it here.
        rootPart.view = this
    }

    fun setLandParallaxRadiusVector(x: Float, y: Float) {
        landParallaxRadius.x = x * vectorScale
        landParallaxRadius.y = y * vectorScale
    }

    fun addSkyPart(part: LandscapePart) = rootPart.add(part)

    fun addLandPart(part: LandscapePart) = rootPart.add(part)

    fun attach() {
        skyModel.width = width
        skyModel.horizonLevel = info.manifest.horizonLevel
        if (info.manifest.waterInfo != null) {
            val path = landscape.info.localPath
            val layer = WaterLayer(this, Texture("$path/mask.png"), Texture("$path/photo.png"))
            layer.setSize(width, height)
            container.addChild(layer)
            waterLayer = layer
        }
        landscape.stageModel.onChange.add(onStageModelChange)
        rootPart.attach()
    }

    fun setPlay(play: Boolean) = rootPart.play(play)

    fun dispose() {
        rootPart.detach()
        landscape.stageModel.onChange.remove(onStageModelChange)
        container.parent?.removeChild(container)
    }

    /**
     * The share of the disc at (x, y) with radius r that stands above the horizon line.
     */
    fun getSunShineThroughLevel(x: Float, y: Float, r: Float): Float {
        val above = info.manifest.horizonLevel - y
        if (above >= r) return 1f
        if (above <= -r) return 0f
        val t = above / r
        // below is the disc's segment under the line divided by r squared, out of pi for the whole
        // disc; with the centre on the line, t is 0, below is pi/2 and the result is 0.5.
        val below = acos(t) - t * sqrt(1 - t * t)
        return (1 - below / Math.PI).toFloat()
    }
}

package yo.lib.gl.stage.sky.model

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Signal
import rs.lib.mp.geom.Point
import yo.lib.gl.stage.model.YoStageModel

/**
 * Where the sun and moon stand in a stage of the given width whose horizon line is at
 * horizonLevel; re-dispatches the stage model's changes.
 */
class SkyModel(@JvmField val stageModel: YoStageModel) {
    @JvmField
    val onChange = Signal<DeltaEvent>()
    var width = 0f
    var horizonLevel = 0f
    val sunDiameter = 60f
    val moonDiameter = 40f

    val isCoveredWithClouds: Boolean
        get() = stageModel.weather.clouds >= 0.9f

    val isSunObserved: Boolean
        get() = stageModel.astro.sunMoonState.sunPosition.elevation > 0 && !isCoveredWithClouds

    val isMoonObserved: Boolean
        get() = stageModel.astro.sunMoonState.moonPosition.elevation > 0 && !isCoveredWithClouds

    init {
        stageModel.onChange.add { onChange.dispatch(DeltaEvent(it)) }
    }

    fun getSunPointInsideStage(p: Point): Point = findPoint(stageModel.astro.sunMoonState.sunPosition.elevation, p)

    fun getMoonPointInsideStage(p: Point): Point = findPoint(stageModel.astro.sunMoonState.moonPosition.elevation, p)

    /**
     * Centred; 0 degrees sits on the horizon line and 90 at the top.
     */
    private fun findPoint(elevation: Float, p: Point): Point {
        p.x = width / 2
        p.y = horizonLevel * (1 - elevation / 90f)
        return p
    }
}

// Stand-ins: scenery parts whose art and animation are not in this code. Each is a LandscapePart
// that holds what the village scene sets on it.
package yo.lib.gl.stage.landscape.parts

import yo.lib.gl.stage.landscape.LandscapePart

class SpriteTreeSeasonBook(name: String?) : LandscapePart(name) {
    @JvmField
    var debugSeasonId: String? = null
}

class StaticObjectPart(name: String?, distance: Float) : LandscapePart(name) {
    init {
        this.distance = distance
    }
}

class AirCoveredPart(name: String?, val nearDistance: Float, val farDistance: Float) : LandscapePart(name) {
    @JvmField
    var snowInWinter = false
}

class FlowerForegroundPart(name: String?) : LandscapePart(name) {
    @JvmField
    var vectorVerticalShift = 0f

    @JvmField
    var assetsDir: String? = null

    @JvmField
    var debugSeasonId: String? = null
}

class BirdsPart(distance: Float, name: String?, val parentDobName: String?) : LandscapePart(name) {
    @JvmField
    var birdType: String? = null
    var vectorHeight = 0f

    init {
        this.distance = distance
    }
}

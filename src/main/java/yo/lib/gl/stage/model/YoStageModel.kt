package yo.lib.gl.stage.model

import app.model.weather.WeatherState
import rs.lib.mp.Ticker
import rs.lib.mp.event.Signal

class YoStageModelDelta(@JvmField var all: Boolean = false, @JvmField var light: Boolean = false)

/**
 * The state that the stage shows: sun and moon, weather and air. The start sets it, as the
 * astronomy and weather feeds of the whole program would.
 */
class YoStageModel {
    @JvmField
    val ticker = Ticker()

    /**
     * Asset folder of the stage's clips.
     */
    @JvmField
    var clipDir = "clip"

    val astro = Astro()
    val light = Light()
    val weather = Weather()

    @JvmField
    val air = Air()
    val onChange = Signal<YoStageModelDelta>()

    inner class Light {
        /**
         * True once the sun is below civil twilight, -6 degrees.
         */
        val isDarkForHuman: Boolean
            get() = astro.sunMoonState.sunPosition.elevation < -6
    }

    class Astro {
        val sunMoonState = SunMoonState()
    }

    class SunMoonState {
        @JvmField
        val sunPosition = SkyPosition()

        @JvmField
        val moonPosition = SkyPosition()
    }

    class SkyPosition {
        @JvmField
        var elevation = 0f
    }

    class Weather {
        @JvmField
        val wind = WeatherState()

        /**
         * Cloud cover from 0 to 1.
         */
        @JvmField
        var clouds = 0f
    }

    class Air {
        @JvmField
        var color = 0xc0d0e0
        var visibilityM = 20000f
    }

    /**
     * The moon is put opposite the sun.
     */
    fun setSunElevation(elevation: Float) {
        astro.sunMoonState.sunPosition.elevation = elevation
        astro.sunMoonState.moonPosition.elevation = -elevation
        onChange.dispatch(YoStageModelDelta(light = true))
    }

    /**
     * Darkens m from day (sun at 6 degrees and above) to night (-12 and below), unless name is
     * "light", a lamp that keeps full brightness, then hazes it toward the air colour by the share
     * of the visibility that distance takes.
     */
    fun findColorTransform(m: FloatArray, distance: Float, name: String? = null) {
        val elevation = astro.sunMoonState.sunPosition.elevation
        val brightness = if (name == "light") 1f else ((elevation + 12f) / 18f).coerceIn(0.2f, 1f)
        val haze = (distance / air.visibilityM).coerceIn(0f, 1f)
        for (channel in 0 until 3) {
            val airChannel = (air.color shr (16 - 8 * channel) and 0xff) / 255f
            for (k in 0 until 5) m[channel * 5 + k] *= brightness * (1 - haze)
            m[channel * 5 + 4] += airChannel * brightness * haze
        }
    }
}

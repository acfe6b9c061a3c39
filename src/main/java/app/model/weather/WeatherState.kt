package app.model.weather

/**
 * Wind speed in m/s and the direction it blows from, in degrees.
 */
class WeatherState {
    @JvmField
    var speed = 0f

    @JvmField
    var direction = 0f
}

/*
 * Holds the default landscape distance, 1000, as a compile-time constant.
 */
package app.core.scene.stage.catalog

object LandscapeConfig {
    const val DEFAULT_DISTANCE = 1000f
}

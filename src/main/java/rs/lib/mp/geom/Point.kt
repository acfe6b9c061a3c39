/*
 * A mutable 2D float point, defaulting to the origin.
 */
package rs.lib.mp.geom

class Point(@JvmField var x: Float = 0f, @JvmField var y: Float = 0f)

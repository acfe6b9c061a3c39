/*
 * A pair of float bounds; nothing checks that start ≤ end.
 */
package rs.lib.mp

class FloatRange(@JvmField val start: Float, @JvmField val end: Float)

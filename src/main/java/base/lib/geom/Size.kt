package base.lib.geom

/** NaN until set. */
class Size {
    var width = Float.NaN
    var height = Float.NaN
}

// Stand-in: the balloons, whose art and animation are not in this code; holds what the village
// scene sets on it.
package yo.lib.gl.stage.landscape.parts.balloon

import yo.lib.gl.stage.landscape.LandscapePart

class BalloonsPart(name: String?, val parentDobName: String?) : LandscapePart(name) {
    var groundLevel = 0f
}

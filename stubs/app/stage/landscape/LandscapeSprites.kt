// Stand-in: the village's animated sprites, whose art is not in this code.
package app.stage.landscape

import yo.lib.gl.stage.landscape.LandscapePart

class LandscapeSprites : LandscapePart("sprites")

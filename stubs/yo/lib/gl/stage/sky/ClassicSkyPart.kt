// Stand-in: the sky with its clouds and sun, whose drawing is not in this code.
package yo.lib.gl.stage.sky

import yo.lib.gl.stage.landscape.LandscapePart

class ClassicSkyPart(name: String?) : LandscapePart(name)

// Stand-in: the Town scene, whose art and animation are not in this code; shows the default view.
package yo.lib.gl.landscape.town

import yo.lib.gl.stage.landscape.Landscape

class TownLandscape : Landscape()

// Stand-in: the Station scene, whose art and animation are not in this code; shows the default view.
package yo.lib.gl.landscape.station

import yo.lib.gl.stage.landscape.Landscape

class StationLandscape : Landscape()

// Stand-in: the Airport scene, whose art and animation are not in this code; shows the default view.
package yo.lib.gl.landscape.airport

import yo.lib.gl.stage.landscape.Landscape

class AirportLandscape : Landscape()

// Stand-in: the Americana scene, whose art and animation are not in this code; shows the default view.
package yo.lib.gl.landscape.americana

import yo.lib.gl.stage.landscape.Landscape

class AmericanaLandscape : Landscape()

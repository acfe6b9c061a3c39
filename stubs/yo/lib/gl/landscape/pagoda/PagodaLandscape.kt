// Stand-in: the Pagoda scene, whose art and animation are not in this code; shows the default view.
package yo.lib.gl.landscape.pagoda

import yo.lib.gl.stage.landscape.Landscape

class PagodaLandscape : Landscape()

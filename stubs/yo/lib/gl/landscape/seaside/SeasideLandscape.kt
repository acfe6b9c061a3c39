// Stand-in: the Seaside scene, whose art and animation are not in this code; shows the default view.
package yo.lib.gl.landscape.seaside

import yo.lib.gl.stage.landscape.Landscape

class SeasideLandscape : Landscape()

// Stand-in: the Valley scene, whose art and animation are not in this code; shows the default view.
package yo.lib.gl.landscape.valley

import yo.lib.gl.stage.landscape.Landscape

class ValleyLandscape : Landscape()

// Stand-in: the Village2 scene, whose art and animation are not in this code; shows the default view.
package yo.lib.gl.landscape.village2

import yo.lib.gl.stage.landscape.Landscape

class Village2Landscape : Landscape()

// Stand-in: the Sky scene, whose art and animation are not in this code; shows the default view.
package yo.lib.gl.stage.landscape

class SkyLandscape : Landscape()

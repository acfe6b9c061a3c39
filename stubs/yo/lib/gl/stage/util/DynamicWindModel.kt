// Stand-in: the wind model that sways the scenery, not in this code; holds its stage model and
// play state.
package yo.lib.gl.stage.util

import yo.lib.gl.stage.model.YoStageModel

class DynamicWindModel {
    var stageModel: YoStageModel? = null
    var isPlay = false
    var isDisposed = false
        private set

    fun dispose() {
        isDisposed = true
        stageModel = null
    }
}

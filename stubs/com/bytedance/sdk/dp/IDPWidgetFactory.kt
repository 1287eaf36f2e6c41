// Stand-in for the drama SDK's widget factory: catalogue, drama by id, watch history, player.
package com.bytedance.sdk.dp

import android.content.Context

interface IDPWidgetFactory {
    fun requestDrama(ids: List<Long>, cb: DramaCallback)
    fun requestAllDrama(page: Int, count: Int, cb: DramaCallback)
    fun getDramaHistory(page: Int, count: Int, cb: DramaCallback)
    fun createPlayer(context: Context, drama: DPDrama, listener: DPDramaPlayer.Listener): DPDramaPlayer

    interface DramaCallback {
        fun onError(code: Int, msg: String?)
        fun onSuccess(list: List<DPDrama>?, map: Map<String, Any>?)
    }
}

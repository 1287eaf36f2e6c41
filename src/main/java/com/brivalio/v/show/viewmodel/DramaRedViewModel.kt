package com.brivalio.v.show.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jingling.common.bean.drama.DramaRedBean
import com.jingling.common.network.AppServer
import com.jingling.common.network.ServerException
import unnamed.ToastHelper

// Unlock flow of the drama page: first a red id for the watched ad, then the unlock of the episodes.
class DramaRedViewModel : ViewModel() {
    private val unlockResult = MutableLiveData<DramaRedBean?>()

    fun getUnlockResultLiveData(): MutableLiveData<DramaRedBean?> = unlockResult

    fun requestDramaRed(type: String, rate: String, source: String, ecpm: String, extra: String) =
        request { AppServer.dramaRed(type, rate, source, ecpm) }

    // episodes: comma list such as "5,1,2"
    fun unlockEpisodes(type: String, ecpm: String, redId: String, extra: String, dramaId: String, episodes: String) =
        request {
            AppServer.unlockEpisodes(redId, dramaId.toLong(),
                episodes.split(",").mapNotNull { it.trim().toIntOrNull() })
        }

    private fun request(call: () -> DramaRedBean) {
        try {
            unlockResult.value = call()
        } catch (e: ServerException) {
            ToastHelper.show(e.message ?: "解锁失败")
        }
    }
}

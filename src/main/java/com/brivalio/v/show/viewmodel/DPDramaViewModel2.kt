/*
 * Loads drama pages and history from the SDK, and the home data, sign-in, new-user red packet and
 * RTA target from the app server. It publishes each result on its own LiveData. SDK calls run only
 * after the SDK has started, otherwise sdkInitResult becomes false. Server refusals are shown as a
 * toast, and the nullable results then publish null so that observers can move on.
 */
package com.brivalio.v.show.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.brivalio.v.show.model.DPDramaModel
import com.bytedance.sdk.dp.DPDrama
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.IDPWidgetFactory.DramaCallback
import com.jingling.common.bean.NewerSevenSignInBean
import com.jingling.common.bean.RedPacketBean
import com.jingling.common.bean.RtaIsTargetBean
import com.jingling.common.bean.drama.DramaHomeBean
import com.jingling.common.network.AppServer
import com.jingling.common.network.ServerException
import unnamed.DramaListState
import unnamed.ToastHelper

class DPDramaViewModel2 : ViewModel() {
    val historyList = MutableLiveData<List<DPDrama>>()
    val dramaListState = MutableLiveData<DramaListState>()
    val sdkInitResult = MutableLiveData<Boolean>()
    val dramaHomeData = MutableLiveData<DramaHomeBean>()
    val rtaTargetData = MutableLiveData<RtaIsTargetBean?>()
    val signInData = MutableLiveData<NewerSevenSignInBean?>()
    val redPacketData = MutableLiveData<RedPacketBean?>()
    /**
     * Holds the last page that loaded successfully. It only advances on success, so a failed
     * load-more asks for the same page again.
     */
    private var page = 1

    // Pages of 6; hasMore while the pages so far hold less than the catalogue's "total".
    fun getDramaList(refresh: Boolean) {
        val next = if (refresh) 1 else page + 1
        // A failure publishes a state with false in both flags, an empty list, and whether it was
        // a refresh.
        val fail = { dramaListState.value = DramaListState(false, refresh, mutableListOf(), false) }
        sdk(fail) { DPSdk.factory().requestAllDrama(next, 6, answer(fail) { list, map ->
            page = next
            // With a total of 20, page 3 gives 18 < 20, so there are more pages; page 4 gives 24,
            // so there are none. A missing or non-Int total counts as 0, which means no more.
            val more = next * 6 < (map?.get("total") as? Int ?: 0)
            dramaListState.value = DramaListState(true, refresh, list.mapTo(mutableListOf()) { DPDramaModel(it, 1) }, more)
        }) }
    }

    fun loadMoreDramaList() = getDramaList(false)

    fun getHistoryList() = sdk { DPSdk.factory().getDramaHistory(1, 50, answer { list, _ -> historyList.value = list }) }

    fun requestDramaHome() = server { dramaHomeData.value = AppServer.dramaHome() }

    fun requestSignIn() = server({ signInData.value = null }) { signInData.value = AppServer.signInInfo() }

    fun requestRedPacket() = server({ redPacketData.value = null }) { redPacketData.value = AppServer.newUserRedPacket() }

    fun requestRtaTarget() = server({ rtaTargetData.value = null }) { rtaTargetData.value = AppServer.rtaTarget() }

    // A refusal toasts the server's reason; `fail` lets the caller go on.
    private fun server(fail: () -> Unit = {}, call: () -> Unit) = try {
        call()
    } catch (e: ServerException) {
        ToastHelper.show(e.message)
        fail()
    }

    private fun sdk(fail: () -> Unit = {}, call: () -> Unit) {
        // return call() returns Unit, so the failure branch runs only when the SDK has not
        // started.
        if (DPSdk.isStartSuccess()) return call()
        sdkInitResult.value = false
        fail()
    }

    private fun answer(fail: () -> Unit = {}, ok: (List<DPDrama>, Map<String, Any>?) -> Unit) = object : DramaCallback {
        override fun onError(code: Int, msg: String?) = fail()
        // A null list from the SDK becomes an empty one.
        override fun onSuccess(list: List<DPDrama>?, map: Map<String, Any>?) = ok(list.orEmpty(), map)
    }
}

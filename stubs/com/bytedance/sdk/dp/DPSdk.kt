// Stand-in for the drama SDK entry: start loads dramas.json; pages, by-id look-up and watch history in memory.
package com.bytedance.sdk.dp

import android.content.Context
import com.google.gson.Gson

object DPSdk {
    private var started = false
    private var catalogue: List<DPDrama> = emptyList()
    private val history = mutableListOf<DPDrama>()

    @JvmStatic
    fun start(context: Context, cb: (Boolean) -> Unit) {
        if (catalogue.isEmpty()) {
            catalogue = javaClass.classLoader!!.getResourceAsStream("dramas.json")!!.reader()
                .use { Gson().fromJson(it, Array<DPDrama>::class.java).toList() }
        }
        started = true
        cb(started)
    }

    @JvmStatic
    fun isStartSuccess() = started

    @JvmStatic
    fun factory(): IDPWidgetFactory = Factory

    fun reset() {
        started = false
        history.clear()
    }

    internal fun watched(drama: DPDrama) {
        history.removeAll { it.id == drama.id }
        history.add(0, drama.copy())
    }

    private object Factory : IDPWidgetFactory {
        override fun requestDrama(ids: List<Long>, cb: IDPWidgetFactory.DramaCallback) =
            answer(cb, catalogue.filter { it.id in ids }, 1, ids.size)

        override fun requestAllDrama(page: Int, count: Int, cb: IDPWidgetFactory.DramaCallback) =
            answer(cb, catalogue, page, count)

        override fun getDramaHistory(page: Int, count: Int, cb: IDPWidgetFactory.DramaCallback) =
            answer(cb, history, page, count)

        override fun createPlayer(context: Context, drama: DPDrama, listener: DPDramaPlayer.Listener) =
            DPDramaPlayer(context, drama, listener)

        // Answers one page of `all`; the map carries the full size as "total".
        private fun answer(cb: IDPWidgetFactory.DramaCallback, all: List<DPDrama>, page: Int, count: Int) {
            if (!started) return cb.onError(-1, "sdk not started")
            cb.onSuccess(all.drop((page - 1) * count).take(count).map { it.copy() }, mapOf("total" to all.size))
        }
    }
}

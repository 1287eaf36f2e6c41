/*
 * A RecyclerView with its own quick adapter for watched dramas. Each cell shows the title and the
 * episode reached, and a tap passes the drama and its position to the single listener; setList
 * replaces the whole list.
 */
package com.brivalio.v.show.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivalio.v.show.R
import com.bytedance.sdk.dp.DPDrama
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

// Watched dramas, newest first, in a horizontal row; a tap reports the drama.
class DramaHistoryRecycerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    interface OnDpdrameItemPlayListener {
        fun onPlay(item: DPDrama, position: Int)
    }

    private var listener: OnDpdrameItemPlayListener? = null
    private val historyAdapter = object : BaseQuickAdapter<DPDrama, BaseViewHolder>(R.layout.item_drama_history) {
        override fun convert(holder: BaseViewHolder, item: DPDrama) {
            holder.setText(R.id.tvHistoryTitle, item.title).setText(R.id.tvHistoryIndex, "看到第${item.index}集")
        }
    }

    init {
        // This is only a default; a host may swap it, as DPDramaHistoryFragment does with a grid.
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        adapter = historyAdapter
        // The listener is read at tap time, so one set later still gets taps, and with none set a
        // tap does nothing.
        historyAdapter.setOnItemClickListener { _, _, p -> listener?.onPlay(historyAdapter.getItem(p), p) }
    }

    fun setOnDpdrameItemPlayListener(listener: OnDpdrameItemPlayListener) {
        this.listener = listener
    }

    fun setList(list: MutableList<DPDrama>) = historyAdapter.setList(list)
}

/*
 * Adds the same padding to every side of each data card in a BaseQuickAdapter list, in whole
 * pixels.
 */
package com.brivalio.v.show.ui.fragment

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter

// 4 dp round each card (8 dp between cards); the header and footers get none.
class GridSpaceItemDecoration(context: Context, private val adapter: BaseQuickAdapter<*, *>) : RecyclerView.ItemDecoration() {
    /**
     * The value is truncated to whole pixels: at density 2.75 it is 11 px, so cards sit 22 px
     * apart.
     */
    private val half = (4 * context.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Subtracting the header count gives the data index. Headers, footers and a view with no
        // adapter position (-1) fall outside data.indices and keep zero offsets.
        val index = parent.getChildAdapterPosition(view) - adapter.headerLayoutCount
        if (index in adapter.data.indices) outRect.set(half, half, half, half)
    }
}

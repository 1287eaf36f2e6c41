/*
 * Binds drama cards in the home list: each row shows the SDK drama's title and its total episode
 * count, written as 共N集.
 */
package com.brivalio.v.show.adapter

import android.app.Activity
import com.brivalio.v.show.R
import com.brivalio.v.show.model.DPDramaModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class DPDramaVideoAdapter(activity: Activity?) : BaseQuickAdapter<DPDramaModel, BaseViewHolder>(R.layout.item_dpdrama) {
    override fun convert(holder: BaseViewHolder, item: DPDramaModel) {
        // A model with no drama leaves the row's views as they are.
        val drama = item.drama ?: return
        holder.setText(R.id.tvDramaTitle, drama.title).setText(R.id.tvDramaTotal, "共${drama.total}集")
    }
}

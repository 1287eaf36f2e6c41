/*
 * Lists the withdrawable amounts as cells, and copies each item's select flag onto the cell's
 * selected state so that the cell's look follows the choice.
 */
package com.brivalio.v.show.adapter

import com.brivalio.v.show.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jingling.common.model.videoshow.RedPaperModel
import java.math.BigDecimal

class GoldCoinAdapter : BaseQuickAdapter<RedPaperModel.Result.LList.UserYb, BaseViewHolder>(R.layout.item_gold_coin) {
    override fun convert(holder: BaseViewHolder, item: RedPaperModel.Result.LList.UserYb) {
        // Going through the string drops trailing zeros. For example, 10.0 becomes 1E+1 after
        // stripping, and toPlainString prints it as 10.
        holder.setText(R.id.tv_amount, BigDecimal(item.getMoney().toString()).stripTrailingZeros().toPlainString() + "元")
        holder.itemView.isSelected = item.isSelect()
    }
}

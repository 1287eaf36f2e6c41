/*
 * Feeds the lottery grid's cells. Each cell is a TextView that shows the prize title, or the
 * amount in 元 when the title is empty. Its background marks the item whose select flag is set, and
 * it is re-read from the list each time a cell is drawn.
 */
package com.brivalio.v.show.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.brivalio.v.show.R
import com.jingling.common.bean.LotteryData

class NineLotteryAdapter(private val context: Context?, private val list: List<LotteryData>) : BaseAdapter() {
    override fun getCount() = list.size
    override fun getItem(position: Int) = list[position]
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view is reused as it is. The cell layout's root must be a TextView, or the
        // cast fails. A null context falls back to the parent's context.
        val cell = (convertView ?: LayoutInflater.from(context ?: parent.context)
            .inflate(R.layout.lottery_item_cell, parent, false)) as TextView
        val item = list[position]
        cell.text = item.title.ifEmpty { "${item.money}元" }
        cell.setBackgroundResource(if (item.select) R.drawable.lottery_cell_selected else R.drawable.lottery_cell_bg)
        return cell
    }
}

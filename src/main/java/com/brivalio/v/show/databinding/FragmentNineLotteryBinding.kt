/*
 * Holds the views of the nine-cell lottery dialog, found by id under the root layout: the prize
 * grid, the start and close buttons, the countdown text and the lavShouzhi image.
 */
package com.brivalio.v.show.databinding

import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.brivalio.v.show.R

class FragmentNineLotteryBinding(root: View) : ViewDataBinding(root) {
    @JvmField val lavShouzhi: ImageView = root.findViewById(R.id.lav_shouzhi)
    @JvmField val clRoot: ViewGroup = root.findViewById(R.id.cl_root)
    @JvmField val countDownTv: TextView = root.findViewById(R.id.count_down_tv)
    @JvmField val ivStart: ImageView = root.findViewById(R.id.iv_start)
    @JvmField val ivClose: ImageView = root.findViewById(R.id.iv_close)
    @JvmField val gvLottery: GridView = root.findViewById(R.id.gv_lottery)
}

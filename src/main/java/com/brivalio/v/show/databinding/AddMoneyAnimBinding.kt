/*
 * Holds the views of the reward-added animation, looked up once by id under the given root. They
 * are a red packet group and a 元宝 group inside one content container, each group with its own
 * amount text and the red packet with its image.
 */
package com.brivalio.v.show.databinding

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.brivalio.v.show.R

class AddMoneyAnimBinding(root: View) : ViewDataBinding(root) {
    @JvmField val addAnimLay: ViewGroup = root.findViewById(R.id.addAnimLay)
    @JvmField val addAnimContentLay: ViewGroup = root.findViewById(R.id.addAnimContentLay)
    @JvmField val animRedLay: ViewGroup = root.findViewById(R.id.animRedLay)
    @JvmField val animYbLay: ViewGroup = root.findViewById(R.id.animYbLay)
    @JvmField val tvRedMoney: TextView = root.findViewById(R.id.tvRedMoney)
    @JvmField val tvYbMoney: TextView = root.findViewById(R.id.tvYbMoney)
    @JvmField val ivAnimRed: ImageView = root.findViewById(R.id.ivAnimRed)
}

/*
 * Holds the views of the home drama page: the pull-to-refresh list, the sign-in entry with its
 * amount, the coin and 元宝 balances, the customer service icon, and the embedded reward-added
 * animation. setFragment connects the two clickable areas to the fragment, so it has to be called
 * before those taps do anything.
 */
package com.brivalio.v.show.databinding

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.brivalio.v.show.R
import com.brivalio.v.show.ui.fragment.DPDramaVideoFragment2
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class FragmentDpdramaVideo2Binding(root: View) : ViewDataBinding(root) {
    @JvmField val refreshLayout: SmartRefreshLayout = root.findViewById(R.id.refreshLayout)
    @JvmField val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    @JvmField val ivCustomservice: ImageView = root.findViewById(R.id.ivCustomservice)
    @JvmField val flSignIn: ViewGroup = root.findViewById(R.id.flSignIn)
    @JvmField val tvGold: TextView = root.findViewById(R.id.tvGold)
    @JvmField val tvYbGold: TextView = root.findViewById(R.id.tvYbGold)
    @JvmField val gpSignIn: ViewGroup = root.findViewById(R.id.gp_sign_in)
    @JvmField val tvSignMoney: TextView = root.findViewById(R.id.tvSignMoney)
    @JvmField val layoutGold: ViewGroup = root.findViewById(R.id.layoutGold)
    @JvmField val ivGoldIcon: ImageView = root.findViewById(R.id.ivGoldIcon)
    /**
     * The included animation layout gets its own binding, built from the view with the
     * addMoneyAnim id under this root.
     */
    @JvmField val addMoneyAnim = AddMoneyAnimBinding(root.findViewById(R.id.addMoneyAnim))

    // The layout's click expressions: customer service, and the 元宝 area (tvYbGold sits in layoutGold).
    fun setFragment(fragment: DPDramaVideoFragment2) {
        ivCustomservice.setOnClickListener { fragment.backToCustomerService() }
        layoutGold.setOnClickListener { fragment.updateAppState(1) }
    }
}

/*
 * Holds the views of the gold-coin withdraw page and two bindings. setClick sends the WeChat
 * choice, the Alipay choice and the withdraw tap to the fragment's handler. setVm mirrors the view
 * model's live values onto the balance texts, the button's enabled state and the channel choice.
 */
package com.brivalio.v.show.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.brivalio.v.show.R
import com.brivalio.v.show.ui.fragment.GoldCoinFragment
import com.brivalio.v.show.viewmodel.RedPaperViewModel

class FragmentGoldCoinBinding(root: View) : ViewDataBinding(root) {
    @JvmField val rvRedPaper: RecyclerView = root.findViewById(R.id.rv_red_paper)
    @JvmField val tvYbNum: TextView = root.findViewById(R.id.tv_yb_num)
    @JvmField val tvYbToYuan: TextView = root.findViewById(R.id.tv_yb_to_yuan)
    @JvmField val tvWechat: TextView = root.findViewById(R.id.tv_wechat)
    @JvmField val tvAlipay: TextView = root.findViewById(R.id.tv_alipay)
    @JvmField val btnWithdraw: Button = root.findViewById(R.id.btn_withdraw)

    fun setClick(click: GoldCoinFragment.ClickHandler?) {
        tvWechat.setOnClickListener { click?.setWithdrawOn() }
        tvAlipay.setOnClickListener { click?.setWithdrawOff() }
        btnWithdraw.setOnClickListener { click?.onWithdrawClick() }
    }

    fun setVm(vm: RedPaperViewModel) {
        // Observers use the binding's lifecycle owner, so it must be set first; otherwise this
        // throws IllegalStateException with the message below.
        val owner = checkNotNull(lifecycleOwner) { "lifecycleOwner must be set before setVm" }
        vm.userYbNum.observe(owner) { tvYbNum.text = it }
        vm.ybToYuanText.observe(owner) { tvYbToYuan.text = it }
        vm.withdrawEnabled.observe(owner) { btnWithdraw.isEnabled = it }
        // One flag drives both channels, so exactly one is selected: true marks WeChat and false
        // marks Alipay.
        vm.wechatSelected.observe(owner) {
            tvWechat.isSelected = it
            tvAlipay.isSelected = !it
        }
    }
}

/*
 * An XPopup center popup on the lottery dialog layout. onCreate sets the prompt, makes the second
 * button visible and gives each button a channel label and click handler. Every button and the
 * close view dismiss the popup before their callback runs.
 */
package com.jingling.common.dialog

import android.app.Activity
import android.widget.TextView
import android.view.View
import com.brivalio.v.show.R
import com.lxj.xpopup.core.CenterPopupView

// Asks which account to bind for a payout: status 1 = WeChat, 2 = Alipay; the close calls onClose.
class PayBindDialog(
    activity: Activity, private val withdrawType: Int,
    private val onChoose: (status: Int) -> Unit, private val onClose: () -> Unit
) : CenterPopupView(activity) {
    override fun getImplLayoutId(): Int = R.layout.lottery_dialog

    override fun onCreate() {
        super.onCreate()
        popupImplView.findViewById<TextView>(R.id.lottery_msg).text = "请绑定提现账户"
        val buttons = listOf<TextView>(popupImplView.findViewById(R.id.lottery_ok), popupImplView.findViewById(R.id.lottery_alt))
        buttons[1].visibility = View.VISIBLE
        // The channel of the last attempt (2 = Alipay) comes first.
        buttons.zip(if (withdrawType == 2) listOf(2, 1) else listOf(1, 2)) { b, status ->
            b.text = if (status == 1) "微信" else "支付宝"
            b.setOnClickListener { choose(status) }
        }
        popupImplView.findViewById<View>(R.id.lottery_x).setOnClickListener {
            dismiss()
            onClose()
        }
    }

    /**
     * Both buttons share this; status is the channel bound to the pressed button, not its
     * position.
     */
    private fun choose(status: Int) {
        dismiss()
        onChoose(status)
    }
}

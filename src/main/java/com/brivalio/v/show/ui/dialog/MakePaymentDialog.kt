/*
 * Tells the user a payout has arrived, naming the amount and the channel picked by dialogType,
 * with an optional bottom ad tagged by traceId. Both buttons dismiss the popup and then pass
 * dialogType to the callback.
 */
package com.brivalio.v.show.ui.dialog

import android.app.Activity
import android.widget.TextView
import com.brivalio.v.show.R
import com.jingling.common.bean.BottomADParam

// Payout notice: dialogType 0 = Alipay, 1 = WeChat; OK or close reports dialogType back.
class MakePaymentDialog(
    activity: Activity, private val money: String, private val dialogType: Int, title: String, private val traceId: String,
    private val showAd: Boolean, a: Any?, b: Any?, c: Any?, d: Any?, private val callback: (status: Int) -> Unit
) : BaseCenterPopup(activity) {
    override fun getImplLayoutId(): Int = R.layout.lottery_dialog

    override fun onCreate() {
        super.onCreate()
        // Any value other than 0 is shown as WeChat.
        val channel = if (dialogType == 0) "支付宝" else "微信"
        popupImplView.findViewById<TextView>(R.id.lottery_msg).text = "${money}元 已到账\n已转入您的${channel}账户"
        popupImplView.findViewById<TextView>(R.id.lottery_ok).apply { text = "好的" }.setOnClickListener {
            dismiss()
            callback(dialogType)
        }
        // With showAd false, the ad container is hidden instead of loaded.
        loadBottomAd(popupImplView.findViewById(R.id.fl_ad_container), BottomADParam(showAd, traceId, ""))
        popupImplView.findViewById<TextView>(R.id.lottery_x).setOnClickListener {
            dismiss()
            callback(dialogType)
        }
    }
}

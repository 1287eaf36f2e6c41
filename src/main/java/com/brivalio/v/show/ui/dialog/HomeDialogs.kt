package com.brivalio.v.show.ui.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import com.brivalio.v.show.R
import com.jingling.common.network.AppServer
import com.jingling.common.network.ServerException
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import unnamed.ToastHelper

// The home page's popups: message, action and close, filled by `bind`; `onGone` runs once it is dismissed
// (close, the action, or a tap on the shade).
class HomePopup(context: Context, private val bind: HomePopup.() -> Unit) : CenterPopupView(context) {
    lateinit var msg: TextView
    lateinit var ok: TextView
    var onGone: () -> Unit = {}

    override fun getImplLayoutId() = R.layout.home_popup

    override fun onCreate() {
        msg = popupImplView.findViewById(R.id.tvPopMsg)
        ok = popupImplView.findViewById(R.id.btnPopOk)
        popupImplView.findViewById<View>(R.id.btnPopClose).setOnClickListener { dismiss() }
        bind()
    }

    override fun onDismiss() = onGone()

    fun open() = apply { XPopup.Builder(context).asCustom(this).show() }
}

// RTA target reward: the action pays it out and hands over the money; close (or a refusal) calls onClose.
object TargetWithdrawDialog {
    fun show(activity: Activity, onWithdraw: (money: String) -> Unit, onClose: () -> Unit) {
        HomePopup(activity) {
            msg.text = "恭喜获得专属现金红包\n可立即提现"
            ok.text = "立即提现"
            onGone = onClose
            ok.setOnClickListener {
                onGone = {
                    try {
                        onWithdraw(AppServer.targetWithdraw())
                    } catch (e: ServerException) {
                        ToastHelper.show(e.message)
                        onClose()
                    }
                }
                dismiss()
            }
        }.open()
    }
}

object WithdrawSuccessDialog {
    @Suppress("UNUSED_PARAMETER") // source and channel codes: no text depends on them
    fun show(activity: Activity, money: String, source: Int, channel: Int, onOk: () -> Unit) {
        HomePopup(activity) {
            msg.text = "提现成功\n${money}元"
            ok.text = "好的"
            ok.setOnClickListener { dismiss() }
            onGone = onOk
        }.open()
    }
}

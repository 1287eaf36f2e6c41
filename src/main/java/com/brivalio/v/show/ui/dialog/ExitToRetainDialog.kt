/*
 * Shows a confirm popup asking whether to leave. The caller supplies the title and the confirm
 * action. show builds a separate XPopup confirm popup with a custom layout, shows it and returns
 * it. There is no cancel listener.
 */
package com.brivalio.v.show.ui.dialog

import android.annotation.SuppressLint

import androidx.fragment.app.FragmentActivity

import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.XPopup
import com.brivalio.v.show.R

/**
 * 挽留退出弹窗（ExitToRetainDialog）
 * - 仅负责结构与入口，具体文案与动作由调用方传入
 */
@SuppressLint("ViewConstructor")
class ExitToRetainDialog(
    context: FragmentActivity,
    private val title: String,
    private val confirmCallback: () -> Unit,

) : CenterPopupView(context) {

    override fun show(): BasePopupView {
        return XPopup.Builder(context)
            .asConfirm(title, "", "", "", {
                this@ExitToRetainDialog.dismiss()
                confirmCallback.invoke()
            }, null, false, R.layout.dialog_exit_to_retain)
            .show()
    }
}

package com.brivalio.v.show.ui.dialog

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.jingling.common.bean.BottomADParam
import com.lxj.xpopup.core.CenterPopupView
import org.greenrobot.eventbus.EventBus
import unnamed.AdShowParams
import unnamed.DialogAdHelper

abstract class BaseCenterPopup(private val hostActivity: Activity) : CenterPopupView(hostActivity) {

    // Bottom ad of a popup; hidden when not wanted (DialogAdHelper hides it in audit mode).
    fun loadBottomAd(container: FrameLayout, param: BottomADParam) {
        if (param.show) {
            DialogAdHelper.showBottomAd(hostActivity, container, AdShowParams(traceId = param.traceId))
        } else {
            container.visibility = View.GONE
        }
    }

    // Each show builds a new popup, so a closed one must stop hearing rewards (one ad, one red packet).
    override fun onDismiss() {
        super.onDismiss()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }
}

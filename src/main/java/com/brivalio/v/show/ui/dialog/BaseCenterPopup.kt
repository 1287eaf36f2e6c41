package com.brivalio.v.show.ui.dialog

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.jingling.common.app.CommonApp
import com.jingling.common.bean.BottomADParam
import com.lxj.xpopup.core.CenterPopupView
import unnamed.AdShowParams
import unnamed.DialogAdHelper

abstract class BaseCenterPopup(private val hostActivity: Activity) : CenterPopupView(hostActivity) {

    // Bottom ad of a popup; hidden when not wanted or in audit mode.
    fun loadBottomAd(container: FrameLayout, param: BottomADParam) {
        if (param.show && !CommonApp.app.isAuditMode()) {
            DialogAdHelper.showBottomAd(hostActivity, container, AdShowParams(traceId = param.traceId))
        } else {
            container.visibility = View.GONE
        }
    }
}

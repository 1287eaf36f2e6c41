// Stand-in for XPopup's CenterPopupView: the base popup already centres its content
package com.lxj.xpopup.core

import android.content.Context

open class CenterPopupView(context: Context) : BasePopupView(context)

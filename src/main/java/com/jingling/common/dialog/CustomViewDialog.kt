package com.jingling.common.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.*

// Shows a caller's view on a transparent window; the flag says whether back cancels it.
class CustomViewDialog(context: Context, cancelable: Boolean) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(cancelable)
    }

    fun setCustomView(view: View) {
        setContentView(view)
        window?.setBackgroundDrawable(ColorDrawable(0))
    }
}

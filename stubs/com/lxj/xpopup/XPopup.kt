// Stand-in for XPopup's builder: shade colour, custom popups and a confirm popup over a given layout
package com.lxj.xpopup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.*
import com.lxj.xpopup.interfaces.*

class XPopup {
    class Builder(private val context: Context) {
        private var shadow: Int? = null

        fun shadowBgColor(color: Int) = apply { shadow = color }
        fun applyStyle(style: Any?) = this // popups draw inside the activity's content: a status-bar style changes nothing
        fun asCustom(popup: BasePopupView) = popup.also { p -> shadow?.let { p.shadowBg = it } }

        fun asConfirm(title: CharSequence?, content: CharSequence?, cancelText: CharSequence?, confirmText: CharSequence?,
                      confirm: OnConfirmListener?, cancel: OnCancelListener?, isHideCancel: Boolean, bindLayoutId: Int) =
            asCustom(ConfirmPopupView(context, bindLayoutId, arrayOf(title, content, cancelText, confirmText), confirm, cancel, isHideCancel))
    }
}

// Puts the non-empty texts into ids title/content/cancel/confirm; both buttons close it.
internal class ConfirmPopupView(context: Context, private val layoutId: Int, private val texts: Array<CharSequence?>,
    private val confirm: OnConfirmListener?, private val cancel: OnCancelListener?, private val hideCancel: Boolean) : CenterPopupView(context) {
    override fun getImplLayoutId() = layoutId

    override fun onCreate() {
        listOf("title", "content", "cancel", "confirm").forEachIndexed { i, name ->
            val v = popupImplView.findViewById<View>(resources.getIdentifier(name, "id", context.packageName)) ?: return@forEachIndexed
            if (!texts[i].isNullOrEmpty()) (v as? TextView)?.text = texts[i]
            if (i == 2 && hideCancel) v.visibility = View.GONE
            if (i == 2) v.setOnClickListener { cancel?.onCancel(); dismiss() }
            if (i == 3) v.setOnClickListener { confirm?.onConfirm(); dismiss() }
        }
    }
}

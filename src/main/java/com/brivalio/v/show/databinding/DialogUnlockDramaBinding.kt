/*
 * Holds the views of the drama unlock dialog and two helpers. setClickProxy routes the unlock
 * button and the close icon to the dialog's click handler, and setShowAd shows or removes the ad
 * container.
 */
package com.brivalio.v.show.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.brivalio.v.show.R
import com.brivalio.v.show.ui.dialog.DramaUnlockDialog

class DialogUnlockDramaBinding(root: View) : ViewDataBinding(root) {
    @JvmField val flAdContainer: FrameLayout = root.findViewById(R.id.fl_ad_container)
    @JvmField val btnUnlock: TextView = root.findViewById(R.id.btn_unlock)
    @JvmField val tvUnlockCount: TextView = root.findViewById(R.id.tv_unlock_count)
    @JvmField val tvTip: TextView = root.findViewById(R.id.tv_tip)
    @JvmField val ivClose: ImageView = root.findViewById(R.id.iv_close)

    fun setClickProxy(h: DramaUnlockDialog.ClickHandler?) {
        // The handler is captured when this is called. With a null handler both views stay
        // clickable but do nothing, and calling this again replaces both listeners.
        btnUnlock.setOnClickListener { h?.onUnlockClick() }
        ivClose.setOnClickListener { h?.onCloseClick() }
    }

    fun setShowAd(show: Boolean) {
        // GONE rather than INVISIBLE, so a hidden ad takes no room in the layout.
        flAdContainer.visibility = if (show) View.VISIBLE else View.GONE
    }
}

// Stand-in for XPopup's BasePopupView: a shade over the activity's content with the impl layout centred, and its own lifecycle
package com.lxj.xpopup.core

import android.app.Activity
import android.content.Context
import android.view.*
import android.widget.FrameLayout
import androidx.lifecycle.*
import androidx.lifecycle.Lifecycle.State

/**
 * Shows the impl layout, inflated once, centred on a shade over the activity's content; show()
 * moves its lifecycle to RESUMED, while dismiss(), a shade tap or back detaches it as DESTROYED.
 */
open class BasePopupView(context: Context) : FrameLayout(context), LifecycleOwner {
    private var registry = LifecycleRegistry(this)
    var shadowBg = 0x7F000000
    lateinit var popupImplView: View
    val isShow get() = parent != null
    private val back = object : androidx.activity.OnBackPressedCallback(true) { override fun handleOnBackPressed() = dismiss() } // back closes the top popup

    override fun getLifecycle() = registry
    open fun getImplLayoutId() = 0
    open fun onCreate() {}
    open fun onDismiss() {}

    open fun show(): BasePopupView {
        if (isShow) return this
        val first = !::popupImplView.isInitialized
        if (first) {
            popupImplView = LayoutInflater.from(context).inflate(getImplLayoutId(), this, false)
            addView(FrameLayout(context).apply { isClickable = true; addView(popupImplView) }, LayoutParams(-2, -2, Gravity.CENTER))
            setOnClickListener { dismiss() } // a tap on the shade closes it
        }
        setBackgroundColor(shadowBg)
        if (registry.currentState == State.DESTROYED) registry = LifecycleRegistry(this)
        (context as Activity).findViewById<ViewGroup>(android.R.id.content).addView(this, LayoutParams(-1, -1))
        registry.currentState = State.CREATED
        if (first) onCreate()
        registry.currentState = State.RESUMED
        (context as? androidx.activity.ComponentActivity)?.onBackPressedDispatcher?.addCallback(back)
        return this
    }

    open fun dismiss() {
        (parent as? ViewGroup ?: return).removeView(this)
        back.remove()
        registry.currentState = State.DESTROYED
        onDismiss()
    }
}

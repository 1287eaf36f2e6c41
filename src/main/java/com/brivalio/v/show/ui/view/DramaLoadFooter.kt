package com.brivalio.v.show.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.simple.SimpleComponent

// Load-more footer of the home list; it says when the catalogue has no more pages.
class DramaLoadFooter(context: Context, attrs: AttributeSet?) : SimpleComponent(context, attrs, 0), RefreshFooter {
    private val label = TextView(context).also {
        it.gravity = Gravity.CENTER
        addView(it, LayoutParams(-1, -1))
    }

    init {
        setNoMoreData(false)
    }

    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        label.text = if (noMoreData) "没有更多了" else "加载更多"
        return true
    }
}

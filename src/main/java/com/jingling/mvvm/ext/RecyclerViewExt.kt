/*
 * Sets the layout manager, adapter and nested-scrolling flag in one call and returns the same
 * RecyclerView for chaining.
 */
package com.jingling.mvvm.ext

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.init(lm: RecyclerView.LayoutManager, bindAdapter: RecyclerView.Adapter<*>, isScroll: Boolean = true) = apply {
    layoutManager = lm
    adapter = bindAdapter
    isNestedScrollingEnabled = isScroll
}

// Stand-in for ShapeView's ShapeTextView: a plain TextView (no shape attributes)
package com.hjq.shape.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

open class ShapeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs)

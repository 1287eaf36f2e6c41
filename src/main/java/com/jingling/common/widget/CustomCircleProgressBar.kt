/*
 * setProgressNormal clamps the value and redraws. onDraw strokes a translucent full ring and then
 * an opaque arc over it.
 */
package com.jingling.common.widget

import android.content.Context
import android.graphics.*
import android.util.AttributeSet
import android.view.View

// A ring with an arc from the top for the progress (0..100).
class CustomCircleProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var progress = 0
        /**
         * Only setProgressNormal writes it, so it stays within 0..100.
         */
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    fun setProgressNormal(value: Int) {
        progress = value.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Stroke is a tenth of the shorter side, and the rect is inset by half of it so the stroke
        // stays inside the view. E.g. 200×100 gives a 10 px stroke in a rect from (5,5) to
        // (195,95), an oval.
        val s = minOf(width, height) / 10f
        paint.strokeWidth = s
        val r = RectF(s / 2, s / 2, width - s / 2, height - s / 2)
        paint.color = 0x55FFFFFF
        canvas.drawArc(r, 0f, 360f, false, paint)
        paint.color = 0xFFFFC107.toInt()
        // From -90°, the top, sweeping 3.6° per point clockwise: 25 gives 90°.
        canvas.drawArc(r, -90f, 3.6f * progress, false, paint)
    }
}

/*
 * Draws a ring whose coloured arc shows a percentage with the number centred inside. setProgress
 * clamps the value and calls invalidate, and onDraw repaints the full track, then the arc, then
 * the text.
 */
package com.jallevo.app.qqk.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.qqk.chdoctor.R

/**
 * 功能：圆形进度（0 到 100），中间显示百分比
 */
class CircleProgressView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Only setProgress writes this, so it always stays within 0..100.
     */
    var progress = 0
        private set

    /**
     * Multiplies dp sizes into pixels. For example, 4 dp at density 2 gives an 8 px stroke.
     */
    private val density = resources.displayMetrics.density

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4 * density
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 12 * density
        color = ContextCompat.getColor(context, R.color.colorText)
    }

    /**
     * Reused on every draw so that onDraw allocates nothing.
     */
    private val rect = RectF()

    fun setProgress(progress: Int) {
        // Out-of-range input is clamped: 150 becomes 100 and -5 becomes 0.
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val half = paint.strokeWidth / 2
        // The stroke is centred on the path, so the oval is inset by half its width to keep it
        // inside the view. An 8 px stroke on a 100 px view gives 4..96.
        rect.set(half, half, width - half, height - half)
        paint.color = ContextCompat.getColor(context, R.color.colorExerciseLine)
        canvas.drawArc(rect, 0f, 360f, false, paint)
        paint.color = ContextCompat.getColor(context, R.color.colorPrimaryGreen)
        // The arc starts at 12 o'clock (-90°) and sweeps clockwise 3.6° per percent, so 50 gives
        // 180°.
        canvas.drawArc(rect, -90f, progress * 3.6f, false, paint)
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // and centres the glyphs vertically.
        canvas.drawText("$progress%", width / 2f, height / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint)
    }
}

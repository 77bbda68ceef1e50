/*
 * Arranges children in wrapping rows, like words in a line of text. onMeasure measures each
 * visible child against the full width, then runs place with positioning off to learn the content
 * size. onLayout runs the same pass with positioning on, so both passes break rows at the same
 * children. The generate and check overrides make every child carry MarginLayoutParams, which the
 * cast in place relies on.
 */
package com.xy.callshow.wonderful.ui.ring

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max

/** Lays its children left to right, starting a new row when the next child does not fit. */
class FlowLayout(context: Context, attrs: AttributeSet?) :
    ViewGroup(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility != View.GONE) measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        // Under UNSPECIFIED the limit is Int.MAX_VALUE, so every child stays on the first row.
        val maxWidth = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val (w, h) = place(maxWidth, false)
        setMeasuredDimension(
            resolveSize(w + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(h + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        place(r - l - paddingLeft - paddingRight, true)
    }

    /** Walks the rows; returns the content width and height. */
    private fun place(maxWidth: Int, layout: Boolean): Pair<Int, Int> {
        var x = 0
        var y = 0
        var rowHeight = 0
        var width = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val cw = child.measuredWidth + lp.leftMargin + lp.rightMargin
            // Example: with maxWidth 300 and children 120, 120 and 120 wide (margins included), x
            // goes 0, 120, 240; the third would end at 360, so it starts a new row at x 0, with y
            // moved down by the first row's tallest child. The x > 0 test keeps a child wider than
            // maxWidth from leaving an empty row: it sits alone on its own row instead.
            if (x > 0 && x + cw > maxWidth) {
                y += rowHeight
                x = 0
                rowHeight = 0
            }
            if (layout) {
                val left = paddingLeft + x + lp.leftMargin
                val top = paddingTop + y + lp.topMargin
                child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            }
            x += cw
            // A row is as tall as its tallest child plus that child's vertical margins, and width
            // records the widest row reached.
            rowHeight = max(rowHeight, child.measuredHeight + lp.topMargin + lp.bottomMargin)
            width = max(width, x)
        }
        // With no visible children this gives (0, 0), so the view measures to its padding alone.
        return Pair(width, y + rowHeight)
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)
    override fun generateDefaultLayoutParams(): LayoutParams = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)
    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams
}

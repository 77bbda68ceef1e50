/*
 * Small View, Context and TypedValue helpers for colors, typed click listeners and theme attribute
 * lookup.
 */
package app.callshow.util

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat

fun View.color(colorRes: Int): Int {
    return context.color(colorRes)
}

/**
 * 设置点击监听器的扩展函数
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> T.click(block: (T) -> Unit) {
    this.setOnClickListener {
        // The cast to T holds because the listener is set on this same view.
        block(it as T)
    }
}

fun TypedValue.resourceId(attrRes: Int, theme: Resources.Theme): Int {
    // The true argument follows references, so resourceId names the final resource.
    theme.resolveAttribute(attrRes, this, true)
    return this.resourceId
}

fun Context.color(colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}

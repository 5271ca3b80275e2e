/*
 * Builder extension that stacks the given edit texts vertically, wraps them in a frame with side
 * margins and a small top margin, and sets that frame as the dialog view. It returns the same
 * builder, so calls can chain.
 */
package com.dralanix.uniwebview

import android.app.AlertDialog
import android.content.res.Resources
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout

fun AlertDialog.Builder.addEditTexts(vararg editTexts: EditText): AlertDialog.Builder {
    val layout = LinearLayout(context)
    layout.orientation = LinearLayout.VERTICAL

    editTexts.forEach {
        layout.addView(it)
    }

    val marginHorizontalDp = 48f
    val marginVerticalDp = 16f

    val layoutParams = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
    )
    // Only half the vertical margin goes on top, scaled by system density: at density 2.0, 16 / 2
    // * 2 gives 8 pixels.
    layoutParams.topMargin = (marginVerticalDp / 2 * Resources.getSystem().displayMetrics.density).toInt()
    layoutParams.leftMargin = (marginHorizontalDp * Resources.getSystem().displayMetrics.density).toInt()
    layoutParams.rightMargin = layoutParams.leftMargin
    layout.layoutParams = layoutParams

    val container = FrameLayout(this.context)
    container.addView(layout)

    setView(container)

    return this
}

// Stand-in for the AVLoadingIndicatorView library (not served): a spinning progress indicator that
// show() and hide() make visible and gone.
package com.wang.avi

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class AVLoadingIndicatorView(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs) {
    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }
}

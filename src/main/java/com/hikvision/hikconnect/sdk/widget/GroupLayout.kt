package com.hikvision.hikconnect.sdk.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A vertical group of setting rows.
 */
class GroupLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }
}

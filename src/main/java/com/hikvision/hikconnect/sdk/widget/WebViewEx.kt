/*
 * A WebView with no added behavior, built from code or from layouts.
 */
package com.hikvision.hikconnect.sdk.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class WebViewEx(context: Context, attrs: AttributeSet?) : WebView(context, attrs)

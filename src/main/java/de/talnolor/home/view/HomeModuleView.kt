package de.talnolor.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

/** A module of the home screen: a frame that shows one layout, its [contentView]. */
open class HomeModuleView(context: Context, attrs: AttributeSet?, defStyle: Int) : FrameLayout(context, attrs, defStyle) {
    lateinit var contentView: View
        private set

    fun setModuleLayout(layoutRes: Int) {
        removeAllViews()
        contentView = LayoutInflater.from(context).inflate(layoutRes, this, false)
        addView(contentView)
    }
}

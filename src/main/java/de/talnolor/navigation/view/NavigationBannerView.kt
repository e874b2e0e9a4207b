package de.talnolor.navigation.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The banner of a running navigation over the screens; a screen allows it by activating it (HciUtils.setNavigationBannerActivated). */
class NavigationBannerView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    /** Whether the current screen lets the banner show. */
    val bannerEnabled: Boolean get() = isActivated
}

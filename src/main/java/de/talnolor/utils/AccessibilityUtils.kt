/*
 * Tells whether a screen reader is running, taken as accessibility being on together with touch
 * exploration.
 */
package de.talnolor.utils

import android.content.Context
import android.view.accessibility.AccessibilityManager

/** Questions about the device's accessibility services. */
object AccessibilityUtils {
    @JvmStatic
    fun isScreenReaderEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // Accessibility without touch exploration gives false.
        return manager.isEnabled && manager.isTouchExplorationEnabled
    }
}

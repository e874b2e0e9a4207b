package de.talnolor.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.talnolor.ScreenItemParent

/** The contacts permission of the location search's contact addresses. */
class ContactPermissionUtils {
    companion object {
        private const val SHOWN_FLAG = "contactpermissionscreenshown"

        fun needsContactPermission(context: Context): Boolean =
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED

        /** False once the user has closed the permission notice (flag in the "start" store). */
        fun shouldShowContactPermissionView(): Boolean = !ScreenItemParent.getSettingsStore("start").values.containsKey(SHOWN_FLAG)

        /** Asks for the permission; [fromNotice]: asked from the notice, which then does not come back. */
        @Suppress("DEPRECATION")
        fun requestPermissions(fragment: Fragment, fromNotice: Boolean) {
            if (fromNotice) ScreenItemParent.getSettingsStore("start").values[SHOWN_FLAG] = "true"
            fragment.requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 7302)
        }
    }
}

package de.talnolor.app.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.talnolor.PermissionsChecker

/** The device position permissions. */
class LocationPermissionChecker(context: Context) : PermissionsChecker {
    private val context = context.applicationContext

    private val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    override fun getManagedPermissions(): Array<String> = permissions

    /** True when the app may read the position, finely or coarsely. */
    override fun areAllPermissionsGranted(): Boolean =
        permissions.any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}

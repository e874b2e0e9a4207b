package app.talnolor

/** A set of runtime permissions that a feature needs. */
interface PermissionsChecker {
    fun getManagedPermissions(): Array<String>

    fun areAllPermissionsGranted(): Boolean
}

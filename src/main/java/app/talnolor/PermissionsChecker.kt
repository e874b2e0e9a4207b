package app.talnolor

/** A set of runtime permissions that a feature needs. */
interface PermissionsChecker {
    val permissions: Array<String>

    fun areAllPermissionsGranted(): Boolean
}

package app.talnolor

/** Asks its host for the permissions of its set. */
class PermissionRequester(val host: Host, val permissionSet: PermissionSet) {
    fun interface Host {
        fun requestPermissionsCompat(permissions: Array<String>, requestCode: Int)
    }

    fun interface PermissionSet {
        fun getManagedPermissions(): Array<String>
    }
}

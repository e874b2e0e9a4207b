package app.talnolor

/**
 * Asks [host] for the permissions of [permissionSet], after showing the [rationale] where the system
 * advises it; [listener] gets the outcome.
 */
class PermissionRequester(
    val host: Host,
    val permissionSet: PermissionsChecker,
    private val rationale: LocationPermissionRationale?,
    private val listener: ResultListener?,
) {
    /** Told whether the permissions were granted. */
    fun interface ResultListener {
        fun onPermissionResult(granted: Boolean)
    }

    /** The screen that asks for permissions and is told the answer. */
    interface Host {
        fun requestPermissionsCompat(permissions: Array<String>, requestCode: Int)

        fun shouldShowRequestPermissionRationale(permission: String): Boolean

        var permissionResultListener: ((granted: Boolean) -> Unit)?
    }

    fun request() {
        if (permissionSet.areAllPermissionsGranted()) return listener?.onPermissionResult(true) ?: Unit
        val permissions = permissionSet.getManagedPermissions()
        if (rationale != null && permissions.any { host.shouldShowRequestPermissionRationale(it) }) {
            rationale.show { ask(permissions) }
        } else {
            ask(permissions)
        }
    }

    private fun ask(permissions: Array<String>) {
        host.permissionResultListener = { granted -> listener?.onPermissionResult(granted) }
        host.requestPermissionsCompat(permissions, REQUEST_CODE)
    }

    private companion object {
        const val REQUEST_CODE = 7301
    }
}

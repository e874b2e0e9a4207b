package app.talnolor

/**
 * Asks for the permissions of [checker] on behalf of [fragment], after showing the [rationale]
 * where the system advises it; [listener] gets the outcome.
 */
class PermissionRequester(
    private val fragment: BaseScreenFragment,
    private val checker: PermissionsChecker,
    private val rationale: LocationPermissionRationale?,
    private val listener: PermissionResultListener?,
) {
    fun request() {
        if (checker.areAllPermissionsGranted()) return listener?.onPermissionResult(true) ?: Unit
        if (rationale != null && checker.permissions.any { fragment.shouldShowRequestPermissionRationale(it) }) {
            rationale.show { ask() }
        } else {
            ask()
        }
    }

    @Suppress("DEPRECATION")
    private fun ask() {
        fragment.permissionResultListener = { granted -> listener?.onPermissionResult(granted) }
        fragment.requestPermissions(checker.permissions, REQUEST_CODE)
    }

    private companion object {
        const val REQUEST_CODE = 7301
    }
}

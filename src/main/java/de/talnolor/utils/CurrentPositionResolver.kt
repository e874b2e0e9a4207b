/*
 * Wraps a one-shot location request. The setters choose the dialogs, and startOnNewThread posts
 * the request to the main looper. The service's listener sends every outcome through finish, which
 * closes the wait dialog and runs the result or error action only if cancel was not called.
 * Because the cancelled flag is shared by cancel, the posted start and finish, a cancel before the
 * post runs skips the request, and a later one suppresses the answer. Set the dialog options
 * before the posted start runs, since it reads showWaitDialog then.
 */
package de.talnolor.utils

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import app.talnolor.BaseScreenFragment
import app.talnolor.LocationPermissionRationale
import de.talnolor.common.R
import de.talnolor.positioning.GeoPositioning
import de.talnolor.positioning.ILocationServiceListener
import de.talnolor.positioning.LocationServiceFactory
import de.talnolor.positioning.request.LocationRequestConstraint
import de.talnolor.positioning.request.LocationServiceRequest

/**
 * Finds the device position once (a fix at most two minutes old, within [TIMEOUT_MS]) for a screen
 * ([listener]) and hands it to [resultCallback], unless canceled first. With [showErrorDialog] a
 * failure is explained in a dialog; with [showWaitDialog] a dialog shows while it waits.
 */
class CurrentPositionResolver(
    val activity: Activity?,
    val listener: BaseScreenFragment,
    val callback: LocationPermissionRationale?,
    private val resultCallback: Callback,
    @Suppress("UNUSED_PARAMETER") mode: Int,
) {
    fun interface Callback {
        fun onPositionResolved(position: GeoPositioning)
    }

    /**
     * Volatile so that a cancel from another thread is seen by the posted start and by finish.
     */
    @Volatile var cancelled = false
        private set
    var showErrorDialog = false
        private set
    var handleLocationServiceError = false
    private var showWaitDialog = false
    private var waitDialog: AlertDialog? = null
    private val service = LocationServiceFactory.getLocationService(listener.requireContext())

    /**
     * Each of the three outcomes goes through finish. An error other than no-provider shows the
     * same text as a timeout.
     */
    private val request = LocationServiceRequest(object : ILocationServiceListener {
        override fun onLocationFound(gp: GeoPositioning) = finish { resultCallback.onPositionResolved(gp) }

        override fun onError(errorType: ILocationServiceListener.ErrorType) = finish {
            showError(if (errorType == ILocationServiceListener.ErrorType.ERR_NO_PROVIDER) R.string.haf_gps_not_found else R.string.haf_error_current_position_timeout)
        }

        override fun onTimeout() = finish { showError(R.string.haf_error_current_position_timeout) }
    }).setTimeout(TIMEOUT_MS).also { it.addConstraint(LocationRequestConstraint) }

    fun setShowErrorDialog(show: Boolean): CurrentPositionResolver = apply { showErrorDialog = show }

    fun setShowWaitDialog(show: Boolean): CurrentPositionResolver = apply { showWaitDialog = show }

    /** Starts the search without blocking the caller; the answer comes on the main thread. */
    fun startOnNewThread() {
        Handler(Looper.getMainLooper()).post {
            // A cancel between posting and running skips both the wait dialog and the request.
            if (cancelled) return@post
            if (showWaitDialog && activity != null) {
                waitDialog = AlertDialog.Builder(activity).setMessage(R.string.haf_position_wait).setCancelable(false).show()
            }
            service.requestLocation(request)
        }
    }

    fun cancel() {
        cancelled = true
        service.cancelRequest(request)
        waitDialog?.dismiss()
    }

    /**
     * The dialog is closed even after a cancel, so it never stays open; only the action is
     * suppressed.
     */
    private fun finish(action: () -> Unit) {
        waitDialog?.dismiss()
        if (!cancelled) action()
    }

    private fun showError(message: Int) {
        // Without the error option, without an activity or while the activity is finishing, the
        // error is not shown at all.
        if (showErrorDialog && activity != null && !activity.isFinishing) {
            AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
        }
    }

    private companion object {
        const val TIMEOUT_MS = 10_000L
    }
}

/*
 * Answers location requests from the platform LocationManager and keeps each running one in a map
 * keyed by the request object, which cancelRequest and any repeated call with the same request use
 * to unregister it. A request fails at once without permission or without an enabled provider.
 * Otherwise it may be answered by the newest last known fix, and unless one fix suffices it
 * registers one listener with every enabled provider, with an optional timeout posted on the main
 * thread.
 */
package de.talnolor.positioning

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import de.talnolor.data.GeoPoint
import de.talnolor.data.request.CancelableTask
import de.talnolor.positioning.request.LocationServiceRequest

/**
 * The device position, read from the platform's LocationManager. A request is answered by a recent
 * last known fix where its constraints accept one, else by the next fix of an enabled provider.
 */
class LocationService(context: Context) {
    /** Receives the last known position, or null when there is none. */
    fun interface LastLocationCallback {
        fun set(positioning: GeoPositioning?)
    }

    val context: Context = context.applicationContext
    private val manager = context.getSystemService(LocationManager::class.java)
    private val handler = Handler(Looper.getMainLooper())
    private val running = HashMap<LocationServiceRequest, Running>()
    private val bindings = HashSet<Int>()
    private var nextBinding = 1

    private inner class Running(val request: LocationServiceRequest) : LocationListener {
        /**
         * Unregisters before telling the listener, so a new request started from onTimeout with
         * the same object is not removed again.
         */
        val timeout = Runnable {
            cancelRequest(request)
            request.listener.onTimeout()
        }

        override fun onLocationChanged(location: Location) {
            // A single-fix request (interval 0 or less) is unregistered before its fix is
            // delivered, so it is answered once even though every enabled provider was registered.
            if (request.interval <= 0) cancelRequest(request)
            request.listener.onLocationFound(location.toPositioning())
        }
    }

    private fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    private fun enabledProviders(): List<String> =
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).filter { manager.isProviderEnabled(it) }

    @SuppressLint("MissingPermission")
    private fun lastKnown(): GeoPositioning? = enabledProviders()
        .mapNotNull { manager.getLastKnownLocation(it) }
        .maxByOrNull { it.time }
        ?.toPositioning()

    @SuppressLint("MissingPermission")
    fun requestLocation(request: LocationServiceRequest) {
        val listener = request.listener
        if (!hasPermission()) return listener.onError(ILocationServiceListener.ErrorType.PERMISSION_DENIED)
        val providers = enabledProviders()
        if (providers.isEmpty()) return listener.onError(ILocationServiceListener.ErrorType.ERR_NO_PROVIDER)
        val last = lastKnown()
        // Every constraint must accept the fix, and with no constraints any last fix answers; with
        // the two-minute constraint a fix 90 s old is accepted, while one 3 min old is not and the
        // request waits for a new fix.
        if (last != null && request.constraints.all { it.accepts(last, System.currentTimeMillis()) }) {
            listener.onLocationFound(last)
            // A request with an interval is still registered below, so it gets this fix now and
            // updates after it.
            if (request.interval <= 0) return
        }
        // Drops an earlier registration of the same request so its listener is not registered
        // twice.
        cancelRequest(request)
        val run = Running(request)
        running[request] = run
        for (provider in providers) {
            manager.requestLocationUpdates(provider, request.interval, 0f, run, Looper.getMainLooper())
        }
        if (request.timeout > 0) handler.postDelayed(run.timeout, request.timeout)
    }

    fun cancelRequest(request: LocationServiceRequest) {
        val run = running.remove(request) ?: return
        manager.removeUpdates(run)
        handler.removeCallbacks(run.timeout)
    }

    /** Keeps the service in use until [release]; returns the binding's id. */
    fun bind(): Int = nextBinding++.also { bindings.add(it) }

    fun release(binding: Int) {
        bindings.remove(binding)
    }

    /** Answers [callback] with the last known position on the main thread, unless canceled first. */
    fun getLastLocation(callback: LastLocationCallback): CancelableTask {
        // The position is read now, at the call; only its delivery is posted, and canceling
        // removes that post.
        val last = if (hasPermission()) lastKnown() else null
        val answer = Runnable { callback.set(last) }
        handler.post(answer)
        return CancelableTask { handler.removeCallbacks(answer) }
    }

    private fun Location.toPositioning() =
        GeoPositioning(GeoPoint(latitude, longitude), if (hasAccuracy()) accuracy else null, time)
}

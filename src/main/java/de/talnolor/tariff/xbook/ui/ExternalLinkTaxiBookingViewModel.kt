/*
 * Runs a connection search in the view model's scope and publishes its result to connections on
 * the main thread; the search stops if the view model is cleared.
 */
package de.talnolor.tariff.xbook.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.talnolor.ConnectionGroup
import app.talnolor.ConnectionRequest
import app.talnolor.HciConnectionDataSource
import de.talnolor.utils.Result
import kotlinx.coroutines.launch

/** A taxi booking opened from an external link: searches the connections of its request. */
class ExternalLinkTaxiBookingViewModel(application: Application) : AndroidViewModel(application) {
    val connections = MutableLiveData<Result<ConnectionGroup>>()

    /**
     * Each call starts its own search without canceling earlier ones, so the search that finishes
     * last sets the value.
     */
    fun startConnectionSearch(request: ConnectionRequest) {
        viewModelScope.launch {
            connections.value = HciConnectionDataSource(getApplication()).search(request)
        }
    }
}

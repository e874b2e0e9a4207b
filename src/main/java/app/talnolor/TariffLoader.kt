/*
 * Runs a tariff search against the HCI TariffSearch service and publishes the outcome through
 * LiveData and registered observers. search runs a TariffTask's onExecute directly on the calling
 * thread and turns the result into a DetailState or an ErrorState. It posts the loading flags, the
 * variant list and the state, then notifies observers through TariffObserver. reload repeats the
 * last parameters on a new thread. search therefore must not be called on the main thread, because
 * it performs the network request synchronously.
 */
package app.talnolor

import android.content.Context
import androidx.lifecycle.MutableLiveData
import de.talnolor.common.R
import de.talnolor.hci.model.HCIRequest
import de.talnolor.hci.model.HCIServiceMethod
import de.talnolor.hci.model.HCIServiceRequestFrame
import de.talnolor.hci.model.HCIServiceRequest_TariffSearch
import de.talnolor.hci.model.HCIServiceResult_TariffSearch
import de.talnolor.utils.AppUtils
import java.util.LinkedList
import kotlin.concurrent.thread

/**
 * Loads tariff information from the HCI TariffSearch service.
 *
 * @param context A context used to build the request parameters and the task executor.
 */
class TariffLoader(val context: Context) : AbstractLoader<TariffListener>() {
    init {
        state = LoaderState()
    }

    /**
     * search uses this to classify an exception: NONE means the device was online, so the failure
     * is treated as a server failure.
     */
    override fun getConnectionStatus(): ConnectionError {
        return ConnectionError(
            if (AppUtils.isDeviceOnline(context)) {
                ConnectionError.ErrorCode.NONE
            } else {
                ConnectionError.ErrorCode.DEVICE_OFFLINE
            },
            null
        )
    }

    internal inner class TariffTask(
        private val params: TariffParams
    ) : BackgroundTask(context) {
        val observer = TariffObserver()

        override public 
        /**
         * Builds a request with a single TARIFF_SEARCH frame and reads only the first response
         * frame. It returns null when the response, the frame, its result or trfRes is missing.
         * Travel date and time stay null when params.dateTime is null. A result of another type
         * throws a ClassCastException at the cast, and search turns that into an ErrorState.
         */
        fun onExecute(): Any? {
            val res = context.resources
            val query = TariffRequestFactory(
                AppUtils.getHciVersion(),
                res.getString(R.string.haf_config_language_key3),
                ConfigUtils.clientConfig,
                ConfigUtils.authConfig,
                ConfigUtils.getExtension(context)
            )
            var result: TariffData? = null

            // execute request
            val executor = HciExecutor(context = context)
            val requests = LinkedList<HCIServiceRequestFrame>()
            val requestFrame = HCIServiceRequestFrame()
            requestFrame.setMeth(HCIServiceMethod.TARIFF_SEARCH)
            val trfRequest = HCIServiceRequest_TariffSearch()
            trfRequest.setDep(HciUtils.toHciLocation(params.departure))
            trfRequest.setArr(HciUtils.toHciLocation(params.arrival))
            trfRequest.setTravelDate(params.dateTime?.let { HciUtils.formatDateCompact(it) })
            trfRequest.setTravelTime(params.dateTime?.let { HciUtils.formatHhmmssDefault(it) })
            trfRequest.setTrfCtx(params.tariffContext)
            requestFrame.setReq(trfRequest)
            requests.add(requestFrame)
            val request: HCIRequest = query.createBaseRequest()
            request.setSvcReqL(requests)
            // initializes the lazily created response parser
            query.parser
            val svcResL = executor.execute(
                requestHandle,
                request
            )
                ?.svcResL
            if (svcResL != null) {
                val responseFrame = ListUtils.firstOrNull(svcResL)
                if (responseFrame?.getRes() != null) {
                    val trfRes = (responseFrame.getRes() as HCIServiceResult_TariffSearch).trfRes
                    if (trfRes != null) {
                        result = TariffResultMapper.buildTariffResult(
                            trfRes,
                            null,
                            trfRes.getTrfCtxRecon(),
                            null
                        )
                    }
                }
            }
            return result
        }
    }

    internal inner class TariffObserver : TariffListener {
        override 
        fun onTariffData(tariffData: TariffData) {
            // Locks the outer loader rather than this observer, so iteration is serialized with
            // other code synchronized on the same loader.
            synchronized(this@TariffLoader) {
                for (observer in observers) {
                    observer.onTariffData(tariffData)
                }
            }
        }

    }

    val filterInfo = MutableLiveData<TariffFilterInfo?>()

    val name = MutableLiveData<String>()

    val variantList = MutableLiveData<List<TariffVariantData>>()

    /**
     * Set at the start of every search, even one that fails, so reload also retries failed
     * searches.
     */
    private var lastParams: TariffParams? = null

    /** Runs the last search again, on a background thread; without one, nothing happens. */
    fun reload() {
        val params = lastParams ?: return
        thread { search(params) }
    }

    /**
     * Runs a tariff search on the calling (background) thread, posts its outcome to [loadingState]
     * and tells the observers; returns the outcome.
     */
    fun search(params: TariffParams): LoadingState {
        lastParams = params
        isLoading.postValue(true)
        loadingState.postValue(LoadingState.Loading)
        val task = TariffTask(params)
        // A null result maps to RESPONSE_EMPTY. An exception while online maps to CGI_FAIL
        // carrying the exception message. An exception while offline maps to DEVICE_OFFLINE.
        val outcome = try {
            (task.onExecute() as TariffData?)?.let { DetailState(it) }
                ?: ErrorState(ConnectionError(ConnectionError.ErrorCode.RESPONSE_EMPTY, null))
        } catch (e: Exception) {
            val status = getConnectionStatus()
            ErrorState(if (status.errorCode == ConnectionError.ErrorCode.NONE) ConnectionError(ConnectionError.ErrorCode.CGI_FAIL, e.message) else status)
        }
        // Only a successful search replaces the variant list, so a failed search leaves the
        // previous variants visible.
        if (outcome is DetailState) {
            variantList.postValue(outcome.tariffData.variants.orEmpty())
            isRefreshable.postValue(true)
        }
        // postValue delivers later on the main thread. The observers at the end, by contrast, are
        // called synchronously on this background thread.
        loadingState.postValue(outcome)
        isLoading.postValue(false)
        if (outcome is DetailState) task.observer.onTariffData(outcome.tariffData)
        return outcome
    }
}

/*
 * Serves connection searches, scrolling, partial searches and reconstruction by turning
 * ConnectionRequest data into HCI requests, running them and parsing the replies. Search, scroll
 * and partial search build their requests with one RequestBuilder made at construction, while
 * reconstruction builds its own handler per call. Each request runs on an HciExecutor, then goes
 * through checkResult, which turns a service error in the first service result into a
 * ConnectionException before any parsing. startRecording sets recorder state that later
 * executeRequest calls pass to their executor, so it must run first to affect them.
 */
package app.talnolor

import android.content.Context
import de.talnolor.app.MainConfig
import de.talnolor.common.R
import de.talnolor.hci.model.HCIRequest
import de.talnolor.hci.model.HCIResult
import de.talnolor.net.hci.HciRecorder
import de.talnolor.utils.AppUtils
import de.talnolor.utils.Result
import de.talnolor.utils.getOrThrow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HciConnectionDataSource(private val context: Context) : ConnectionDataSource {
    /**
     * Decides how checkResult treats a service error; it starts false, so errors are thrown.
     */
    private var throwOnError = false
    /**
     * Recording level handed to each executor by executeRequest; it is 1 until startRecording
     * picks another.
     */
    private var recordingMode = 1

    /**
     * Built once and reused by search, scroll and partial search, so the language and configs are
     * read when this object is created.
     */
    private val requestBuilder = RequestBuilder(
        clientId = AppUtils.getHciVersion(),
        language = context.resources.getString(R.string.haf_config_language_key3),
        authConfig = ConfigUtils.authConfig,
        clientConfig = ConfigUtils.clientConfig,
        mapConfig = ConfigUtils.getMapConfig(context),
        locationConfig = ConfigUtils.getLocationConfig(context),
        null
    )

    /**
     * Null until startRecording runs; reconstructConnection does not pass it to its executor.
     */
    private var recorder: HciRecorder.RecordingConfig? = null

    override fun startRecording(mode: AbstractLoader.RecordingMode, filename: String) {
        // LOAD and STORE map to the same level as ON, so a LOAD call leaves recordingMode at 1,
        // the same as the default.
        recordingMode = when (mode) {
            AbstractLoader.RecordingMode.ON -> 1
            AbstractLoader.RecordingMode.ON_TOGGLE -> 2
            AbstractLoader.RecordingMode.ON_DEFAULT -> 3
            AbstractLoader.RecordingMode.LOAD, AbstractLoader.RecordingMode.STORE -> 1
        }
        recorder = HciRecorder.RecordingConfig(filename, false, "")
    }

    override suspend fun search(request: ConnectionRequest): Result<ConnectionGroup> {
        return runHciResultCatching {
            // A given journey is refreshed first and replaced by the refreshed one; a refresh
            // failure ends the search through getOrThrow.
            request.journey?.let { journey ->
                request.journey = JourneyRefresher(context, journey, false).refresh(true).getOrThrow()
            }
            // Missing origin or destination are taken from the reconstructed connection.
            if (
                (request.origin == null || request.destination == null) &&
                request.journeyKey != null
            ) {
                // Only reached when an endpoint is missing and a journey key exists; without a
                // key, null endpoints go on to the request builder unchanged.
                val reconstructedConnection = reconstructConnection(request)
                    .getOrThrow()

                // Only the missing side is filled, so an endpoint the caller set is kept even if
                // the reconstruction differs.
                if (request.origin == null) request.origin = reconstructedConnection.departure.location
                if (request.destination == null) request.destination = reconstructedConnection.arrival.location
            }

            withContext<ConnectionGroup>(Dispatchers.IO) {
                // A null token asks for the first page; scroll passes a forward or backward token
                // instead.
                val hciRequest = requestBuilder.buildSearch(request, null)
                val simpleResult = executeRequest(hciRequest)
                // Errors are checked before parsing, so a service error never reaches the parser.
                checkResult(simpleResult)

                val copyRequest: ConnectionRequest?
                if (MainConfig.instance.getBoolean("HISTORY_UPDATE_IN_SEARCH", false)) {
                    if (request.origin != null && request.destination != null) {
                        val historyInput =
                            HistoryExtractor().extract(simpleResult)

                        copyRequest = HistoryRequests.create(historyInput, request, context)
                    } else {
                        copyRequest = null
                    }
                } else {
                    copyRequest = null
                }


                requestBuilder.resultParser.parse(simpleResult, copyRequest ?: request)
            }
        }
    }

    suspend fun scroll(
        connection: ConnectionGroup,
        forward: Boolean
    ): Result<ConnectionGroup> {
        return runHciResultCatching {
            // Only ScrollableConnection carries the tokens and the request needed to page; any
            // other group fails here.
            val scrollableConnection = connection as? ScrollableConnection
                ?: throw IllegalStateException("incompatible connection data for scrolling")

            // Checks only the flag for the requested direction: forward=true with canScrollForward
            // false throws SCROLL_NOT_POSSIBLE before any network call.
            if (if (forward) !scrollableConnection.canScrollForward else !scrollableConnection.canScrollBackward) {
                throw ConnectionException(
                    ConnectionError.ErrorCode.SCROLL_NOT_POSSIBLE, "Scrolling not possible"
                )
            }

            withContext<ConnectionGroup>(Dispatchers.IO) {
                val token =
                    if (forward) scrollableConnection.forwardToken else scrollableConnection.backwardToken
                val hciRequest =
                    requestBuilder.buildSearch(scrollableConnection.request, token)
                val simpleResult = executeRequest(hciRequest)
                checkResult(simpleResult)

                // The scrolled result is a copy; the given connection stays unchanged.
                val scrolledConnection = ScrollableConnection(scrollableConnection)
                // The direction is passed as a pair of flags: forward=true gives (true, false).
                scrolledConnection.update(simpleResult, forward, !forward)
                scrolledConnection
            }
        }
    }

    override suspend fun scrollForward(connection: ConnectionGroup): Result<ConnectionGroup> {
        return scroll(connection, true)
    }

    override suspend fun scrollBackward(connection: ConnectionGroup): Result<ConnectionGroup> {
        return scroll(connection, false)
    }

    override suspend fun reconstructFromKey(
        connection: Connection, date: DateTime?, params: ReconstructionParams?
    ): Result<Connection> {
        // The request is rebuilt from the key alone; a given date overrides its time and also
        // turns on includeSections.
        val oldRequest = ConnectionRequest.fromReconstructionKey(connection.reconstructionKey)
        if (date != null) oldRequest.applyDate(date, false)
        return reconstructConnection(oldRequest, date != null, params)
    }

    override suspend fun partialSearchForward(
        request: ConnectionRequest?,
        connection: Connection,
        sectionIndex: Int,
        positionId: Int
    ): Result<Connection> {
        return partialSearch(request, connection, sectionIndex, positionId, false)
    }

    override suspend fun partialSearchBackward(
        request: ConnectionRequest?,
        connection: Connection,
        sectionIndex: Int,
        positionId: Int
    ): Result<Connection> {
        return partialSearch(request, connection, sectionIndex, positionId, true)
    }

    /**
     * Depends only on the device's connectivity; the request is not read.
     */
    override fun getOnlineStatus(request: ConnectionRequest): ConnectionError {
        return ConnectionError(
            if (AppUtils.isDeviceOnline(context))
                ConnectionError.ErrorCode.NONE
            else
                ConnectionError.ErrorCode.DEVICE_OFFLINE,
            null)
    }

    fun checkResult(simpleResult: HCIResult) {
        // Reads the error of the first service result, so svcResL must hold at least one entry.
        val error = HciUtils.toServiceErrorResult(
            simpleResult, simpleResult.svcResL[0].err
        )

        if (error != null) {
            // With throwOnError false, any non-null error aborts the caller with a
            // ConnectionException; when it is true, the error text is read and the call returns
            // normally.
            if (!throwOnError)
                throw ConnectionException(error)
            else {
                error.errorText.toString()
            }
        }
    }

    suspend fun executeRequest(hciRequest: HCIRequest): HCIResult {
        // A new executor per call picks up the current recording settings, so startRecording
        // affects only requests made after it.
        val executor = HciExecutor(context)
        executor.recordingMode = recordingMode
        executor.recorder = recorder
        return executor.execute(hciRequest)
    }


    suspend fun partialSearch(
        request: ConnectionRequest?,
        connection: Connection,
        sectionIndex: Int,
        positionId: Int,
        backward: Boolean
    ): Result<Connection> {
        return runHciResultCatching {
            // Without a request, the one encoded in the connection's reconstruction key is used
            // both to build and to parse.
            val requestT = request
                ?: ConnectionRequest.fromReconstructionKey(connection.reconstructionKey)
            val partialRequest: HCIRequest =
                requestBuilder.buildPartialSearch(requestT,
                    connection,
                    sectionIndex,
                    backward,
                    positionId)

            val partialResult = executeRequest(partialRequest)
            checkResult(partialResult)
            val partialConnectionList =
                requestBuilder.resultParser.parse(partialResult, requestT)
                    .takeIf { it.connectionCount > 0 }

            // Only the first parsed connection is returned; an empty result becomes CGI_FAIL with
            // a localized message.
            partialConnectionList?.get(0) ?: run {
                throw ConnectionException(ConnectionError.ErrorCode.CGI_FAIL,
                    context.getString(R.string.haf_error_code_SYNC_INVALID))
            }
        }
    }

    suspend fun reconstructConnection(
        request: ConnectionRequest,
        includeSections: Boolean = false,
        params: ReconstructionParams? = null
    ): Result<Connection> {
        return runHciResultCatching {
            // Built per call with the same configs as requestBuilder, but without the location
            // config.
            val reconstructionHandler = ReconstructionHandler(
                AppUtils.getHciVersion(),
                context.resources.getString(R.string.haf_config_language_key3),
                ConfigUtils.authConfig,
                ConfigUtils.clientConfig,
                ConfigUtils.getMapConfig(context),
                null
            )
            val reconstructionRequest = reconstructionHandler.buildReconstruction(request, includeSections, params)
            // Unlike executeRequest, this executor gets no recordingMode or recorder.
            val executor = HciExecutor(context)
            val simpleResult = executor.execute(reconstructionRequest)

            checkResult(simpleResult)

            // now we can finally parse our data.
            val resultConnection = reconstructionHandler.reconstructionParser.parse(simpleResult) ?: run {
                throw ConnectionException(ConnectionError.ErrorCode.RESPONSE_EMPTY, "")
            }

            // A parsed connection with no sections is rejected, so callers receive at least one
            // section.
            if (resultConnection.sectionCount == 0) {
                throw ConnectionException(ConnectionError.ErrorCode.SOT_RECONSTRUCTION_FAILED, "H890")
            }
            resultConnection
        }
    }
}

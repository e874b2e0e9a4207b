/*
 * Declares how connections are found: every lookup is a suspend call that returns a Result holding
 * either a ConnectionGroup or a single Connection, while recording and the online check are plain
 * synchronous calls.
 */
package app.talnolor

import de.talnolor.utils.Result

/** Finds connections: search, scrolling, reconstruction and partial searches. */
interface ConnectionDataSource {
    fun startRecording(mode: AbstractLoader.RecordingMode, filename: String)

    suspend fun search(request: ConnectionRequest): Result<ConnectionGroup>

    /**
     * Scrolling starts from a group already returned, rather than from a request.
     */
    suspend fun scrollForward(connection: ConnectionGroup): Result<ConnectionGroup>

    suspend fun scrollBackward(connection: ConnectionGroup): Result<ConnectionGroup>

    suspend fun reconstructFromKey(connection: Connection, date: DateTime?, params: ReconstructionParams?): Result<Connection>

    suspend fun partialSearchForward(request: ConnectionRequest?, connection: Connection, sectionIndex: Int, positionId: Int): Result<Connection>

    suspend fun partialSearchBackward(request: ConnectionRequest?, connection: Connection, sectionIndex: Int, positionId: Int): Result<Connection>

    /** NONE when requests can go out, else why not. */
    fun getOnlineStatus(request: ConnectionRequest): ConnectionError
}

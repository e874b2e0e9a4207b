package app.talnolor

import kotlinx.serialization.Serializable

/**
 * The parameters of an operation on a booked vehicle, sent as JSON with their serial name under
 * "type" (for example [ReturnPlaceOperationParameters]).
 */
@Serializable
sealed class OperationParametersBase

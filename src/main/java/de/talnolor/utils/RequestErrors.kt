package de.talnolor.utils

import app.talnolor.ConnectionError

/** A failed request as the error its listener is told: the server or connection failed, with the message. */
fun Throwable.toRequestError(): ConnectionError = ConnectionError(ConnectionError.ErrorCode.CGI_FAIL, message)

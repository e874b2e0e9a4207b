package de.talnolor.utils

import android.os.Bundle
import app.talnolor.ConnectionRequest
import app.talnolor.serialize

/** Puts [request] into [args] under [key], as `ConnectionRequest.deserialize` reads it back. */
fun putRequestParams(args: Bundle, key: String, request: ConnectionRequest) = args.putString(key, request.serialize())

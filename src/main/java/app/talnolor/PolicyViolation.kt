package app.talnolor

import androidx.fragment.app.Fragment

/** A fragment misuse found at run time, naming the [fragment] it concerns. */
open class PolicyViolation(val fragment: Fragment, message: String?) : RuntimeException(message)

/** An error that carries a numeric [code] with its message. */
open class CodedException(message: String, val code: Int) : Exception(message)

/*
 * An input error that carries its own message and reports zero input length.
 */
package app.talnolor

import java.nio.charset.MalformedInputException

open class MalformedTextException(override val message: String) : MalformedInputException(0)

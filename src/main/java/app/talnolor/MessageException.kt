/*
 * Exception carrying only a message, with code 1 passed to CodedException.
 */
package app.talnolor

class MessageException(message: String) : CodedException(message, 1)
